/*
 * Result of a file upload: a success flag, the file involved and the options map that came with
 * it.
 */
package com.selrono.control.events.transfer;

import java.io.File;
import java.util.Map;

public class FileUploadEvent {

    public boolean success;
    public File file;
    public Map options;

    public FileUploadEvent(boolean result, File file, Map options) {
        this.success = result;
        this.file = file;
        this.options = options;
    }
}
