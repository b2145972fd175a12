/*
 * Loads more news items into one AI message's embedded news list when that list is scrolled to its
 * end. onLoadMore checks a shared boolean reference so that only one request runs at a time, and
 * shows the holder's progress view. It then fetches from the adapter's API on an IO thread and
 * handles the answer on the main thread, adding the subscription to the adapter's disposables. On
 * success, items get their first picture and the message index, are saved to the local db, and are
 * appended to message.labs before the news adapter is refreshed. Both the success and error paths
 * clear the flag and hide the progress view.
 */
package com.netease.nim.demo.News.Adapter

import android.view.View

import com.google.gson.Gson
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.News.Bean.AI_Message
import com.netease.nim.demo.News.Bean.AnswerAndNewsItem
import com.netease.nim.demo.News.Bean.AnswerInfo
import com.netease.nim.demo.News.Bean.LabInfo
import com.netease.nim.demo.News.Utils.EndlessRecyclerOnScrollListener
import com.netease.nim.demo.News.Utils.RetrofitUrils
import com.netease.nim.demo.News.Utils.ToolsUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.internal.Ref

class AiAdapterLoadMoreListener(
        private val aiAdapter: AI_Adapter,
        private val isLoadMore: Ref.BooleanRef,
        private val holder: AI_Adapter.NewsZXXWViewHolder,
        private val message: AI_Message,
        private val newsAdapter: AiNewsAdapter
) : EndlessRecyclerOnScrollListener() {
  override fun onLoadMore() {
    //加载更多
    if(!isLoadMore.element){
      // Set before the request goes out, so scroll callbacks that arrive while it is in flight do
      // nothing. The Ref is shared with whoever built this listener, so they see the same flag.
      isLoadMore.element = true
      holder.process.visibility = View.VISIBLE
      aiAdapter.disposables.add(aiAdapter.api
              .getLabNews(RetrofitUrils.getNewsMap(aiAdapter.userid, aiAdapter.gender))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread()).subscribe(
                      Consumer<AnswerInfo<AnswerAndNewsItem>>{ answer->

                        ToolsUtils.showLog("返回数据", Gson().toJson(answer))
                        // Cleared as soon as any answer arrives, including a non-zero ret, so the
                        // next scroll to the end can try again.
                        isLoadMore.element = false
                        // ret is compared as a Float; 0 counts as success, and any other code is
                        // shown as a toast text built by DemoCache.errStrAi.
                        if(answer.ret == 0F){
                          var data = answer.data
                          if (data!!.news_list != null && answer.data!!.news_list.isNotEmpty()) {
                            val newslist = data!!.news_list
                            val tempList = ArrayList<LabInfo>()
                            for (n in newslist) {
                              // Only items with at least one picture get pic set from pic_list[0];
                              // items with an empty pic_list keep their current pic.
                              if (n.pic_list.isNotEmpty()) {
                                tempList.add(n)
                              }
                            }
                            for (n in tempList) {
                              n.pic = n.pic_list[0]
                            }
                            for (n in newslist) {
                              // Every item, with or without pictures, is tagged with the owning
                              // message's index before it is saved.
                              n.aiId = message.index
                            }
                            // A failed save is only logged; the items are still appended and
                            // shown.
                            try {
                              DemoCache.db.save(newslist)
                            } catch (e: Exception) {
                              e.printStackTrace()
                            }
                            message.labs.addAll(newslist)
                            // Redraws every row rather than only the appended range. An empty or
                            // null news_list skips all of this and just hides the progress view.
                            newsAdapter.notifyDataSetChanged()
                          }
                        }else{
                          ToolsUtils.showMsg(aiAdapter.context, DemoCache.errStrAi(answer.ret, answer.msg))
                        }
                        holder.process.visibility = View.GONE
                      },
                      Consumer<Throwable> {throwable ->
                        throwable.printStackTrace()
                        isLoadMore.element = false
                        holder.process.visibility = View.GONE
                      })
      )
    }
  }
}
