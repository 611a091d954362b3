/*
 * Reports download progress with a type code, a progress value and, through the longer
 * constructor, the finished file; only these three values are stored.
 */
package com.selrono.platform.ota.events;

import java.io.File;

public class OTADownloadEvent {

    public int type;
    public float progress;
    public File file;

    public OTADownloadEvent(int type, float percentage, int elapsed, int kBReceived, float rate) {
        this.type = type;
        this.progress = percentage;
    }

    public OTADownloadEvent(int type, float percentage, int elapsed, int kBReceived, float rate, File file) {
        this(type, percentage, elapsed, kBReceived, rate);
        this.file = file;
    }
}
