/*
 * Drives the OTA update state machine. Bus events from the host connection, criteria changes, the
 * downloader and the installer arrive in the @Subscribe handlers, which move the shared State
 * through idle, fetch, download, permission, install and reboot. Each transitionTo* method sets
 * the state, schedules a status log and moves on to the next step at once when the matching
 * Criteria check passes, so one call can chain several steps. Saved progress flags in State let
 * transitionToIdle resume after a restart. All fields must be set before start() is called.
 */
package com.selrono.platform.ota.Session;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent;
import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.control.events.version.NewVersionEvent;
import com.selrono.core.connection.SavantMessages;
import com.selrono.logs.Slog;
import com.selrono.platform.ota.Downloader;
import com.selrono.platform.ota.Reporter;
import com.selrono.platform.ota.VersionQuery;
import com.selrono.platform.ota.criteria.Criteria;
import com.selrono.platform.ota.criteria.CriteriaEvent;
import com.selrono.platform.ota.events.InstallEvent;
import com.selrono.platform.ota.events.OTADownloadEvent;
import com.selrono.platform.ota.installer.Installer;
import com.selrono.platform.ota.scheduler.Scheduler;
import com.selrono.platform.power.PlatformPowerManager;
import com.selrono.platform.version.Version;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;

/**
 * @class Session
 *
 * The session handles logic of what to do in different OTA states. Also handles which updates to ignore
 * and which updates to resume. It responds to flux events that happen from SavantControl and scheduler
 *
 */
public class Session {
    public State state;
    public Bus bus;
    public Criteria criteria;
    public Downloader downloader;
    public Installer installer;
    public VersionQuery versionQuery;
    public Version version;
    public PlatformPowerManager power;
    public Scheduler scheduler;
    public Reporter reporter;

    /**
     * The no-argument Handler is bound to the looper of the thread that creates the Session. It
     * runs both the delayed status log and the delayed reboot.
     */
    private Handler handler = new Handler();

    /**
     * Registers for bus events first. It then sets the listener before entering idle, so the first
     * transition and every later one post an OTAStateEvent snapshot. transitionToIdle may chain
     * further, depending on the saved flags.
     */
    public void start(){
        bus.register(this);
        scheduler.start();
        state.setListener(new State.Listener() {
            @Override
            public void onStateTransition(int current, int previous) {
                bus.post(new OTAStateEvent(state));
            }
        });
        transitionToIdle();
    }

