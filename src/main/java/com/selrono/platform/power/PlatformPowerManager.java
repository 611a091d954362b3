package com.selrono.platform.power;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.selrono.control.events.power.BatteryStatusEvent;
import com.selrono.platform.config.PlatformConfig;
import com.selrono.platform.utils.SystemPropertiesProxy;
import com.squareup.otto.Bus;

/**
 * This class defines the interface to power management for the hardware device.  It is also
 * responsible for parsing incoming system broadcasts regarding battery level and docked status,
 * parsing that data and detecting when values change, and submitting that data to the event bus.
 */

public class PlatformPowerManager extends BroadcastReceiver {
    private static final String TAG = PlatformPowerManager.class.getSimpleName();

    protected Context mContext;
    protected PlatformConfig mPlatformConfig;
    protected PowerManager.WakeLock mWakeLock;
    protected Bus mBus;
    /**
     * -1 lies outside the 0..1 range of normal readings, so the first broadcast counts as a
     * change.
     */
    protected float mCurrentBatteryLevel = -1f;
    protected boolean mIsDocked;

    /**
     * elapsedRealtime when the device last went off dock; 0 until that has happened once.
     */
    protected long batteryStartTime = 0;
    /**
     * Length in ms of the most recent off-dock period, set on re-docking.
     */
    protected long timeOffDock = 0;

    public PlatformPowerManager(Context context, PlatformConfig config, Bus bus) {
        mContext = context;
        mPlatformConfig = config;
        mBus = bus;

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Partial wake lock keeps the CPU running with the screen off; it is only touched on dock
        // changes below.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "savant:" + TAG);
    }

    public void start() {
        // Register for battery status changes
        IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is sticky, so the current state is delivered right after
        // registering.
        mContext.registerReceiver(this, batteryIntentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean batteryPresent = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
        int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int maxBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Charging or full counts as docked; every other status, including a missing one (-1),
        // counts as off dock.
        boolean isDocked = batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING
                || batteryStatus == BatteryManager.BATTERY_STATUS_FULL;
        // Example: level 45 of scale 100 gives 0.45.
        float batteryPercentage = ((float) batteryLevel) / maxBatteryLevel;

        // This model always reports as docked with a full battery
        String modelNo = SystemPropertiesProxy.getModelNumber(context);
        // Applied before the change checks, so the stored values stay constant for this model.
        if (modelNo != null && modelNo.equals("SAV-CRU-0150-0010")) {
            isDocked = true;
            batteryPercentage = 1.0f;
        }

        boolean dockStatusChanged = (isDocked != mIsDocked);
        // Only a dock change or a different fraction posts an event, so repeated identical
        // broadcasts are silent.
        boolean shouldNotify = dockStatusChanged || (batteryPercentage != mCurrentBatteryLevel);

        mIsDocked = isDocked;
        mCurrentBatteryLevel = batteryPercentage;

        if(dockStatusChanged) {
            if (isDocked) {
                // Example: off dock at 10,000 ms and docked again at 70,000 ms gives 60,000.
                // Docking before any undock reports 0.
                if(batteryStartTime > 0) {
                    timeOffDock = SystemClock.elapsedRealtime() - batteryStartTime;
                } else {
                    timeOffDock = 0;
                }
            } else {
                batteryStartTime = SystemClock.elapsedRealtime();
            }
        }

        if (shouldNotify) {
            mBus.post(new BatteryStatusEvent(mCurrentBatteryLevel, mIsDocked, dockStatusChanged, timeOffDock));
        }

        // Keep processor awake while device is charging, if configured to
        if (dockStatusChanged) {
            // With the setting off, the wake lock is never acquired or released here.
            if (mPlatformConfig.shouldKeepAwakeWhileCharging()) {
                if (mIsDocked) {
                    mWakeLock.acquire();
                } else {
                    mWakeLock.release();
                }
            }
        }
    }

    /**
     * Does nothing when mContext is null.
     */
    public void reboot(String reason) {
        if(mContext != null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            pm.reboot(reason);
        }
    }

    public float getBatteryLevel() {
        return mCurrentBatteryLevel;
    }

    /**
     * True while charging or full, and always true for the overridden model.
     */
    public boolean isCharging() {
        return mIsDocked;
    }
}
