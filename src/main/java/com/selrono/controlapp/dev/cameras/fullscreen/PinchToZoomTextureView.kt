package com.selrono.controlapp.dev.cameras.fullscreen

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.selrono.controlapp.dev.cameras.webrtc.TextureViewRenderer

/**
 * The full-screen WebRTC stream view: a TextureViewRenderer that the user can pinch to zoom and
 * drag to pan.
 */
class PinchToZoomTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureViewRenderer(context, attrs) {

    private val gestures = PinchToZoomGestures(this)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (gestures.onTouchEvent(event)) {
            // A zoom or pan is not a press; drop any long press that has started.
            cancelLongPress()
            return true
        }
        return super.onTouchEvent(event)
    }
}
