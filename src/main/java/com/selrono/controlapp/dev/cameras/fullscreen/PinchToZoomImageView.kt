package com.selrono.controlapp.dev.cameras.fullscreen

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.selrono.uielements.views.imagestream.StreamingImageView

/**
 * The full-screen MJPEG stream view: a StreamingImageView that the user can pinch to zoom and
 * drag to pan.
 */
class PinchToZoomImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : StreamingImageView(context, attrs) {

    private val gestures = PinchToZoomGestures(this)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (gestures.onTouchEvent(event)) {
            cancelLongPress()
            return true
        }
        return super.onTouchEvent(event)
    }
}
