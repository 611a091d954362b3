/*
 * Contract each analytics sink implements: take one event per call and flush anything buffered.
 */
package com.selrono.analytics;

public interface AnalyticRecorder {
    void recordEvent(AnalyticEvent event);
    void flush();
}
