package com.selrono.platform.ota.Session;

import android.util.Log;

import com.selrono.core.connection.SavantMessages;

import java.io.File;

/**
 * @class State
 *
 * The state of the OTA update process.
 *
 * Contains current info of the state of OTA. This is cached on disk so OTA is resilient to
 * reboots or power failures.
 *
 *  `start' An initial state.
 *  `idle' Nothing is going on
 *  `waiting for download' Host sent `check version' request, but we are waiting for criteria to start downloading
 *  `downloading' Host sent us `query version' request, starting the download process
 *  `waiting for user permission' We have download based on criteria. However we are waiting for user to give us permission to install
 *  `waiting for install' We are installing based on criteria. However we are waiting for ideal conditions
 *  `installing'
 *  `waiting for reboot' Update has been installed, Waiting for ideal conditions to reboot
 *  `reboot' Committing reboot
 *
 */
public abstract class State {
    /**
     * Called synchronously from transitionTo, after current and previous are both updated.
     */
    interface Listener {
        void onStateTransition(int current, int previous);
    }

    // Initial state
    public static final int START = 0;

    // Idle
    // Actively waiting for criteria or version file to change
    public static final int IDLE = 1;

    // Waiting for host to send a fetch version update
    public static final int FETCH = 2;

    // Waiting for OTA Criteria to be met (i.e. check version again until criteria met)
    public static final int WAIT_FOR_DOWNLOAD = 3;

    // OTA Criteria met and currently downloading
    public static final int DOWNLOADING = 4;

    // Done downloading and waiting on user permission
    public static final int WAIT_FOR_PERMISSION = 5;

    // Done downloading and waiting on criteria to be met before installing
    public static final int WAIT_FOR_INSTALL = 6;

    // Installing the OTA
    public static final int INSTALLING = 7;

    // Done installing and waiting for criteria to be met before reboot
    public static final int WAIT_FOR_REBOOT = 8;

    // Reboot!
    public static final int REBOOT = 9;

    /**
     * current and previous are not saved by saveState. Every new State starts at START, and the
     * saved flags drive the resume once Session.start moves to IDLE.
     */
    public int current = 0;
    public int previous;

    protected Listener mListener;

    /**
     * loadState runs before subclass field initializers. A subclass initializer on a field loaded
     * here would overwrite the loaded value.
     */
    public State() {
        loadState();
    }

    /**
     * Moving to the same state still shifts previous and notifies. For example, IDLE to IDLE posts
     * a new event.
     */
    public void transitionTo(int transitionTo) {
        previous = current;
        current = transitionTo;
        if (mListener != null) mListener.onStateTransition(current, previous);
    }

    public int getCurrent() {
        return current;
    }

    protected long downloadVersionCode;
    protected String downloadVersionName;
    protected boolean hasDownload;
    protected boolean downloadComplete;
    protected boolean installComplete;
    protected String fileID;
    protected File updateFile;

    public long getDownloadVersionCode() {
        return downloadVersionCode;
    }

    public String getDownloadVersionName() {
        return downloadVersionName;
    }

    public String getFileID() {
        return fileID;
    }

    public File getUpdateFile() {
        return updateFile;
    }

    /**
     * Clears everything except downloadVersionCode and downloadVersionName, which stay for later
     * reports. It is saved immediately; a save failure only logs, and the in-memory values stay
     * reset.
     */
    public void onRestart() {
        fileID = null;
        hasDownload = false;
        downloadComplete = false;
        installComplete = false;
        updateFile = null;
        try {
            saveState(true);
        } catch (Exception e) {
            Log.w("OTAState", "Failed to save state on restart. Error: " + e);
        }
    }

    public void onNewVersionFound(SavantMessages.VersionResponse response) {
        fileID = response.getFileID();
        // The version code goes through getLongValue before being stored as a primitive long.
        downloadVersionCode = SavantMessages.getLongValue(response.latestVersionCode);
        downloadVersionName = response.latestVersionName;
        hasDownload = true;
        downloadComplete = false;
        installComplete = false;
        try {
            saveState(true);
        } catch (Exception e) {
            Log.w("OTAState", "Failed to save state on onNewVersionFound. Error: " + e);
        }
    }

    public void onDownloadComplete(File file) {
        hasDownload = true;
        downloadComplete = true;
        installComplete = false;
        updateFile = file;
        try {
            saveState(true);
        } catch (Exception e) {
            Log.w("OTAState", "Failed to save state on onDownloadComplete. Error: " + e);
        }
    }

    /**
     * updateFile is not changed here.
     */
    public void onInstallComplete() {
        hasDownload = true;
        downloadComplete = true;
        installComplete = true;
        try {
            saveState(true);
        } catch (Exception e) {
            Log.w("OTAState", "Failed to save state on onInstallComplete. Error: " + e);
        }
    }

    /**
     * Install failure and reboot both reset through onRestart.
     */
    public void onInstallFail() {
        onRestart();
    }

    public void onReboot() {
        onRestart();
    }

    /**
     * Only these states act on host version data in Session.onNewVersionEvent.
     */
    public boolean handlesVersionUpdate() {
        switch(current) {
            case State.IDLE:
            case State.FETCH:
            case State.WAIT_FOR_PERMISSION:
                return true;
            default:
                return false;
        }
    }

    public String toString() {
        String ret = "unknown state";
        // Any value outside START to REBOOT yields "unknown state".
        switch (current) {
            case State.START:
                ret = "start";
                break;
            case State.IDLE:
                ret = "idle";
                break;
            case State.FETCH:
                ret = "fetching";
                break;
            case State.WAIT_FOR_DOWNLOAD:
                ret = "waiting for download";
                break;
            case State.DOWNLOADING:
                ret = "downloading";
                break;
            case State.WAIT_FOR_PERMISSION:
                ret = "waiting for user permission";
                break;
            case State.WAIT_FOR_INSTALL:
                ret = "waiting for install";
                break;
            case State.INSTALLING:
                ret = "installing";
                break;
            case State.WAIT_FOR_REBOOT:
                ret = "waiting for reboot";
                break;
            case State.REBOOT:
                ret = "rebooting";
                break;
        }
        return  ret;
    }

    public void setListener(State.Listener listener) {
        mListener = listener;
    }

    /**
     * When immediately is true the values are flushed to storage; otherwise they are only staged.
     */
    protected abstract void saveState(boolean immediately);
    protected abstract void loadState();
}
