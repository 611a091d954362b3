package com.selrono.controlapp.entry;

import android.util.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

// Forwards PJSUA2 log output to logcat.
class Pjsua2LogWriter extends LogWriter {
    @Override
    public void write(LogEntry entry) {

        // Called from native code, so nothing thrown here may escape back.
        try {

            final String message = entry.getMsg();

            Log.d("PJSUA2", message);
        } catch (Throwable ignored) {
            // Logging failures must not affect the app.
        }
    }
}
