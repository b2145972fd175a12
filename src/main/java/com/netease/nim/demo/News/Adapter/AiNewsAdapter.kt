/*
 * Shows a list of LabInfo news items as tappable cards, each with an image, title and description,
 * in day or night colours. Each card's width is set from a width the caller passes in. View
 * holders fill their fields through xUtils annotation injection when they are built. Tapping a
 * card opens WebViewActivity with the item's url and type 5. The list is kept by reference, so a
 * caller that changes it must notify this adapter.
 */
package com.netease.nim.demo.News.Adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hm.op.yg_news.R
import com.makeramen.roundedimageview.RoundedImageView
import com.netease.nim.demo.News.ActivityUI.WebViewActivity
import com.netease.nim.demo.News.Bean.LabInfo
import com.netease.nim.demo.News.Utils.StringUtils

import org.xutils.view.annotation.ViewInject
import org.xutils.x

class AiNewsAdapter(
        private val context: Context,
        private val list: List<LabInfo>,
        private val imgWith: Int,
        private val isNight: Boolean
) : RecyclerView.Adapter<AiNewsAdapter.ViewHolder>() {
  private val mInflater: LayoutInflater = LayoutInflater.from(context)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    // attachToRoot is false because RecyclerView adds the row view to the parent itself.
    val view = mInflater.inflate(R.layout.ne_i, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val info = list[position]
    holder.txtName.text = StringUtils.removeAnyTypeStr(info.title)
    holder.txtContent.text = StringUtils.removeAnyTypeStr(info.content)
    // The card is imgWith wide and the image is 3/5 of that in height, using integer division: 300
    // gives 180 and 301 gives 180.
    holder.rlPP.layoutParams.width = imgWith
    holder.imgHead.layoutParams.height = imgWith * 3 / 5
    val url = info.pic
    // An empty pic means no Glide request is made for this row.
    if ("" != url) {
      Glide.with(context)
              .load(url)
              .thumbnail(0.5f)
              .apply(RequestOptions()
                      .placeholder(R.drawable.zw)
                      .error(R.drawable.nim_default_img_failed))
              .into(holder.imgHead)
    }
    // The listener is replaced on every bind, so a recycled holder opens the link of the item it
    // now shows.
    holder.rlPP.setOnClickListener {
      val ints = Intent(context, WebViewActivity::class.java)
      ints.putExtra("url", StringUtils.removeAnyTypeStr(info.url))
      ints.putExtra("type", 5)
      ints.putExtra("target", "")
      context.startActivity(ints)
    }
    // Both branches set the background and both text colours, so a recycled holder never keeps the
    // other mode's look.
    if (isNight) {
      holder.rlty_news_bg.setBackgroundResource(R.drawable.shape_item_other_night)
      holder.txtName.setTextColor(context.resources.getColor(R.color.white))
      holder.txtContent.setTextColor(context.resources.getColor(R.color.white))
    } else {
      holder.rlty_news_bg.setBackgroundResource(R.drawable.shape_item_other)
      holder.txtName.setTextColor(context.resources.getColor(R.color.color_select_zt))
      holder.txtContent.setTextColor(context.resources.getColor(R.color.color_select_zt))
    }
  }

  override fun getItemCount(): Int {
    return list.size
  }

  class ViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
    @ViewInject(R.id.img)
    lateinit var imgHead:RoundedImageView//图片

    @ViewInject(R.id.txt_title)
    lateinit var txtName: TextView//名字

    @ViewInject(R.id.txt_dsc)
    lateinit var txtContent:TextView //内容

    @ViewInject(R.id.rl_pp)
    lateinit var rlPP: RelativeLayout//整体包裹

    @ViewInject(R.id.rlty_news_bg)
    lateinit var rlty_news_bg:RelativeLayout//上面有圆角

    /**
     * Injection must happen here, before onBindViewHolder reads the lateinit fields; otherwise
     * they throw UninitializedPropertyAccessException.
     */
    init{
      x.view().inject(this, itemView)
    }
  }
}