    /**
     * Handles version messages from the host. "available" and "check" send a new version query,
     * "query" carries the host's latest update, and any other command is ignored. Exceptions are
     * caught and logged rather than thrown back to the bus.
     */
    @Subscribe
    public void onNewVersionEvent(NewVersionEvent newVersionEvent) {
        try {
            SavantMessages.VersionResponse response = newVersionEvent.version;
            if (response == null) {
                Log.e("OTA-Session", "VersionResponse was null. Unable to handle version update");
                return;
            }
            if (state == null) {
                Log.e("OTA-Session", "State was null. Unable to handle version update");
                return;
            }

            if (TextUtils.equals(response.command, "available") ||
                    TextUtils.equals(response.command, "check") ) {
                checkVersion();
                Log.i("OTA-Session", "Received check version request from host. Checking...");
                return;
            }
            if (!TextUtils.equals(response.command, "query")) {
                Log.i("OTA-Session", "Ignoring version message with command: " + response.command);
                return;
            }

            // Stored before the state check, so the ASAP flag is updated even in states that do
            // not act on the version.
            criteria.setDownloadAndInstallASAP(response.shouldUpdateNow());

            // Only IDLE, FETCH and WAIT_FOR_PERMISSION act on the reported version. Other states
            // react only when the host asks for an immediate update.
            if (state.handlesVersionUpdate()) {
                // The host reports the latest update as cached.
                if (SavantMessages.getBoolValue(response.latestUpdateCached)) {
                    boolean SHOULD_RESTART = false;
                    // Check if OTA engine has been restarted and we are downloading a older version
                    // than what host reports available, or newer. Both valid reasons to remove
                    // the old download. If restart flag is not set below, we want the new version
                    // after we are done removing the old version. So set restart.
                    if (response.latestVersionCode != state.getDownloadVersionCode()) {
                        Log.i("OTA-Session", "Newer version then what was previously being downloaded. Clearing old download");
                        clearDownload();
                        SHOULD_RESTART = true;
                    }
                    // The host may report a different file ID than the cached one; discard any
                    // cached download for either file.
                    if (!TextUtils.equals(state.getFileID(), response.getFileID())) {
                        clearDownload();
                        clearPartialDownload(response.getFileID());
                        SHOULD_RESTART = true;
                    }
                    // Do the version codes match?
                    if (response.latestVersionCode != version.getVersionCode()) {
                        // The downloaded update for this version still waits for permission.
                        if (!SHOULD_RESTART && state.getCurrent() == State.WAIT_FOR_PERMISSION) {
                            // The cached download already matches the host's version and file ID
                            // and is waiting for permission, so it is kept instead of being
                            // downloaded again.
                            return;
                        }
                        Log.i("OTA-Session", "New version found. Trying to download...");
                        // Saves the new file ID, version and hasDownload before downloading. If
                        // the device restarts mid-download, transitionToIdle then sees hasDownload
                        // and checks the version again.
                        state.onNewVersionFound(response);
                        transitionToWaitingForDownload();
                        return;
                    }
                    // Reached only when the host version equals the installed one, for example
                    // both 42, so there is nothing to install.
                    int STATE = state.getCurrent();
                    if (STATE == State.IDLE || STATE == State.FETCH || SHOULD_RESTART) {
                        // Resets and saves the flags. It calls transitionTo directly instead of
                        // transitionToIdle, so no new version check starts.
                        state.onRestart();
                        state.transitionTo(State.IDLE);
                        Log.v("OTA-Session", "No update found");
                    }
                } else {
                    // The host has no cached update, so any local download is deleted and the
                    // saved flags are reset.
                    clearDownload();
                    state.onRestart();
                    // When the installed version differs, the host is asked to fetch. If the state
                    // is already FETCH, the request is not sent again.
                    if (response.latestVersionCode != version.getVersionCode() &&
                            state.getCurrent() != State.FETCH) {
                        Log.i("OTA-Session", "Update version on host is stale. Telling host to fetch");
                        transitionToFetch();
                    }
                }
            } else {
                // criteria has changed
                if (response.shouldUpdateNow()) {
                    // In busy states, a host request for an immediate update re-runs the current
                    // step as if Criteria had changed.
                    onCriteriaUpdated(new CriteriaEvent(criteria));
                }
            }
        } catch (Exception e) {
            Log.e("OTA-Session", "Exception occurred when handling version update: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Re-runs the transition for the current state, so newly met criteria can advance it. FETCH
     * returns to idle. DOWNLOADING moves only backwards, pausing when criteria no longer allow
     * downloading. START, INSTALLING and REBOOT are left unchanged.
     */
    @Subscribe
    public void onCriteriaUpdated(CriteriaEvent criteriaEvent) {
        switch (state.getCurrent()) {
            case State.IDLE:
            case State.FETCH:
                transitionToIdle();
                break;
            case State.WAIT_FOR_DOWNLOAD:
                transitionToWaitingForDownload();
                break;
            case State.DOWNLOADING:
                if (!criteria.canDownload()) {
                    Log.w("OTA-Session", "OTA criteria changed while downloading. Pausing..");
                    downloader.pause();
                    transitionToWaitingForDownload();
                }
                break;
            case State.WAIT_FOR_PERMISSION:
                transitionToWaitingForUserPermission();
                break;
            case State.WAIT_FOR_INSTALL:
                transitionToWaitingForInstall();
                break;
            case State.WAIT_FOR_REBOOT:
                    transitionToWaitingForReboot();
                break;
        }
        // Runs even when no case matched; sendStatus coalesces repeated calls.
        sendStatus();
    }

    /**
     * Reports the installed version as idle, then restarts the steps that wait on the host. A
     * download that was running is treated as failed, which drops to IDLE without a version check.
     */
    @Subscribe
    public void onHomeReady(HomeReadyEvent homeReadyEvent) {
        reporter.report(version.getVersionName(), version.getVersionCode(), "idle", 0.0f);
        int STATE = state.getCurrent();
        switch (STATE) {
            case State.IDLE:
            case State.FETCH:
                transitionToIdle();
                break;
            case State.DOWNLOADING:
                onDownloadFailed();
                break;
            case State.WAIT_FOR_DOWNLOAD:
                transitionToWaitingForDownload();
                break;
            default:
                break;
        }
    }

    /**
     * The waiting states fall back to IDLE with a direct transitionTo, so no version check starts.
     * Other states are left unchanged.
     */
    @Subscribe
    public void onHomeConnectionFailure(HomeConnectionFailureEvent homeConnectionFailureEvent) {
        int STATE = state.getCurrent();
        switch (STATE) {
            case State.FETCH:
            case State.WAIT_FOR_DOWNLOAD:
                Log.i("OTA-Session", "Connection failed while waiting to download, returning to IDLE state..");
                state.transitionTo(State.IDLE);
                break;
            case State.DOWNLOADING:
                Log.i("OTA-Session", "Connection failed while downloading, returning to IDLE state..");
                onDownloadFailed();
                break;
        }
    }

    /**
     * Reports progress for every download event, then acts only on type 3 and type 4. A complete
     * event without a file falls through and is handled as a failure.
     */
    @Subscribe
    public void onOTADownloadEvent(OTADownloadEvent otaDownloadEvent) {
        reporter.report(null, null, "download", otaDownloadEvent.progress);
        switch (otaDownloadEvent.type) {
            case 3: // complete
                if (otaDownloadEvent.file != null) {
                    onDownloadComplete(otaDownloadEvent.file);
                    return;
                }
                // fallthrough if we didn't get a valid file
            case 4: // failed
                onDownloadFailed();
                break;
        }
    }

    /**
     * Ignored unless DOWNLOADING, so a late event after a pause or failure cannot move the state.
     * The file is saved in State before the permission step reads it.
     */
    protected void onDownloadComplete(File file) {
        if (state.getCurrent() == State.DOWNLOADING) {
            state.onDownloadComplete(file);
            transitionToWaitingForUserPermission();
            Log.i("OTA-Session", "Download completed. Installing...");
        }
    }

    /**
     * The download is paused, not cleared, and hasDownload stays set, so the next transitionToIdle
     * checks the version again. The direct transitionTo skips that check for now.
     */
    protected void onDownloadFailed() {
        if (state.getCurrent() == State.DOWNLOADING) {
            downloader.pause();
            state.transitionTo(State.IDLE);
            Log.i("OTA-Session", "Download failed. Pausing...");
        }
    }

    /**
     * Other install event types are ignored.
     */
    @Subscribe
    public void onInstallEvent(InstallEvent installComplete) {
        switch(installComplete.getType()){
            case COMPLETE:
                onInstallComplete();
                break;
            case FAIL:
                onInstallFailed();
                break;
        }
    }

    /**
     * Deletes the update file before saving the installed flags. transitionToWaitingForReboot then
     * reboots at once if criteria allow.
     */
    protected void onInstallComplete() {
        if (state.getCurrent() == State.INSTALLING) {
            clearDownload();
            state.onInstallComplete();
            transitionToWaitingForReboot();
            Log.i("OTA-Session", "Installation complete. Rebooting...");

        }
    }

    /**
     * Deletes the files and resets every saved flag, so the next idle pass starts from scratch.
     */
    protected void onInstallFailed() {
        if (state.getCurrent() == State.INSTALLING) {
            Log.i("OTA-Session", "Installation failed. Removing cached files and returning to idle");
            clearDownload();
            state.onInstallFail();
            state.transitionTo(State.IDLE);
        }
    }

    /**
     * Resumes from the furthest saved step: installed goes to wait for reboot, downloaded goes to
     * wait for permission, and a started download checks the version again. Otherwise the version
     * is checked only when criteria allow. The order matters because onInstallComplete sets all
     * three flags, so installComplete must be tested first.
     */
    protected void transitionToIdle() {
        state.transitionTo(State.IDLE);
        reporter.report(null, null, "idle", 0.0f);

        // Tell the host the new state
        sendStatus();

        if (state.installComplete) {
            transitionToWaitingForReboot();
            Log.i("OTA-Session", "Transitioning from idle to reboot");
            return;
        }

        if (state.downloadComplete) {
            transitionToWaitingForUserPermission();
            Log.i("OTA-Session", "Transitioning from idle to install");
            return;
        }

        if (state.hasDownload) {
            checkVersion();
            Log.i("OTA-Session", "Checking version since we have partial download.");
            return;
        }

        if (criteria.canCheckVersion()) {
            Log.i("OTA-Session", "Checking version...");
            checkVersion();
            return;
        }
    }

    // This is the state where we wait for host to fetch an update and report it to us.
    protected void transitionToFetch() {
        state.transitionTo(State.FETCH);
        sendStatus();

        downloader.fetch();
    }

    /**
     * If criteria do not allow downloading, the state stays WAIT_FOR_DOWNLOAD until a criteria
     * update or home-ready event calls this again.
     */
    protected void transitionToWaitingForDownload() {
        state.transitionTo(State.WAIT_FOR_DOWNLOAD);
        sendStatus();

        if (criteria.canDownload()) {
            transitionToDownload();
        }
    }

    /**
     * Resumes an existing partial file. Only a fresh download is reported as "start".
     */
    protected void transitionToDownload() {
        state.transitionTo(State.DOWNLOADING);
        sendStatus();

        if (downloader.hasPartialDownload()) {
            Log.w("OTA-Session", "Resuming download");
            downloader.resume();
        } else {
            Log.w("OTA-Session", "Starting download");
            reporter.report(state.getDownloadVersionName(), state.getDownloadVersionCode(), "start", 0.0f);
            downloader.download();
        }
    }

    /**
     * When permission is already granted, this chains straight into the install wait and possibly
     * the install.
     */
    protected void transitionToWaitingForUserPermission() {
        state.transitionTo(State.WAIT_FOR_PERMISSION);
        sendStatus();

        if (criteria.hasPermission()) {
            transitionToWaitingForInstall();
        }
    }

    protected void transitionToWaitingForInstall() {
        state.transitionTo(State.WAIT_FOR_INSTALL);
        sendStatus();

        if (criteria.canInstall()) {
            transitionToInstall();
        }
    }

    /**
     * The file is read from State. Without a file, the install fails the same way an installer
     * failure does: the flags are reset and the state returns to IDLE without a version check.
     */
    protected void transitionToInstall() {
        state.transitionTo(State.INSTALLING);
        File downloadedFile = state.getUpdateFile();
        sendStatus();

        if (downloadedFile != null) {
            installer.installUpdate(downloadedFile);
        } else {
            Log.e("OTA-Session", "Session didn't have reference to downloaded file.");
            clearDownload();
            state.onInstallFail();
            state.transitionTo(State.IDLE);
        }
    }

    protected void transitionToWaitingForReboot() {
        state.transitionTo(State.WAIT_FOR_REBOOT);
        if (criteria.canReboot()) {
            transitionToReboot();
        }
        sendStatus();
    }

    /**
     * onReboot resets the saved flags, so after the restart transitionToIdle finds no
     * installComplete and does not reboot again. The reboot itself runs 2000 ms later on the
     * handler.
     */
    protected void transitionToReboot() {
        state.transitionTo(State.REBOOT);
        state.onReboot();
        reporter.report(state.getDownloadVersionName(), state.getDownloadVersionCode(), "done", 100.0f);
        Log.w("OTA-Session", "OTA has completed. Rebooting in 2 seconds.");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.w("OTA-Session", "Rebooting!");
                power.reboot("OTA update complete");
            }
        }, 2000);
        sendStatus();
    }

