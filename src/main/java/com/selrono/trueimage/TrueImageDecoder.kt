/*
 * Loads a pair of image files through Picasso and passes both bitmaps to one callback after each
 * has arrived. decode stores the callback, clears the previous results and starts two loads. Each
 * load goes through decodeInternal, which applies optional cache invalidation, the gradient,
 * resizing and EXIF-based rotation before loading into one of two Target objects. Each target
 * stores its own bitmap and then calls internalNotify, which runs the callback only when both
 * bitmaps are set, so the loads may finish in either order.
 */
package com.selrono.trueimage

import android.graphics.Bitmap
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import com.selrono.effects.LinearGradientTransformation
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.io.File

/**
 * @class TrueImageDecoder
 *
 * TrueImageDecoder is responsible for decoding a pair of TrueImage bitmap files.
 */
class TrueImageDecoder(
    width: Int = 0,
    height: Int = 0,
    gradient: Shader? = null
) {
    private val width: Int
    private val height: Int
    private val gradient: Shader?

    private val onTarget: Target
    /**
     * Both targets are built once in init and kept in fields, so the same two objects serve every
     * decode and stay referenced by this decoder.
     */
    private val offTarget: Target
    private var onBitmap: Bitmap? = null
    private var offBitmap: Bitmap? = null
    private lateinit var response: ((onBitmap: Bitmap, offBitmap: Bitmap) -> Unit)

    init {
        this.width = width
        this.height = height
        this.gradient = gradient
        this.onTarget = generateTarget(true)
        this.offTarget = generateTarget(false)
    }

    /**
     * decode - decodes On and Off bitmap files.
     *
     * @param onFile - the 'On' trueimage bitmap.
     * @param offFile - the 'Off' trueimage bitmap.
     * @param invalidate - boolean for removing any cached files.
     * @param response - callback method to process results.
     */
    fun decode(onFile: File,
               offFile: File,
               invalidate: Boolean = false,
               response: (onBitmap: Bitmap, offBitmap: Bitmap) -> Unit) {
        this.response = response
        // Cleared so each call needs a fresh pair; a bitmap left over from an earlier call cannot
        // be paired with a new one.
        this.onBitmap = null
        this.offBitmap = null
        decodeInternal(onFile, true, invalidate)
        decodeInternal(offFile, false, invalidate)
    }

    private fun decodeInternal(file: File, isOn: Boolean, invalidate: Boolean) {
        if (invalidate) {
            Picasso.get().invalidate(file)
        }

        val creator = Picasso.get().load(file)
        if (gradient != null) {
            creator.transform(LinearGradientTransformation(gradient))
        }

        // Resizes only when both dimensions are nonzero; the default of 0 keeps the source size.
        if (width != 0 && height != 0) {
            creator.resize(width, height)
        }

        // The EXIF angle is negated, so ORIENTATION_ROTATE_90 leads to rotate(-90f). A file whose
        // EXIF cannot be read gives 0, so it is not rotated.
        creator.rotate(-getImageRotation(file.absolutePath))
        creator.into(if (isOn) onTarget else offTarget)
    }

    private fun getImageRotation(path: String): Float {
        return try {
            when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90.0f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180.0f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270.0f
                ExifInterface.ORIENTATION_UNDEFINED,
                ExifInterface.ORIENTATION_NORMAL -> 0.0f
                else -> 90.0f
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0.0f
        }
    }

    private fun internalNotify(function: (onBitmap: Bitmap, offBitmap: Bitmap) -> Unit) {
        (onBitmap to offBitmap)
            .takeIf { it.first != null && it.second != null }
            ?.run { function(this.first!!, this.second!!) }
    }

    private fun generateTarget(isOn: Boolean): Target {
        return object : Target {
            /**
             * A failed load sets no bitmap, so the callback does not run for that decode.
             */
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                if (isOn) {
                    onBitmap = bitmap
                } else {
                    offBitmap = bitmap
                }
                internalNotify(response)
            }
        }
    }
}
