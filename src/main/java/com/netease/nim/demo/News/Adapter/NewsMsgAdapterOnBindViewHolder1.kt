/*
 * Animator listener that, when the animation starts, hides the view held in loadingView and shows
 * the one in contentView. When the animation ends it sets itemView's id to -1. Null elements are
 * skipped, and cancel and repeat do nothing.
 */
package com.netease.nim.demo.News.Adapter

import android.animation.Animator
import android.view.View

import kotlin.jvm.internal.Ref

/**
 * Swaps the loading view for the content view when the animation starts.
 */
internal class NewsMsgAdapterOnBindViewHolder1(private val loadingView: Ref.ObjectRef<View>, private val contentView: Ref.ObjectRef<View>,
                                               private val itemView: View) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        loadingView.element?.visibility = View.GONE
        contentView.element?.visibility = View.VISIBLE
    }

    override fun onAnimationEnd(animator: Animator) {
        itemView.id = -1
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationRepeat(animator: Animator) {

    }
}
