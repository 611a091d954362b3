/*
 * Base uncaught-exception handler that logs a crash, stores it as crash.json under the app base
 * directory and then exits the app. On the next run it reports that stored crash once the home is
 * ready. start records whether a crash file exists and, only on its first call, registers a bus
 * observer and installs the handler through the subclass. When a HomeReadyEvent arrives and a
 * crash was found, the file is read into a CrashMessage, reported and deleted. Subclasses decide
 * how to install the handler, report and exit.
 */
package com.selrono.platform.crash;

import android.content.Context;
import android.util.Log;

import com.selrono.control.events.systemstatus.HomeReadyEvent;
import com.selrono.control.paths.SavantPaths;
import com.selrono.control.utility.JSONLoader;
import com.selrono.control.utility.JSONToFile;
import com.selrono.core.connection.SavantMessages;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {
    protected Bus bus;
    protected SavantPaths paths;
    /**
     * Extra key/value pairs written into both the crash log and the saved crash file.
     */
    protected JSONObject properties;
    protected Context context;

    protected ReadyObserver readyObserver;

    /**
     * Guards start so the observer and handler are installed only once.
     */
    boolean started;
    /**
     * True when a crash file from an earlier run was found at start and has not yet been reported.
     */
    boolean hasCrash;

    public CrashHandler(Bus bus, Context context) {
        this.bus = bus;
        this.context = context;

        properties = new JSONObject();
        paths = new SavantPaths(context, true);
        readyObserver = new ReadyObserver();
    }

    public void start() {
        // Re-evaluated on every start call, even when the handler is already started.
        hasCrash = getCrashFile().exists();
        if (!started) {
            bus.register(readyObserver);
            setAsCrashHandler();
            started = true;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        String stacktrace = null;
        String message = null;
        String tid = null;

        // Each stage below sits in its own try block, so a failure while gathering, logging or
        // saving still lets the app reach exitApp.
        try {
            if (thread != null) {
                tid = thread.getName();
            }

            if (exception != null) {
                message = exception.toString();
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                exception.printStackTrace(printWriter);
                stacktrace = writer.toString();
            }
        } catch (Exception e) {
            Log.e("CrashHandler", "Unable to get exception properties. Error: " + e);
        }

        // Empty strings replace missing values so the log and JSON never hold null; for example, a
        // null thread yields an empty thread field.
        if (message == null) message = "";
        if (stacktrace == null) stacktrace = "";
        if (tid == null) tid = "";

        try {
            Log.e("CrashHandler", "=========== Voice Remote App Crash Report ===========");
            Log.e("CrashHandler", "Thread : " + tid);
            Log.e("CrashHandler", "Reason : " + message);
            Log.e("CrashHandler", "----------------- Stacktrace ------------------------");
            Log.e("CrashHandler", stacktrace);

            Log.e("CrashHandler", "----------------- Properties ------------------------");
            for (Iterator iterator = properties.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                Object value = properties.get(key);
                Log.e("CrashHandler", key + ": " + value);
            }
            Log.e("CrashHandler", "=====================================================");
        } catch (Exception e) {
            Log.e("CrashHandler", "Unable to log crash. Error: " + e);
        }

        try {
            saveCrash(tid, message, stacktrace);
        } catch (Exception e) {
            Log.e("CrashHandler", "Unable to save crash. Error: " + e);
        }

        try {
            exitApp();
        } catch (Exception e) {
            Log.e("CrashHandler", "Failed to exit / restart app. Error :" + e);
        }
    }

    /**
     * Deletes any earlier file first, so only the latest crash is kept.
     */
    void saveCrash(String tid, String message, String stacktrace) throws JSONException {
        File crashFile = getCrashFile();
        if (crashFile.exists()) {
            FileUtils.deleteQuietly(crashFile);
        }

        JSONObject json = new JSONObject();
        json.put("thread", tid);
        json.put("error", message);
        json.put("trace", stacktrace);
        json.put("properties", properties);

        JSONToFile.Write(json, crashFile);
    }

    File getCrashFile() {
        return new File(paths.getBaseDir(), "crash.json");
    }

    void deleteCrashFile() {
        FileUtils.deleteQuietly(getCrashFile());
    }

    /**
     * Fields missing from the file read as empty strings through optString. If the file can't be
     * read or parsed, the error is logged and a message with default fields is returned.
     */
    SavantMessages.CrashMessage messageFromCrashFile() {
        SavantMessages.CrashMessage crash = new SavantMessages.CrashMessage();

        try {
            File crashFile = getCrashFile();
            JSONObject crashJSON = JSONLoader.FileToJSONObject(crashFile);

            crash.error = crashJSON.optString("error");
            crash.thread = crashJSON.optString("thread");
            crash.trace = crashJSON.optString("trace");
            JSONObject props = crashJSON.optJSONObject("properties");
            // The map stays unset when the saved properties are absent or empty.
            if (props != null && props.length() > 0) {
                crash.properties = new HashMap<>();
                for (Iterator<String> keys = props.keys(); keys.hasNext();) {
                    String key = keys.next();
                    // Keys whose optString yields null are left out of the map.
                    String value = props.optString(key, null);
                    if (value != null) {
                        crash.properties.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CrashHandler", "Error while parsing crash JSON: " + e);
        }
        return crash;
    }

    protected abstract void setAsCrashHandler();

    protected abstract void reportCrash(SavantMessages.CrashMessage crash);

    public abstract void exitApp();

    class ReadyObserver {
        @Subscribe public void onHomeReady(HomeReadyEvent event) {
            // The flag is cleared and the file deleted after reporting, so a later HomeReadyEvent
            // does not report the same crash again.
            if (hasCrash) {
                reportCrash(messageFromCrashFile());
                hasCrash = false;
                deleteCrashFile();
            }
        }
    }
}
