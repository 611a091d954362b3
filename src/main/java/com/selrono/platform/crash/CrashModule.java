/*
 * Dagger module supplying a single ProductionCrashHandler as the app-wide CrashHandler, built from
 * the bus and context.
 */
package com.selrono.platform.crash;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class CrashModule {

    @Provides @Singleton
    public CrashHandler provideCrash(Bus bus, Context context) {
        return new ProductionCrashHandler(bus, context);
    }
}
