/*
 * Drives an OTA file download over a SavantConnection and reports it on an Otto bus. Callers send
 * fetch, download, pause and resume requests, and the controller's FileDownloadEvents for the file
 * ID held in the shared State then update progress and counters. While monitoring is on, a
 * runnable on the main looper wakes every five seconds, computes the rate since the previous tick
 * and posts an OTADownloadEvent. It pauses the transfer once five ticks have passed without growth
 * and with no downloading event in between. On completion the file is moved into the cache
 * directory off the main thread before the finished event is posted.
 */
package com.selrono.platform.ota;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.control.events.transfer.FileDownloadEvent;
import com.selrono.core.connection.SavantMessages;
import com.selrono.platform.network.SavantConnection;
import com.selrono.platform.ota.Session.State;
import com.selrono.platform.ota.events.OTADownloadEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;

import javax.inject.Inject;

import org.apache.commons.io.FileUtils;

public class Downloader {
    private final static String TAG = "Downloader";

    public Bus mBus;
    private OTADownloadEvent mLastDownloadEvent;

    private File mFileDestination = new File("/data/savant/OTACache");

    /**
     * Shared session state; its file ID picks which events are handled and what pause, resume and
     * hasPartialDownload act on.
     */
    private State mState;
    /**
     * Set while a tick chain is running; start and stop check it so repeated calls never queue a
     * second runnable.
     */
    private boolean mMonitoring;
    private long mEndTime;
    /**
     * Set when the starting event arrives; every tick measures elapsed seconds from it, while the
     * Prev fields hold the previous tick's values for deltas.
     */
    private long mStartTime;
    private float mPrevSecElapsed;
    private float mSecElapsed;
    private float mPrevKBReceived;
    private float mKBReceived;
    /**
     * Tick period in milliseconds.
     */
    private long mCalculateInterval = 5000;
    private Handler mMainHandler;
    /**
     * Ticks left without new data before the transfer counts as stalled; download, resume and each
     * downloading event restore it to 5.
     */
    private int mFailCount = 5;
    /**
     * 0 on start, the event's progress while downloading, 1 on finish, and back to 0 after the
     * finished event is posted.
     */
    private float mDownloadProgress;

    public Downloader(Bus bus, State state) {
        mMainHandler = new Handler(Looper.getMainLooper());
        mBus = bus;
        // Registers in the constructor, so the @Subscribe handler can receive events as soon as
        // the object exists.
        mBus.register(this);
        mState = state;
    }

    /**
     * Assigned after construction by field injection; every request method dereferences it.
     */
    @Inject
    public SavantConnection connection;

    public void fetch() {
        SavantMessages.VersionRequest req = new SavantMessages.VersionRequest();
        req.command = "fetch";
        connection.sendMessage(req);
    }

    public void download() {
        Log.d(TAG, "Starting download. File: "+mState.getFileID());
        // Restores the stall allowance so stalled ticks from an earlier attempt don't count
        // against this one.
        resetFailCount();
        SavantMessages.VersionRequest req = new SavantMessages.VersionRequest();
        req.command = "download";
        connection.sendMessage(req);
    }

    public void pause() {
        String fileID = mState.getFileID();
        Log.d(TAG, "Pausing download. File: "+fileID);
        // With no file ID there is nothing to halt, so nothing happens, and the monitor keeps
        // running.
        if(fileID != null) {
            stopThroughputMonitor();
            SavantMessages.FileTransferHaltRequest req = new SavantMessages.FileTransferHaltRequest();
            req.fileID = fileID;
            // The transfer is moved to a new session before the halt goes out; resume later asks
            // for that session's ID.
            connection.moveTransferToNewSession(fileID);
            connection.sendMessage(req);
        }
    }

    public void resume() {
        String fileID = mState.getFileID();
        Log.d(TAG, "Resuming download. File: "+fileID);
        if(fileID != null) {
            resetFailCount();

            SavantMessages.VersionRequest req = new SavantMessages.VersionRequest();
            req.command = "download";
            // Continues from the partial file's current size, inside the session recorded by
            // pause.
            req.startOffset = connection.getPartialDownloadSize(fileID);
            req.sessionID = connection.getTransferSessionID(fileID);
            connection.sendMessage(req);

            // A fresh download starts ticks on its starting event; a resume starts them here.
            startThroughputMonitor();
        }
    }

    public boolean hasPartialDownload() {
        String fileID = mState.getFileID();
        return fileID != null && connection.hasPartialDownload(fileID);
    }

    public void clearDownloadFile(String fileID) {
        Log.d(TAG, "Remove partial downloaded file: "+fileID);
        if(fileID != null) {
            // A null ID is skipped, so nothing is deleted.
            connection.deletePartialDownload(fileID);
        }
    }

    public float getProgress() {
        return mDownloadProgress;
    }

