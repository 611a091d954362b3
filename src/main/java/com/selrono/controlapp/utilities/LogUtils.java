/*
 * Dumps the device logcat buffer, optionally narrowed by tag and priority, into a fresh text file
 * under the app cache "logs" directory, and can start a service to upload a log file. getLogsText
 * starts the logcat process, clears the logs directory, then copies the process output line by
 * line into a timestamped file. Any exception is held in e, which skips the remaining copy steps
 * and makes the method return null. The upload method passes the user and the file path to the
 * service through Intent extras.
 */
package com.selrono.controlapp.utilities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrono.controlapp.diagnostics.LogUploadService;
import com.selrono.core.data.user.SavantUser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.FileUtils;

public final class LogUtils {

    public static final String EXTRA_LOG_PATH = "log_path";
    public static final String TAG = "LogUtils";

    public static File getLogsText(String filter, String tag, Context context) {
        Process process = null;
        Exception e = null;

        try {
            // Empty strings are treated the same as absent arguments.
            if (filter != null && filter.length() == 0) {
                filter = null;
            }

            if (tag != null && tag.length() == 0) {
                tag = null;
            }

            // -d makes logcat dump the current buffer and exit, so the read loop below reaches end
            // of stream.
            String logcatCmd = "logcat -d -v time";

            if (filter != null && tag != null) {
                // Logcat filter spec "tag:priority *:S" shows only that tag and silences the rest;
                // tag "Net" with filter "E" gives "logcat -d -v time Net:E *:S".
                logcatCmd = logcatCmd +  " " + tag + ":" + filter + " *:S";
            } else if (filter != null) {
                // With only a priority, every tag is shown at that level or above.
                logcatCmd = logcatCmd +  " *:" + filter;
            } else if (tag != null) {
                // With only a tag, all priorities of that tag are shown.
                logcatCmd = logcatCmd +  " " + tag + ":V *:S";
            }
            process = Runtime.getRuntime().exec(logcatCmd);

        } catch (IOException e1) {
            e = e1;
        }

        String filename;
        File internalStorage = new File(context.getCacheDir(), "/logs");

        if (!internalStorage.exists()) {
            internalStorage.mkdir();
        } else {
            try {
                // Deleting the whole directory removes earlier log files, so only the file written
                // by this call remains.
                FileUtils.deleteDirectory(internalStorage);
                internalStorage.mkdir();
            } catch (IOException e1) {
                e = e1;
            }
        }

        filename = "logs" + System.currentTimeMillis() + ".txt";
        File file = new File(internalStorage, filename);
        Log.d("PATH", file.getPath());


        if (e == null) {
            BufferedWriter writer = null;
            try {
                if(file.exists()) {
                    file.delete();
                    file.createNewFile();
                }
                // If writer creation fails, e is set and the copy step is skipped.
                writer = new BufferedWriter(new FileWriter(file, true));
            } catch (Exception e1) {
                e = e1;
            }

            if (e == null) {
                BufferedReader reader = null;
                try {
                    // The process is non-null here because e is still null, which means exec
                    // succeeded.
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        writer.append(line + "\n");
                    }
                    writer.flush();
                } catch (Exception e1) {
                    e = e1;
                } finally {
                    if (reader != null) {
                        try { reader.close(); } catch (Exception ignored) {}
                    }
                }
            }

            if (writer != null) {
                try { writer.close(); } catch (Exception ignored) {}
            }
        }

        // The process is destroyed whether or not the copy succeeded.
        if (process != null) {
            process.destroy();
        }

        if (e != null) {
            Log.e(TAG, "Failed to compress log output. Error: " + e.getLocalizedMessage());
        } else if (file.exists()){
            return file;
        }
        return null;
    }

    /**
     * Upload the user's logs to the cloud to be used for diagnostics.
     */
    public static void uploadLogsToCloud(final Context context, final SavantUser user, final String fileName) {
        // The service reads the user under "extra_user" and the path under EXTRA_LOG_PATH.
        final Intent intent = new Intent(context, LogUploadService.class);
        intent.putExtra("extra_user", user);
        intent.putExtra(EXTRA_LOG_PATH, fileName);

        context.startService(intent);
    }
}
