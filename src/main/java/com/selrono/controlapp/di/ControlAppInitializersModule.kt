/*
 * Registers startup components into a Dagger map of AppInitializer values keyed by class, so
 * whatever injects that map can reach each initializer through one interface.
 */
package com.selrono.controlapp.di

import com.selrono.controlapp.dev.cameras.webrtc.WebRTCInitializer
import com.selrono.controlapp.entry.EntryStateHandler
import com.selrono.controlapp.launch.LocalClientManager
import com.selrono.controlapp.services.active.ActiveServiceManager
import com.selrono.data.cache.CacheDataModel
import com.selrono.data.initializers.AppInitializer
import com.selrono.data.initializers.AppInitializersModule
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
abstract class ControlAppInitializersModule: AppInitializersModule() {

    @Binds
    @IntoMap
    @AppInitializerKey(CacheDataModel::class)
    abstract fun bindCacheModel(initializer: CacheDataModel): AppInitializer

    @Binds
    @IntoMap
    @AppInitializerKey(LocalClientManager::class)
    abstract fun bindLocalClientManager(initializer: LocalClientManager): AppInitializer

    @Binds
    @IntoMap
    @AppInitializerKey(EntryStateHandler::class)
    abstract fun bindEntryStateHandler(initializer: EntryStateHandler): AppInitializer

    /**
     * Map keys must be unique; binding the same class key twice fails at Dagger compile time.
     */
    @Binds
    @IntoMap
    @AppInitializerKey(WebRTCInitializer::class)
    abstract fun bindWebRTCInitializer(initializer: WebRTCInitializer): AppInitializer

    @Binds
    @IntoMap
    @AppInitializerKey(ActiveServiceManager::class)
    abstract fun bindActiveServiceManager(initializer: ActiveServiceManager): AppInitializer

}
