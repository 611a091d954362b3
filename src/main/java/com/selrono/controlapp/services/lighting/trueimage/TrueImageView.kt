/*
 * Shows a TextureView whose surface goes to a TrueImageRenderer only when the device supports
 * OpenGL ES 2.0. That renderer then receives an on/off image pair and a tint colour. Without that
 * support, image calls are logged and colour calls do nothing.
 */
package com.selrono.controlapp.services.lighting.trueimage

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView

import com.selrono.controlapp.utilities.supportsOpenGLES20

import savant.savantmvp.model.environmental.lighting.convertHSVToRGBBrightness

class TrueImageView : TextureView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Stays null when OpenGL ES 2.0 is unsupported, so every renderer call below becomes a no-op
     * through the safe call.
     */
    private var renderer: TrueImageRenderer? = null

    init {
        if (context.supportsOpenGLES20()) {
            renderer = TrueImageRenderer().also { surfaceTextureListener = it }
        } else {
            Log.e("TrueImage", "OpenGL ES 2.0 is not supported! TrueImage will not work")
        }
    }

    fun setImages(onImage: Bitmap, offImage: Bitmap) {
        if (context.supportsOpenGLES20()) renderer?.setImages(onImage, offImage)
        else Log.e("TrueImage", "OpenGL ES 2.0 is not supported! TrueImage will not work")
    }

    /**
     * Turns each 0–255 channel into 0–1 and multiplies it by value read as a percentage; for
     * example r=255 and value=50 give red 0.5.
     */
    private fun setColor(r: Int, g: Int, b: Int, value: Int) {
        val brightness = value / 100f
        val red = (r / 255f) * brightness
        val green = (g / 255f) * brightness
        val blue = (b / 255f) * brightness
        renderer?.setColor(red, green, blue)
    }

    fun setColor(hue: Float, saturation: Float, brightness: Float) {
        val (r, g, b, value) = convertHSVToRGBBrightness(hue, saturation, brightness)
        setColor(r, g, b, value)
    }
}
