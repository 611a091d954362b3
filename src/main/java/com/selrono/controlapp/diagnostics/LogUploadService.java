/*
 * Uploads a log file to cloud storage in three steps. onHandleIntent reads the user, the auxiliary
 * data and an optional file path from the intent, checks the user id and the cloud client id, and
 * picks or builds the log file. requestStorageUrl asks the cloud for an upload id and URL.
 * uploadLogs then sends the file with HTTP PUT on a single-thread executor and reports success
 * back to the cloud. Each failure logs an error, shows an upload-failed toast and stops the chain,
 * so later steps run only after earlier ones succeed.
 */
package com.selrono.controlapp.diagnostics;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.LogUtils;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.core.DiagnosticsRequest;
import com.selrono.core.data.user.SavantUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class LogUploadService extends IntentService {

    /**
     * Intent extra key for a free-form string that is passed unchanged to the upload URL request.
     */
    public static final String CLIENT_AUX_DATA = "client_aux_data";
    private static final String TAG = LogUploadService.class.getSimpleName();
    /**
     * The blocking upload runs here, one at a time, instead of on the thread that delivers the
     * cloud response.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public LogUploadService(String name) {
        super(name);
    }

    /**
     * Android creates services through the no-argument constructor, which supplies the worker
     * thread name.
     */
    public LogUploadService() {
        this("LogUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // With no cloud object the id stays null, and the empty check below rejects the request.
        String clientId = null;
        if (Savant.control.getCloud() != null) {
            clientId = Savant.control.getCloud().getClientID();
        }

        // The same timestamp goes to both the URL request and the success notice, so the two calls
        // name the same upload.
        long timestamp = System.currentTimeMillis();
        SavantUser user = intent.getParcelableExtra("extra_user");
        String aux = intent.getStringExtra(CLIENT_AUX_DATA);
        String logPath = intent.getStringExtra("log_path");
        // A missing user or empty id stops the request before any file or network work.
        if (user == null || TextUtils.isEmpty(user.id)) {
            Log.e(TAG, "Request error, userId are required in order to upload logs!");
            Toast.makeText(getApplicationContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
            return;
        }
        String userId = user.id;

        if (TextUtils.isEmpty(clientId)) {
            Log.e(TAG, "Request error, client id is required in order to upload logs!");
            Toast.makeText(getApplicationContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
            return;
        }

        File tempLogFile = null;
        // With no "log_path" extra, the log text is collected into a new file; otherwise the given
        // path is used as it is. The existence check below covers both cases.
        if (TextUtils.isEmpty(logPath)) {
            tempLogFile = LogUtils.getLogsText(null, null, getApplicationContext());
        } else {
            tempLogFile = new File(logPath);
        }
        if (tempLogFile == null || !tempLogFile.exists()) {
            Log.e(TAG, "Request error, log file does not exist!");
            Toast.makeText(getApplicationContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
            return;
        }
        Pair<Object, File> pair = new Pair<>(Savant.context.getCloudUserFromStorage(), tempLogFile);
        requestStorageUrl(userId, clientId, aux, timestamp, pair.second);
    }

    /**
     * Asks the cloud for a storage location; the answer comes back later through the callback, and
     * the file is not read until then.
     */
    private void requestStorageUrl(final String userId, String clientId, String aux, final long timestamp, final File logFile) {
        new DiagnosticsRequest().getLogUploadURL(userId, clientId, aux, timestamp, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject responseObject) {
                // optString returns an empty string for absent keys, so the emptiness check in
                // run() also catches a response without these fields.
                final String id = responseObject.optString("id");
                final String url = responseObject.optString("url");
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // kick off the upload
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
                            // Runs on the executor thread, so the network I/O in uploadLogs stays
                            // off the callback's thread.
                            uploadLogs(userId, logFile, id, timestamp, url);
                        } else {
                            Log.e(TAG, "Request error, cloud response is missing id or url!");
                            showToast(R.string.upload_failed);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorCode) {
                Log.e(TAG, "Failed to get storage URL from cloud");
                Toast.makeText(getApplicationContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the file's bytes as the PUT body to the storage URL. Only a 2xx response leads to the
     * cloud notice, which carries the storage id and the original timestamp. This method blocks
     * and runs on the executor thread.
     */
    private void uploadLogs(String userId, File logFile, String id, long timestamp, String url) {
        HttpURLConnection httpUrlConnection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            URL uploadURL = new URL(url);
            httpUrlConnection = (HttpURLConnection) uploadURL.openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestMethod("PUT");
            httpUrlConnection.setRequestProperty("Content-Type", "");

            out = httpUrlConnection.getOutputStream();
            in = new FileInputStream(logFile);
            // Copies in 4096-byte chunks until read returns -1. For example, a 10000-byte file is
            // written as 4096, 4096 and 1808 bytes.
            byte[] buf = new byte[4096];
            int count = 0;
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
            out.flush();
            // Reading the response code finishes the request. Any code from 200 to 299 counts as
            // accepted: 204 passes, while 403 or 500 stops here.
            int responseCode = httpUrlConnection.getResponseCode();
            Log.d(TAG, "uploading logs response code " + responseCode);
            if (responseCode < 200 || responseCode >= 300) {
                Log.e(TAG, "Storage rejected the log upload");
                showToast(R.string.upload_failed);
                return;
            }

            // The cloud is told about the upload only after storage has accepted the bytes. This
            // callback's result decides which toast the user finally sees.
            new DiagnosticsRequest().notifyCloudUploadSuccessful(userId, id, timestamp, new ResourceRequest.RequestCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    Log.d(TAG, "Successfully notify cloud that we uploaded the logs");
                    Toast.makeText(getApplicationContext(), R.string.upload_successful, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, String errorCode) {
                    Log.e(TAG, "Failed to notify cloud that we uploaded the logs");
                    Toast.makeText(getApplicationContext(), R.string.upload_failed, Toast.LENGTH_LONG).show();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception uploading file to storage:", e);
            showToast(R.string.upload_failed);
        } finally {
            // Runs on every exit, including the early return on a rejected status, so both streams
            // are closed and the connection is released.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

    /**
     * Toasts need a thread with a Looper, and executor threads have none, so the toast is posted
     * to the main thread.
     */
    private void showToast(final int resId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_LONG).show();
            }
        });
    }
}
