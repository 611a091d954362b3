/*
 * Dagger module that supplies one shared Clock backed by the device time and one shared TimeSync.
 * The TimeSync reads host time through HostTimeSource and writes it to the system through
 * SystemTimeSetter.
 */
package com.selrono.platform.clock;

import android.content.Context;

import com.selrono.platform.config.PlatformConfig;
import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module
public class HostTimeModule {

    @Singleton
    @Provides
    Clock provideClock() {
        return new DeviceClock();
    }

    @Singleton
    @Provides
    TimeSync provideTimeSync(Bus bus, Context context, PlatformConfig config) {
        return new TimeSync(bus, new HostTimeSource(), new SystemTimeSetter(context, config));
    }
}
