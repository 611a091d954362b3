/*
 * Writes each message to Logcat at once and builds a record that carries the call time. It then
 * posts delivery to the handler's thread, where the subclass's sendLog decides how to deliver or
 * hold the record. Severity levels run 0 for error, 1 for warning and 2 for info.
 */
package com.selrono.logs;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

public abstract class RemoteLogger {

    Handler mainHandler;

    protected RemoteLogger() {
        mainHandler = new Handler();
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
        printLog(2, tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
        printLog(1, tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
        printLog(0, tag, msg);
    }

    private void printLog(final int level, final String tag, final String msg) {
        // The record is built before posting, so its timestamp is the time of the call, not the
        // time of delivery.
        final RemoteLogRecord logRecord = new RemoteLogRecord(level, tag, msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sendLog(logRecord);
            }
        });
    }

    public abstract void loadPendingMessages(Context context);

    public abstract void sendLog(RemoteLogRecord record);
}
