// Stand-in for the WebRTC Android library (org.webrtc.Logging), written from the app's calls: the
// level from which the stand-in's own messages go to logcat.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Severity minimum = Severity.LS_INFO;

    public static void enableLogToDebugOutput(Severity severity) {
        minimum = severity;
    }

    static void log(Severity severity, String tag, String message) {
        if (severity == Severity.LS_NONE || severity.ordinal() < minimum.ordinal()) return;
        switch (severity) {
            case LS_ERROR: Log.e(tag, message); break;
            case LS_WARNING: Log.w(tag, message); break;
            case LS_INFO: Log.i(tag, message); break;
            default: Log.d(tag, message);
        }
    }
}
