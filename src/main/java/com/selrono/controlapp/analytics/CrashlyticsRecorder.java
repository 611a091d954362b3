/*
 * Sends crash-property writes from CrashPropertyRecorder to Crashlytics custom keys through
 * AppAnalytics.
 */
package com.selrono.controlapp.analytics;

import com.selrono.analytics.CrashPropertyRecorder;

public class CrashlyticsRecorder extends CrashPropertyRecorder {

    @Override
    protected void setProperty(String key, String value) {
        AppAnalytics.setCrashProperty(key, value);
    }
}
