/*
 * Supplies app-wide values to Dagger: the Android context and resources taken from the Control
 * instance, the shared event bus, and bundles of RxJava schedulers and coroutine dispatchers for
 * io, computation and main-thread work.
 */
package com.selrono.controlapp.di

import android.content.Context
import android.content.res.Resources

import com.selrono.control.events.SavantBus
import com.selrono.controlapp.application.Control
import com.selrono.data.async.AppDispatchers
import com.selrono.data.async.AppSchedulers
import com.squareup.otto.Bus

import dagger.Module
import dagger.Provides

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers

@Module
class AppModule {
    @Provides
    fun provideContext(application: Control): Context = application.applicationContext

    @Provides
    fun provideResources(application: Control): Resources = application.resources

    /**
     * Every request gets the one SavantBus.shared object, so all posters and subscribers share a
     * single bus.
     */
    @Provides
    fun provideBus(): Bus = SavantBus.shared

    /**
     * Unscoped, so each injection builds a new AppSchedulers wrapper, while the wrapped RxJava
     * schedulers are shared.
     */
    @Provides
    fun provideAppSchedulers() =
        AppSchedulers(
            io = Schedulers.io(),
            computation = Schedulers.computation(),
            main = AndroidSchedulers.mainThread()
        )

    @Provides
    fun provideAppDispatchers() =
        AppDispatchers(
            io = Dispatchers.IO,
            computation = Dispatchers.Default,
            main = Dispatchers.Main
        )
}
