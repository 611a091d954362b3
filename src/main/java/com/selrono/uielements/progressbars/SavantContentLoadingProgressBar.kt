package com.selrono.uielements.progressbars

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.ProgressBar

/**
 * ProgressBar that can be hidden or shown based upon the [isLoading] property. When shown, it
 * will fade in after a short delay.
 *
 */
class SavantContentLoadingProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs, android.R.attr.progressBarStyle) {
    /**
     * True while delayedShow is posted, so repeated show calls post it only once.
     */
    private var postedShow = false
    private var currentAnimation: ViewPropertyAnimator? = null

    private val delayedShow = Runnable {
        postedShow = false
        // Checks isLoading again in case loading stopped during the 500 ms delay.
        if (isLoading) {
            visibility = View.VISIBLE
            // Cancels any running fade-out so the two alpha animations do not compete.
            currentAnimation?.cancel()

            val animator = animate().alpha(1.0f).setDuration(350)
            animator.start()

            currentAnimation = animator
        }
    }

    var isLoading: Boolean = false
        set(value) {
            field = value
            if (value) {
                show()
            } else {
                hide()
            }
        }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks()
        // Makes alpha match visibility and loading state on attach, since an animation cut off by
        // detaching may have left it in between.
        alpha = if (visibility == View.VISIBLE && isLoading) 1.0f else 0.0f
        if (isLoading) {
            show()
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending show so it cannot run after the view leaves the window.
        removeCallbacks()
    }

    private fun removeCallbacks() {
        removeCallbacks(delayedShow)
        postedShow = false
    }


    @Synchronized
    private fun hide() {
        // Cancels a pending show, so loading that finishes within 500 ms never shows the bar.
        removeCallbacks(delayedShow)
        postedShow = false
        currentAnimation?.cancel();

        val animator = animate().alpha(0.0f).setDuration(350)
        animator.start();

        currentAnimation = animator
    }

    @Synchronized
    private fun show() {
        if (!postedShow) {
            postDelayed(delayedShow, 500)
            postedShow = true
        }
    }
}
