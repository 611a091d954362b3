/*
 * Runs every injected initializer in the set's iteration order, logging each class name before
 * calling its init.
 */
package com.selrono.data.initializers

import android.app.Application
import android.util.Log

class AppInitializers(private val initializers: Set<@JvmSuppressWildcards AppInitializer>) {
    fun init(application: Application) {
        initializers.forEach {
            Log.d("AppInitializers", "Initializing dependency '${it::class.simpleName}'...")
            it.init(application)
        }
    }
}
