/*
 * Decides when an over-the-air update may check for a new version, download, install and reboot.
 * It combines host connection, charging, battery, time of day, room activity and config switches
 * with flags set by callers and by bus events. After start registers it on the Otto bus, battery,
 * scheduler, active-service, home-ready and install-window events lead to a CriteriaEvent post.
 * That event carries no data and only signals that the answers may have changed. Version checks
 * are rate-limited by a randomized delay, measured from the time recorded by didCheckVersion.
 */
package com.selrono.platform.ota.criteria;

import com.selrono.Savant;
import com.selrono.control.events.power.BatteryStatusEvent;
import com.selrono.control.events.states.global.InstallWindowEvent;
import com.selrono.control.events.states.service.ActiveServiceStateEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.control.utility.Version;
import com.selrono.core.data.room.Room;
import com.selrono.core.discovery.SavantHome;
import com.selrono.platform.Startable;
import com.selrono.platform.clock.Clock;
import com.selrono.platform.config.PlatformConfig;
import com.selrono.platform.home.HomeState;
import com.selrono.platform.ota.scheduler.SchedulerEvent;
import com.selrono.platform.power.PlatformPowerManager;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Calendar;

public class Criteria implements Startable {

    private Bus mBus;
    private PlatformPowerManager mPower;
    private Clock mClock;
    private HomeState mHomeState;
    private PlatformConfig mConfig;

    /**
     * Seconds between version checks, drawn once at construction and again each time
     * canCheckVersion finds it expired.
     */
    private long checkDelay = getNewCheckDelay();
    private boolean mForceUpdate;
    private boolean mForceVersionCheck;
    private boolean mInstallASAP;
    private boolean mIsInstallWindow;
    private boolean mDownloadAndInstallASAP;
    private boolean mHasPermission;

    /**
     * Host version and build seen at construction or at the last home-ready event; a change
     * between them triggers install ASAP.
     */
    private Version lastKnownHostVersion;
    private int lastKnownHostBuild;

    /**
     * Wall-clock millis of the last recorded version check; 0 means none is recorded, which
     * canCheckVersion treats as always due.
     */
    long mLastTimeMillis = 0;

    public Criteria(Bus bus, PlatformPowerManager power, Clock clock, HomeState homeState, PlatformConfig config) {
        mBus = bus;
        mPower = power;
        mClock = clock;
        mHomeState = homeState;
        mConfig = config;

        // With no current home the version stays null and the build 0, so the first home-ready
        // event with a non-null version counts as a change.
        SavantHome home = Savant.control.getCurrentHome();
        if (home != null) {
            lastKnownHostVersion = home.buildVersion;
            lastKnownHostBuild = home.buildNumber;
        }
    }

    @Override
    public void start() {
        // The subscriber methods below receive nothing until this registration.
        mBus.register(this);
    }

    public void forceVersionCheck() {
        mForceVersionCheck = true;
        sendCriteriaEvent();
    }

    public boolean canCheckVersion() {
        // Connection is tested first, so a forced check stays pending while disconnected instead
        // of being used up.
        if(!connected()) {
            return false; // No point without HOST connection
        }

        if (mForceVersionCheck) {
            // The force flag is one-shot: the first connected call clears it and returns true.
            mForceVersionCheck = false;
            return true;
        }

        final boolean delayExpired;
        if (mLastTimeMillis == 0) {
            // Check for new version if we haven't checked within the TTL range
            delayExpired = true; // TTL expired always on the first check
        } else {

            if (mClock.getCurrentTime() != null) {
                // Example: with a delay of 43200 s, a check 30000 s ago gives false, and 43201 s
                // gives true and a new delay; the timestamp itself only moves in didCheckVersion.
                long secondsSinceLastUpdate = (mClock.getCurrentTime().getTimeInMillis() - mLastTimeMillis) / 1000;
                delayExpired = secondsSinceLastUpdate > checkDelay; // TTL has been exceeded
                if (delayExpired) {
                    checkDelay = getNewCheckDelay();
                }
            } else {
                // No clock time yet, so we just allow the update check
                delayExpired = true;
            }
        }

        return delayExpired;
    }

    public void grantPermission() {
        mHasPermission = true;
        sendCriteriaEvent();
    }

    public boolean canDownload() {
        // Check for new bits only if connected
        return (mForceUpdate || mDownloadAndInstallASAP || docked() && noRoomActivity()) && connected();
    }

    public boolean hasPermission() {
        return !mConfig.otaRequiresUserPermission() || mHasPermission || mDownloadAndInstallASAP;
    }

