package com.selrono.control.utility;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SyncFailedException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class SavantFileUtils {
    public static final String TAG = "SavantFileUtils";

    /**
     * Writes string to file.
     * Creates directory/ies for new file if necessary.
     * Destination file will be overwritten if it exists.
     * <p/>
     * File is synced to disk as part of this call.
     * <p/>
     * Calling this method is equivalent to
     * {@link #writeBytesToFile(File, byte[])}
     *
     * @param dest    Destination file to write to.
     * @param content The string to be written to the dest file.
     */
    public static void writeStringToFile(File dest, String content) {
        if (content == null) {
            return;
        }
        // A null content writes nothing. The bytes use the platform default charset, which is
        // UTF-8 on Android.
        writeBytesToFile(dest, content.getBytes());
    }

    /**
     * Writes bytes to file.
     * Creates directory/ies for new file if necessary.
     * Destination file will be overwritten if it exists.
     * <p/>
     * File is synced to disk as part of this call.
     * <p/>
     *
     * @param dest Destination file to write to.
     * @param data The byte[] to be written to the dest file.
     */
    public static void writeBytesToFile(File dest, byte[] data) {
        if (dest == null || data == null) {
            return;
        }

        FileOutputStream out = null;

        try {
            // Creates missing parent directories and truncates an existing file. A directory or
            // unwritable dest fails with IOException.
            out = FileUtils.openOutputStream(dest);
            out.write(data);
            out.flush();
            // Forces the data to storage before returning. All failures are only logged, so
            // callers cannot tell whether the write happened.
            out.getFD().sync();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File: " + dest.toString() + " not found");
        } catch (SyncFailedException e) {
            Log.e(TAG, "File: " + dest.toString() + " failed to sync");
        } catch (IOException e) {
            Log.e(TAG, "Error writing to file: " + dest.toString() + ", reason : " + e.toString());
        } finally {
            // Also handles a null out when the open failed.
            IOUtils.closeQuietly(out);
        }
    }
}
