package com.selrono.controlapp.dev.cameras.fullscreen

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Pinch-to-zoom and drag-to-pan for a stream view: the view itself is scaled about its centre
 * (1x to 4x) and moved, never so far that its parent shows past the picture's edges.
 */
internal class PinchToZoomGestures(private val view: View) {

    private val scaleDetector = ScaleGestureDetector(view.context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val scale = (view.scaleX * detector.scaleFactor).coerceIn(MIN_ZOOM, MAX_ZOOM)
            view.scaleX = scale
            view.scaleY = scale
            panBy(0f, 0f)
            return true
        }
    })

    private val panDetector = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (view.scaleX <= MIN_ZOOM) return false
            panBy(-distanceX * view.scaleX, -distanceY * view.scaleY)
            return true
        }
    })

    /**
     * Returns true while a pinch or a pan is using the touch, so the view's own click and
     * long-click handling only sees plain taps.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        val panned = panDetector.onTouchEvent(event)
        return scaleDetector.isInProgress || event.pointerCount > 1 || panned
    }

    private fun panBy(dx: Float, dy: Float) {
        val maxX = (view.scaleX - 1f) * view.width / 2f
        val maxY = (view.scaleY - 1f) * view.height / 2f
        view.translationX = (view.translationX + dx).coerceIn(-maxX, maxX)
        view.translationY = (view.translationY + dy).coerceIn(-maxY, maxY)
    }

    companion object {
        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 4f
    }
}
