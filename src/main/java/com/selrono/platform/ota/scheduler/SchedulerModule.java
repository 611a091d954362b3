/*
 * Supplies the platform's Scheduler, always a new PeriodicScheduler built from the given context,
 * bus, power manager and config on each call.
 */
package com.selrono.platform.ota.scheduler;

import android.content.Context;

import com.selrono.platform.config.PlatformConfig;
import com.selrono.platform.power.PlatformPowerManager;
import com.squareup.otto.Bus;

public class SchedulerModule {

    public SchedulerModule() {}

    public Scheduler provideScheduler(Context context, Bus eventBus, PlatformPowerManager powerManager, PlatformConfig platformConfig) {
        return new PeriodicScheduler(context, eventBus, powerManager, platformConfig);
    }
}
