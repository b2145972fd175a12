/*
 * Shows imgOne when the message text wraps to more than one line and imgTwo otherwise; lineCount
 * is 0 before layout, which falls to imgTwo.
 */
package com.netease.nim.demo.News.Adapter

import android.view.View

class LineCountRunnable(private val otherHolder: AI_Adapter.OtherTxtViewHolder) : Runnable{
  override fun run() {
    if (otherHolder.txtMsg.lineCount > 1) {
      otherHolder.imgOne.visibility = View.VISIBLE
      otherHolder.imgTwo.visibility = View.GONE
    } else {
      otherHolder.imgTwo.visibility = View.VISIBLE
      otherHolder.imgOne.visibility = View.GONE
    }
  }
}
