// Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), written
// from the app's calls. No registry here serves it and there is no crash-report backend: log lines,
// custom keys and the user id are kept in memory (the last 64 KB of log, as a crash report would
// carry) and recorded exceptions go to logcat with the current keys.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final int MAX_LOG_CHARS = 64 * 1024;
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Deque<String> logLines = new ArrayDeque<>();
    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private int logChars;
    private String userId = "";

    private FirebaseCrashlytics() {}

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String message) {
        if (message == null) return;
        logLines.addLast(message);
        logChars += message.length();
        while (logChars > MAX_LOG_CHARS && logLines.size() > 1) {
            logChars -= logLines.removeFirst().length();
        }
    }

    public synchronized void recordException(Throwable throwable) {
        if (throwable == null) return;
        Log.w(TAG, "Non-fatal exception (user " + userId + ", keys " + customKeys + ")", throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        if (key != null) customKeys.put(key, value == null ? "" : value);
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }
}
