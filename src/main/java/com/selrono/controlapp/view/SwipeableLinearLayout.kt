/*
 * A LinearLayout that reports a rightward, mostly horizontal fling to swipeListener. It inspects
 * touch events before its children do and takes them over once such a fling is detected.
 */
package com.selrono.controlapp.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.core.view.GestureDetectorCompat
import kotlin.math.abs

class SwipeableLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    var swipeListener: (() -> Unit)? = null

    private val gestureDetector = GestureDetectorCompat(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // The fling must move right, and its horizontal speed must exceed 1.5 times its
                // vertical speed. For example, 900 against 500 passes because 900 > 750.
                return if (velocityX > 0 && abs(velocityX) > abs(velocityY) * 1.5f) {
                    swipeListener?.invoke()
                    true
                } else false
            }
        })

    /**
     * The gesture detector sees events only while a listener is set. Returning true takes the
     * gesture away from the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (swipeListener != null && gestureDetector.onTouchEvent(ev)) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the listener on detach means the callback is not kept after the view leaves the
        // window.
        swipeListener = null
    }
}
