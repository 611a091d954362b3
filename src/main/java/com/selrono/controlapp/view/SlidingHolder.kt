/*
 * A swipe-to-reveal row holder that keeps a content view and an options view side by side. Opening
 * moves the content left by the options' width and brings the options to translation 0. Closing
 * pushes the options right by their measured width and returns the content to 0. onUpdateX makes
 * the views follow a drag, and onAnimateThreshold snaps them open or closed once the drag passes
 * half the options' width.
 */
package com.selrono.controlapp.view

import android.view.View
import com.selrono.controlapp.adapters.SwipeOptionHolder
import com.selrono.elements.adapters.ClickHolder

open class SlidingHolder(view: View): ClickHolder(view), SwipeOptionHolder {
    override var isOpen = false
    /**
     * When false, the drag methods leave the views where they are, but open and close still work.
     */
    var canSlide = true
    protected lateinit var holderView: View  // must be set by holder implementing this class
    protected lateinit var slideOptions: View  // must be set by holder implementing this class

    open fun open(animate: Boolean) {
        isOpen = true
        if (animate) {
            slideOptions.animate()?.translationX(0f)?.setDuration(300)?.start()
            holderView.animate()?.translationX(-slideOptions.width.toFloat())?.setDuration(300)?.start()
        } else {
            holderView.x = -slideOptions.width.toFloat()
            slideOptions.translationX = 0f
        }
    }

    open fun close(animate: Boolean) {
        if (animate) {
            slideOptions.animate()?.translationX(slideOptions.measuredWidth.toFloat())?.setDuration(300)?.start()
            holderView.animate()?.translationX(0f)?.setDuration(300)?.start()
        } else {
            holderView.x = 0f
            slideOptions.translationX = slideOptions.measuredWidth.toFloat()
        }
        isOpen = false
    }

    fun moveSlideOptions(distance: Float) {
        slideOptions.translationX = distance
    }

    /**
     * dx is the drag offset. A leftward drag opens a closed row, and a rightward drag closes an
     * open one. Dragging past the full options width finishes the move with an animation.
     */
    open fun onUpdateX(dx: Float){
        if (!isOpen && dx < 0 && canSlide) {
            holderView.x = dx
            slideOptions.translationX = dx + slideOptions.measuredWidth
            if (holderView.x < -slideOptions.width) {
                open(true)
            }
        } else if (isOpen && dx > 0 && canSlide) {
            slideOptions.translationX = dx
            holderView.x = dx - slideOptions.width
            if (holderView.x >= 0) {
                close(true)
            }
        }
    }

    /**
     * The half width uses integer division. With a width of 200, a dx of -120 is past -100, so the
     * row opens. On an open row, a dx of 120 gives testVal -80, which is past -100, so the row
     * closes.
     */
    open fun onAnimateThreshold(dx: Float) {
        if (!isOpen && dx < 0 && canSlide) {
            if (dx < -slideOptions.width / 2) {
                open(true)
            }
        } else if (isOpen && dx > 0 && canSlide) {
            val testVal = dx - slideOptions.width
            if (testVal > -slideOptions.width / 2) {
                close(true)
            }
        }
    }
}
