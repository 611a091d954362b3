/*
 * Posts a SchedulerEvent on the bus at each tick of a Periodic timer. It sets the timer's awake
 * flag to true when the power manager reports charging, or when the config turns power criteria
 * off. The flag is set once here and again on each BatteryStatusEvent.
 */
package com.selrono.platform.ota.scheduler;

import android.content.Context;

import com.selrono.control.events.power.BatteryStatusEvent;
import com.selrono.control.utility.Periodic;
import com.selrono.platform.config.PlatformConfig;
import com.selrono.platform.power.PlatformPowerManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class PeriodicScheduler implements Scheduler, Periodic.Listener {

    private Bus bus;
    private Periodic periodic;
    private PlatformPowerManager powerManager;
    private PlatformConfig config;

    public PeriodicScheduler(Context context, Bus eventBus, PlatformPowerManager powerManager, PlatformConfig config) {
        // check autoupdate criteria once an hour
        periodic = new Periodic(context, this, 60*60*1000);
        this.bus = eventBus;
        this.powerManager = powerManager;
        this.config = config;
        periodic.setAwake(powerManager.isCharging() || !config.usePowerCriteria());
    }

    public void onTick(Periodic periodic) {
        bus.post(new SchedulerEvent());
    }

    @Subscribe
    public void onBatteryEvent(BatteryStatusEvent batteryStatusEvent) {
        periodic.setAwake(powerManager.isCharging() || !config.usePowerCriteria());
    }

    public void start() {
        // Until this registration runs, onBatteryEvent is never called and the awake flag keeps
        // the value set in the constructor.
        bus.register(this);
        periodic.start();
    }
}
