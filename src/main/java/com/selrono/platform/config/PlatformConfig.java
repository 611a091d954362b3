/*
 * Read-only holder of platform feature flags covering the crash handler, OTA updates and their
 * conditions, staying awake while charging, and host time sync.
 */
package com.selrono.platform.config;

public class PlatformConfig {
    private boolean mUseCrashHandler;
    private boolean mEnableOTA;
    private boolean mKeepAwakeWhileCharging;
    private boolean mSyncTimeWithHost;
    private boolean mAllowOTAUpdateAnytime;
    /**
     * The power, active-service and docking criteria flags start true; every other flag here keeps
     * Java's false default.
     */
    private boolean mUsePowerCriteria = true;
    private boolean mUseActiveServiceCriteria = true;
    private boolean mOTARequiresUserPermission;
    private boolean mUseDockingCriteria = true;

    public boolean isOTAEnabled() {
        return mEnableOTA;
    }

    public boolean usingCrashHandler() {
        return mUseCrashHandler;
    }

    public boolean shouldKeepAwakeWhileCharging() {
        return mKeepAwakeWhileCharging;
    }

    public boolean shouldSyncTimeWithHost() {
        return mSyncTimeWithHost;
    }

    public boolean allowOTAUpdateAnytime() {
        return mAllowOTAUpdateAnytime;
    }

    public boolean usePowerCriteria() {
        return mUsePowerCriteria;
    }

    public boolean useActiveServiceCriteria() { return mUseActiveServiceCriteria; }

    public boolean otaRequiresUserPermission() { return mOTARequiresUserPermission; }

    public boolean useDockingCriteria() { return mUseDockingCriteria; }
}