    /**
     * Deletes the completed file, then the downloader's partial file for the saved file ID. Each
     * step catches its own errors, so a failure in one does not skip the other. The State flags
     * are not changed here.
     */
    protected void clearDownload() {
        try {
            File file = state.getUpdateFile();
            if (file != null) {
                FileUtils.deleteQuietly(file);
                Log.d("OTA-Session", "Downloaded file removed successfully: " + file);
            }
        } catch (Exception e) {
            Log.w("OTA-Session", "Failed to clear update file. Error: " + e);
        }
        // There is a possibility that a older download fileID exists on disk.
        clearPartialDownload(state.getFileID());
    }

    // This is separate because we may want to remove download files we are not even in a
    // download state for if host reports a older or stale version.
    private void clearPartialDownload(String fileID) {
        try {
            downloader.clearDownloadFile(fileID);
        } catch (Exception e) {
            Log.w("OTA-Session", "Failed to clear partial download. Error: " + e);
        }
    }

    /**
     * Records the check with Criteria after the query is sent.
     */
    private void checkVersion() {
        versionQuery.checkVersion();
        criteria.didCheckVersion();
    }

    /**
     * Non-null while a status log is pending.
     */
    private Runnable statusRunnable;

    // Create a slow rolling log entry of the current view/status of the OTA session
    private void sendStatus() {
        // Coalesces calls so at most one log is pending. The log reads state and criteria when it
        // runs 10000 ms later, so a burst of transitions within 10 s produces one entry showing
        // the final state.
        if (statusRunnable != null) return;
        statusRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so the next sendStatus schedules a new entry even if building the
                // JSON throws.
                statusRunnable = null;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("state", state.toString());
                    jsonObject.put("canCheckVersion", criteria.canCheckVersion());
                    jsonObject.put("canDownload", criteria.canDownload());
                    jsonObject.put("canInstall", criteria.canInstall());
                    jsonObject.put("canReboot", criteria.canReboot());
                    jsonObject.put("middleOfNight", criteria.middleOfNight());
                    jsonObject.put("hasEnoughPower", criteria.hasEnoughPower());
                    jsonObject.put("noRoomActivity", criteria.noRoomActivity());
                    jsonObject.put("docked", criteria.docked());
                    jsonObject.put("connected", criteria.connected());
                    jsonObject.put("currentVersion", version.getVersionName());
                    String downloadVersion = state.getDownloadVersionName();
                    if (downloadVersion != null) jsonObject.put("downloadVersion", downloadVersion);
                    jsonObject.put("downloadAndInstallASAP", criteria.getDownloadAndInstallASAP());
                    String jsonString = jsonObject.toString(2);
                    Slog.host.i("OTA-Session", "OTA Status: " + jsonString);
                } catch (Exception e) {
                    Slog.host.w("OTA-Session", "Unable to send OTA status. Error: " + e);
                }
            }
        };
        handler.postDelayed(statusRunnable, 10000);
    }
}
