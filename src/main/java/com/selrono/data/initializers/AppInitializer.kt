/*
 * Defines one startup step that receives the Application to set itself up.
 */
package com.selrono.data.initializers

import android.app.Application

interface AppInitializer {
    fun init(application: Application)
}
