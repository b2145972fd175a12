/*
 * Animator listener that sets itemView's id to the bound position when the animation starts. When
 * the animation ends, it starts animator1.
 */
package com.netease.nim.demo.News.Adapter

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View

import com.netease.nim.demo.News.Bean.NewsMsg

/**
 * Tags the item view with its position and chains the follow-up animation.
 */
internal class NewsMsgAdapterOnBindViewHolder2(private val itemView: View, private val position: Int, private val msgs: NewsMsg,
                                               private val animator1: ObjectAnimator) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        itemView.id = position
    }

    override fun onAnimationEnd(animator: Animator) {
        // Items whose viewType is 7 or 8 stop here, so no follow-up animation runs for them.
        if (msgs.viewType() != 7 && msgs.viewType() != 8) {
            animator1.start()
        }
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationRepeat(animator: Animator) {

    }
}
