/*
 * Sets up a shared EGL10 display and configuration once, on first access to the object. The init
 * block gets and initializes the default display, then chooses a configuration from the attribute
 * list.
 */
package com.selrono.trueimage

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext
import javax.microedition.khronos.egl.EGLDisplay

internal object GLHelper {
    val egl = EGLContext.getEGL() as EGL10
    val eglDisplay: EGLDisplay
    val eglConfig: EGLConfig

    /**
     * Attribute/value pairs ending in EGL_NONE: 8 bits for each color channel and alpha, with no
     * depth or stencil buffer.
     */
    private val config = intArrayOf(
            EGL10.EGL_RENDERABLE_TYPE, 4,
            EGL10.EGL_RED_SIZE,         8,
            EGL10.EGL_GREEN_SIZE,       8,
            EGL10.EGL_BLUE_SIZE,        8,
            EGL10.EGL_ALPHA_SIZE,       8,
            EGL10.EGL_DEPTH_SIZE,       0,
            EGL10.EGL_STENCIL_SIZE,     0,
            EGL10.EGL_NONE )

    init {
        eglDisplay = egl.eglGetDisplay( EGL10.EGL_DEFAULT_DISPLAY )
        egl.eglInitialize( eglDisplay, intArrayOf( 0, 0 ) )
        eglConfig = generateEGLConfig( egl, eglDisplay )
    }

    private fun generateEGLConfig(egl: EGL10, display: EGLDisplay): EGLConfig {
        val configsCount = intArrayOf(0)
        val configs = arrayOfNulls<EGLConfig>(1)
        egl.eglChooseConfig( display, config, configs, 1, configsCount)
        // Takes the first matching config. If none match, the slot stays null and this line
        // throws.
        return configs[0]!!
    }

}
