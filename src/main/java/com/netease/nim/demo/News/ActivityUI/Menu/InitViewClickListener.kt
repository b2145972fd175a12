package com.netease.nim.demo.News.ActivityUI.Menu

import android.graphics.Rect
import android.view.Gravity
import android.view.View
import com.hm.op.yg_news.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.News.Bean.GroupInfo
import com.netease.nim.demo.News.Utils.ToolsUtils
import com.netease.nim.demo.News.View.SelectDialog
import com.umeng.analytics.MobclickAgent
import org.xutils.ex.DbException

internal class InitViewClickListener(private val fragment: NewsFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        MobclickAgent.onEvent(fragment.context, "chat_load")
        var groups: List<GroupInfo>? = null
        try {
            // Users with userStatus 3 see up to 15 rooms, everyone else up to 10; offset stays 0,
            // so only the first page is read.
            val action = if (fragment.mSharedPreferences.getInt("userStatus", 0) == 3) 15 else 10
            groups = DemoCache.db.selector(GroupInfo::class.java)
                    .orderBy("index", true)
                    .limit(action)
                    .offset(0 * action)
                    .findAll()
        } catch (e: DbException) {
            e.printStackTrace()
        }

        // A database failure leaves groups null, which is reported the same way as having no
        // rooms.
        if (groups == null || groups.isEmpty()) {
            ToolsUtils.showMsg(fragment.context, "暂无聊天室记录信息！")
        } else {
            val selectDialog = SelectDialog(fragment.context, R.style.dialog_default_style, groups,
                    fragment.listItemClikc, fragment.isNight)
            val dialogWindow = selectDialog.window
            // The dialog is anchored to the top-right corner, with x and y offsets measured from
            // there.
            dialogWindow!!.setGravity(Gravity.TOP or Gravity.RIGHT)
            val lp = dialogWindow.attributes
            val rectangle = Rect()
            val window = fragment.activity!!.window
            window.decorView.getWindowVisibleDisplayFrame(rectangle)
            lp.x = 10
            // The header is laid out by the time it is tapped, so its measured height is read now.
            val topSpan = fragment.rlTop.measuredHeight
            // Offset is the visible frame top plus the header height, e.g. a 60px status bar and a
            // 144px header give y = 204.
            val bv = rectangle.top + topSpan
            lp.y = bv
            dialogWindow.attributes = lp
            selectDialog.show()
        }
    }

}