    @Subscribe
    public void onFileDownloadEvent(FileDownloadEvent event) {
        String fileID = mState.getFileID();
        // Events for other files, and any event while no file ID is set, are ignored.
        if(fileID == null || !TextUtils.equals(fileID, event.id)) {
            return;
        }

        switch (event.type) {
            // downloading
            case 2:
                resetFailCount();
                mDownloadProgress = event.progress;
                // Overwrites rather than adds, and divides by 1000: 250,000 bytes gives 250.0 KB.
                // Ticks take the difference between successive values.
                mKBReceived = event.bytesReceived / 1000f;
                break;
            // finished
            case 3:
                mDownloadProgress = 1;
                // The move runs on an AsyncTask to keep disk work off the main thread;
                // onPostExecute posts the event back on the main thread.
                new AsyncTask<Void, Void, File>() {
                    @Override
                    protected File doInBackground(Void... params) {
                        boolean success = true;
                        File destFile = new File(mFileDestination, event.file.getName());

                        try {
                            // Deletes any earlier copy first, because Commons IO refuses to move
                            // onto an existing file.
                            FileUtils.deleteQuietly(destFile);
                            // The true flag creates the cache directory if it is missing.
                            FileUtils.moveFileToDirectory(event.file, mFileDestination, true);
                        } catch (IOException e) {
                            e.printStackTrace();
                            success = false;
                        }

                        // If the move failed, the event carries the file at its original location.
                        return success ? destFile : event.file;
                    }

                    @Override
                    protected void onPostExecute(File file) {
                        // Average over the whole transfer, using the time from the last tick
                        // rather than the finish time: 5000 KB over 50 s gives 100 kB/s.
                        float downloadRate = mKBReceived / mSecElapsed;
                        postEvent(new OTADownloadEvent(3, event.progress, (int) mSecElapsed, (int) mKBReceived, downloadRate, file));
                        // Clears times, counters and progress after posting, so the next download
                        // starts from zero.
                        resetDownloaderValues();
                    }
                }.execute();

                // Runs straight after execute, before the move finishes, so no tick fires during
                // the move.
                stopThroughputMonitor();

                break;
            // starting
            case 1:
                mDownloadProgress = 0;
                mStartTime = System.currentTimeMillis();
                // Base time for every later elapsed-time calculation.
                mEndTime = mStartTime;

                postEvent(new OTADownloadEvent(1, event.progress, 0, 0, 0));

                startThroughputMonitor();
                break;
            // timed out
            case 4:
                Log.w(TAG, "OTA Download Timed Out, Received " + (int) mKBReceived + " KB, Time Elapsed : " + (int) mSecElapsed + " sec.");
                // A timeout reported by the controller carries the overall average rate, not an
                // instant one.
                postEvent(new OTADownloadEvent(4, event.progress, (int) mSecElapsed, (int) mKBReceived, mKBReceived / mSecElapsed));

                stopThroughputMonitor();

                break;
        }
    }

    private void resetFailCount() {
        mFailCount = 5;
    }

    private void resetDownloaderValues() {
        mEndTime = 0;
        mStartTime = 0;
        mPrevSecElapsed = 0;
        mSecElapsed = 0;
        mPrevKBReceived = 0;
        mKBReceived = 0;
        mDownloadProgress = 0;
    }

    private void startThroughputMonitor() {
        if (!mMonitoring) {
            postThroughputMonitor();
            mMonitoring = true;
        }
    }

    private void postThroughputMonitor() {
        mMainHandler.postDelayed(mCalculateRunnable, mCalculateInterval);
    }

    private void stopThroughputMonitor() {
        if(mMonitoring) {
            mMainHandler.removeCallbacks(mCalculateRunnable);
            mMonitoring = false;
        }
    }

    /**
     * Tick body run on the main looper. Example: a previous tick at 20 s with 1000 KB and this
     * tick at 25 s with 1600 KB gives 600 / 5 = 120 kB/s.
     */
    private Runnable mCalculateRunnable = new Runnable() {
        @Override
        public void run() {
            //Check and report update rate of download in kB/s
            mEndTime = System.currentTimeMillis();
            mSecElapsed = (float) (mEndTime - mStartTime) / 1000f;
            float kBReceivedDelta = mKBReceived - mPrevKBReceived;
            float secElapsedDelta = mSecElapsed - mPrevSecElapsed;

            // A tick with no new data uses up one of the five stalled ticks allowed.
            if (kBReceivedDelta <= 0) mFailCount--;

            boolean failed = mFailCount <= 0; // Protection for dead radio session
            // A zero time delta gives a rate of 0 instead of dividing by zero.
            float downloadRate = secElapsedDelta > 0 ? kBReceivedDelta / secElapsedDelta : 0;

            // The baseline is saved before the branch, so the next tick's deltas work on either
            // path.
            mPrevSecElapsed = mSecElapsed;
            mPrevKBReceived = mKBReceived;

            if (failed) {
                // pause removes the pending runnable and clears mMonitoring, and this path does
                // not reschedule.
                pause();
                Log.w(TAG, "OTA Download Timed Out, Received " + (int) mKBReceived + " KB, Time Elapsed : " + (int) mSecElapsed + " sec.");
                postEvent(new OTADownloadEvent(4, mDownloadProgress, (int) mSecElapsed, (int) mKBReceived, mKBReceived / mSecElapsed));
            } else {
                Log.d(TAG, "Received " + (int) mKBReceived + " KB, Time Elapsed : " + (int) mSecElapsed + " sec., Instant Download Rate : " + String.format("%.2f", downloadRate) + " kB/s");
                postEvent(new OTADownloadEvent(2, mDownloadProgress, (int) mSecElapsed, (int) mKBReceived, downloadRate));
                // Reschedules itself, which keeps the tick chain going.
                postThroughputMonitor();
            }
        }
    };

    private void postEvent(OTADownloadEvent event) {
        // Keeps the most recent event before posting it.
        mLastDownloadEvent = event;
        mBus.post(event);
    }
}
