/*
 * Clears every registered cache source, either when a CacheClearEvent is posted on the Otto bus or
 * when clearCache is called directly.
 */
package com.selrono.data.cache

import android.app.Application
import android.util.Log

import com.selrono.control.events.systemstatus.CacheClearEvent
import com.selrono.data.initializers.AppInitializer
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import javax.inject.Inject

class CacheDataModel @Inject constructor(private val bus: Bus, private val caches: Set<@JvmSuppressWildcards CacheDataSource>)
    : AppInitializer {

    override fun init(application: Application) {
        // Events reach this subscriber only after init has run; before that, only direct
        // clearCache calls clear anything.
        bus.register(object {
            @Subscribe fun onCacheClear(event: CacheClearEvent) {
                clearCache()
            }
        })
    }

    /**
     * Clears each source in the set's iteration order and logs its class name first; an empty set
     * does nothing.
     */
    fun clearCache() {
        caches.forEach {
            Log.d("CacheDataModel", "Clearing cached data for '${it::class.simpleName}'...")
            it.clearCache()
        }
    }
}
