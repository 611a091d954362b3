package com.selrono.control.utility

import android.graphics.Bitmap
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

class BitmapUtils {

    companion object {
        val maxTextureSize: Int get() {
            // Safe minimum default size
            val IMAGE_MAX_BITMAP_DIMENSION = 2048;

            // Get EGL Display
            val egl = EGLContext.getEGL() as EGL10;
            val display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            // Initialise
            var version = IntArray(2);
            // The display must be initialized before configs can be queried. version receives
            // major and minor.
            egl.eglInitialize(display, version);

            // Query total number of configurations
            val totalConfigurations = IntArray(1);
            // This first call only fills the count. The second call fetches that many configs.
            egl.eglGetConfigs(display, null, 0, totalConfigurations);

            // Query actual list configurations
            val configurationsList = arrayOfNulls<EGLConfig>(totalConfigurations[0])
            egl.eglGetConfigs(display, configurationsList, totalConfigurations[0], totalConfigurations);

            val textureSize = IntArray(1);
            // Stays 0 when there are no configs, so the floor below applies.
            var maximumTextureSize = 0;

            // Iterate through all the configurations to located the maximum texture size
            for (i in 0 until totalConfigurations[0]) {
                // Only the width is checked
                egl.eglGetConfigAttrib(display, configurationsList[i], EGL10.EGL_MAX_PBUFFER_WIDTH, textureSize);

                // Keep track of the maximum texture size
                if (maximumTextureSize < textureSize[0])
                    maximumTextureSize = textureSize[0];
            }

            // Release
            egl.eglTerminate(display);

            // The result is never below 2048, even if EGL reports smaller or nothing.
            return Math.max(maximumTextureSize, IMAGE_MAX_BITMAP_DIMENSION)
        }

        // Scales the bitmap to fit within the given bounds, keeping its aspect ratio
        fun scaleWithAspectRatio(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {

            // Non-positive bounds return the original bitmap unscaled.
            if (maxHeight <= 0 || maxWidth <= 0) {
                return image
            }

            val aspectRatio = image.width.toFloat() / image.height.toFloat()

            // A box narrower than the image ratio scales by width, otherwise by height. A 400x200
            // image in 300x300 becomes 300x150. A 100x200 image in 300x300 becomes 150x300, so
            // images can be scaled up.
            if (maxWidth.toFloat() / maxHeight.toFloat() > aspectRatio) {
                return Bitmap.createScaledBitmap(image, (maxHeight * aspectRatio).toInt(), maxHeight, true)
            }
            else {
                return Bitmap.createScaledBitmap(image, maxWidth, (maxWidth / aspectRatio).toInt(), true)
            }
        }
    }

}
