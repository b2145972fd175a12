/*
 * Swaps a loading view for the content view when an animation starts, and clears the item view's
 * id when it ends.
 */
package com.netease.nim.demo.News.Adapter

import android.animation.Animator
import android.view.View

import kotlin.jvm.internal.Ref

class LoadingContentAnimatorListener(
        private val loadingView : Ref.ObjectRef<View>,
        private val contentView: Ref.ObjectRef<View>,
        private val itemView: View
) : Animator.AnimatorListener{

  override fun onAnimationStart(animator: Animator) {
    // Either Ref may hold null, and then that view is skipped.
    loadingView.element?.visibility = View.GONE
    contentView.element?.visibility = View.VISIBLE
  }

  override fun onAnimationEnd(animator: Animator) {
    // View.NO_ID is -1, so this removes any id set on the item view.
    itemView.id = -1
  }

  override fun onAnimationCancel(animator: Animator) {

  }

  override fun onAnimationRepeat(animator: Animator) {

  }
}
