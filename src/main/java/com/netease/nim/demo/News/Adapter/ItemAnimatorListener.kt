/*
 * Chains item animations: at start it stamps the item view's id with its position, and at end it
 * starts animator1 unless the message type is 111.
 */
package com.netease.nim.demo.News.Adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

import com.netease.nim.demo.News.Bean.AI_Message

class ItemAnimatorListener(
        private val itemView: View,
        private val position: Int,
        private val message: AI_Message,
        private val animator1 : ObjectAnimator
) : Animator.AnimatorListener
 {
  override fun onAnimationStart(animator: Animator) {
    itemView.id = position
  }

  override fun onAnimationEnd(animator: Animator) {
    // Type 111 ends the chain here; every other type runs animator1 next.
    if (message.type != 111) {
      animator1.start()
    }
  }

  override fun onAnimationCancel(animator: Animator) {

  }

  override fun onAnimationRepeat(animator: Animator) {

  }
}
