/*
 * Writes the build commit, branch, app version, host version, device id, a user id and the current
 * home to the debug log, then calls the shared control object's uploadLogs. The cloud user's id is
 * logged when a cloud connection exists; otherwise the local user's id is logged.
 */
package com.selrono.controlapp.diagnostics;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.controlapp.application.AppUtils;

public class LogSender {

    public static void sendLogs(Context context) {
        Log.d("Git", "Git commit: " + AppUtils.getAppGitHash());
        Log.d("Git", "Git branch: " + AppUtils.getAppGitBranch());
        Log.d("App", "App version: " + AppUtils.getAppVersion());
        Log.d("Host", "Host version: " + AppUtils.getHostVersion(context));
        Log.d("User", "Device Id: " + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // A missing user on either path logs the text "null" instead of throwing.
        if (Savant.control.hasCloudConnection()) {
            Log.d("User", "Cloud User id: " + (Savant.control.getCloud().getUser() != null ? Savant.control.getCloud().getUser().id : null));
        } else {
            Log.d("User", "Local User id: " + (Savant.control.getCurrentUser() != null ? Savant.control.getCurrentUser().id : null));
        }
        Log.d("System", "System Name: " + Savant.control.getCurrentHome());
        Savant.control.uploadLogs("V", null);
    }
}
