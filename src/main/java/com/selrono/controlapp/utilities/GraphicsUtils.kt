@file:JvmName("GraphicsUtils")

package com.selrono.controlapp.utilities

import android.app.ActivityManager
import android.content.Context

/**
 * True when the device reports OpenGL ES 2.0 or newer.
 */
fun Context.supportsOpenGLES20(): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
    return activityManager.deviceConfigurationInfo.reqGlEsVersion >= 0x20000
}
