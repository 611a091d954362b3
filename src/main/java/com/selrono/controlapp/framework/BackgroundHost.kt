/*
 * Declares a host that exposes a background image and toggles a home image.
 */
package com.selrono.controlapp.framework

import android.widget.ImageView

interface BackgroundHost {
    val imageView: ImageView
    fun enableHomeImage()
    fun disableHomeImage()
}
