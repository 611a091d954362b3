/*
 * Writes each event's string form to the Android info log under the Breadcrumb tag; flush does
 * nothing.
 */
package com.selrono.analytics;

import android.util.Log;

public class AnalyticLogger implements AnalyticRecorder {
    @Override
    public void recordEvent(AnalyticEvent event) {
        Log.i("Breadcrumb", event.toString());
    }

    @Override
    public void flush() {

    }
}
