/*
 * Describes one file transfer update: type, id, total size, bytes received, progress, an options
 * map, the target file and an optional error message.
 */
package com.selrono.control.events.transfer;

import java.io.File;
import java.util.Map;

public class FileDownloadEvent {
    public int type;
    public long fileSize;
    public long bytesReceived;
    public float progress;
    public Map options;
    public File file;
    public String id;
    public String error;

    public FileDownloadEvent(int type, String id, long size, long bytes, Map options, int state, float progress, File file) {
        // Shorter form that delegates with a null error.
        this(type, id, size, bytes, options, state, progress, file, null);
    }

    /**
     * size lands in fileSize and bytes in bytesReceived.
     */
    public FileDownloadEvent(int type, String id, long size, long bytes, Map options, int state, float progress, File file, String error) {
        this.type = type;
        this.id = id;
        this.fileSize = size;
        this.bytesReceived = bytes;
        this.options = options;
        this.progress = progress;
        this.file = file;
        this.error = error;
    }
}
