/*
 * Picasso transformation that returns any non-RGB_565 bitmap as an immutable RGB_565 copy; RGB_565
 * input passes through untouched.
 */
package com.selrono.effects

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

class ReducedDepthTransformation : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        var out = source
        if (source.config != Bitmap.Config.RGB_565) {
            out = source.copy(Bitmap.Config.RGB_565, false)
            // The source is recycled only when a new copy replaces it.
            source.recycle()
        }
        return out
    }

    override fun key() = ReducedDepthTransformation::class.java.simpleName
}