    public boolean canInstall() {
        // Install if forced
        return  mForceUpdate ||

                // Or if we have to install ASAP and have enough power
                hasEnoughPower() && mInstallASAP ||

                // Or if we have to download and install and have enough power
                (hasEnoughPower() && mDownloadAndInstallASAP) ||

                // Or if we have enough power, no room activity, and are in the install window
                hasEnoughPower() && noRoomActivity() && mIsInstallWindow ||

                // Or if we enough power, no room activity, are docked, and somewhat inconspicuous
                docked() && hasEnoughPower() && middleOfNight() && noRoomActivity();
    }

    public boolean canReboot() {
        // Reboot is allowed when any of the three flags is set, or on power alone, without the
        // room, window or time tests.
        return  mForceUpdate ||
                mInstallASAP ||
                mDownloadAndInstallASAP ||
                hasEnoughPower();
    }

    public void didCheckVersion() {
        Calendar currentTime = mClock.getCurrentTime();
        if(currentTime != null) {
            mLastTimeMillis = currentTime.getTimeInMillis();
        } else {
            // Without a clock the time resets to 0, so the next canCheckVersion treats a check as
            // due.
            mLastTimeMillis = 0;
        }
    }

    public boolean docked() {
        // Counts as docked when charging, or when either power criteria or docking criteria are
        // turned off in config.
        return mPower.isCharging() || !mConfig.usePowerCriteria() || !mConfig.useDockingCriteria();
    }

    public boolean hasEnoughPower() {
        // Needs at least 0.5 on the scale getBatteryLevel returns; turning off power criteria
        // skips this test.
        return mPower.getBatteryLevel() >= (float) 0.5 || !mConfig.usePowerCriteria();
    }

    public boolean middleOfNight() {
        // Config may allow updates at any time
        if (mConfig.allowOTAUpdateAnytime()) {
            return true;
        }

        Calendar now = mClock.getCurrentTime();
        if (now != null) {
            int hour = now.get(Calendar.HOUR_OF_DAY);

            // Hours 2 through 5 inclusive, so 02:00 to 05:59 in the Calendar's time zone.
            return (hour >= 2 && hour <= 5);
        } else {
            return false;
        }
    }

    public boolean noRoomActivity() {
        // True when the current room is idle or when active-service criteria are turned off in
        // config.
        return !mHomeState.currentRoomInUse() || !mConfig.useActiveServiceCriteria();
    }

    public boolean connected() {
        return mHomeState.connectedToHome();
    }

    public void setInstallASAP(boolean installASAP) {
        // Unlike setIsInstallWindow, this posts no CriteriaEvent, so listeners only see the change
        // at the next event.
        mInstallASAP = installASAP;
    }

    public void setDownloadAndInstallASAP(boolean downloadAndInstallASAP) {
        mDownloadAndInstallASAP = downloadAndInstallASAP;
    }

    public void setIsInstallWindow(boolean isInstallWindow) {
        mIsInstallWindow = isInstallWindow;
        sendCriteriaEvent();
    }

    public boolean getDownloadAndInstallASAP() {
        return mDownloadAndInstallASAP;
    }

    @Subscribe
    public void onBatteryStatusEvent(BatteryStatusEvent event) {
        sendCriteriaEvent();
    }

    @Subscribe
    public void onSchedulerTick(SchedulerEvent event) {
        sendCriteriaEvent();
    }

    @Subscribe
    public void onActiveServiceUpdate(ActiveServiceStateEvent event) {
        Room room = mHomeState.currentRoom();

        // Only activity in the current room matters; with no current room nothing is posted.
        if (room != null && room.equals(event.room)) {
            sendCriteriaEvent();
        }
    }

    @Subscribe
    public void onHomeReadyEvent(HomeReadyEvent event) {
        SavantHome home = event.home;
        Version newBuildVersion = home.buildVersion;
        int newBuildNumber = home.buildNumber;

        // A null incoming version never sets install ASAP but is still stored, so the next
        // non-null version counts as changed.
        if (newBuildVersion != null && (!newBuildVersion.equals(lastKnownHostVersion) || newBuildNumber != lastKnownHostBuild)) {
            // Host build or version changed, install as soon as possible
            setInstallASAP(true);
        }

        lastKnownHostVersion = newBuildVersion;
        lastKnownHostBuild = newBuildNumber;

        // Check for an update now that we have HOST connection
        forceVersionCheck();
    }

    @Subscribe
    public void installWindowUpdate(InstallWindowEvent event) {
        setIsInstallWindow(event.isInstallWindow);
    }

    private void sendCriteriaEvent() {
        mBus.post(new CriteriaEvent(this));
    }

    /**
     * Returns seconds in [28800, 57600), i.e. 8 to 16 hours; for example Math.random() of 0.5
     * gives 28800 + 14400 = 43200 s, which is 12 hours.
     */
    private long getNewCheckDelay() {
        // Randomize the TTL within an 8 hour window beginning at 8 hours
        return 28800 + (long) (Math.random() * 8 * 3600);
    }
}
