/*
 * Uploads a user's profile picture in the background. onHandleIntent validates the user id and
 * image path extras, compresses the image and asks the cloud for a storage URL. The file is then
 * sent there with an HTTP PUT on a shared single-thread executor. After a 2xx response the service
 * reloads the user. Only when that user is the signed-in cloud user does it store the new picture
 * URL, delete the local file, prefetch the image with Picasso and post an ImageUpdateEvent on the
 * main thread. The service is registered on Savant.bus from onCreate to onDestroy.
 */
package com.selrono.controlapp.imagepicking;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.events.user.ImageUpdateEvent;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.user.UserRequest;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.images.ImageCompressUtils;
import com.squareup.picasso.Picasso;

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

public class ImageUploadService extends IntentService {

    private static final String TAG = ImageUploadService.class.getSimpleName();

    /**
     * Size limit passed to compression before upload.
     */
    private static final int MAX_WIDTH = 512;

    /**
     * Static, so uploads from every instance of the service run one at a time in submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Main-thread handler used to post bus events.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageUploadService() {
        this("ImageUploadService");
    }

    public ImageUploadService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Savant.bus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Savant.bus.unregister(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String userId = intent.getStringExtra("extra_user_id");
        final String imagePath = intent.getStringExtra("extra_user_image_path");
        
        // Both extras are required; an empty or missing one ends the request after logging, as
        // does a path to a file that does not exist.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(imagePath)) {
            Log.e(TAG, "Request error, userId and imagePath are required in order to upload the picture!");
            return;
        }

        final File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            Log.e(TAG, "Request error, imageFile doesn't exist!");
            return;
        }

        // Runs on the IntentService worker thread; the upload continues inside the compression and
        // request callbacks.
        ImageCompressUtils.CompressImageFile(imageFile, MAX_WIDTH, Bitmap.CompressFormat.JPEG, new ImageCompressUtils.CompressCallback() {
            @Override
            public void onCompressFinished(File compressedFile) {
                requestStorageUrl(userId, compressedFile);
            }
        });
    }

    private void requestStorageUrl(final String userId, final File imageFile) {
        new UserRequest().getProfilePictureStorageUrl(userId, new ResourceRequest.RequestStringCallback() {
            @Override
            public void onSuccess(String storageUrl) {
                Log.d(TAG, "Request onSuccess");
                
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The file is checked again when the task runs, since time has passed
                        // since the URL request.
                        if (imageFile.exists()) {
                            uploadPicture(userId, imageFile, storageUrl);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                Log.e(TAG, "Request onFailure");
            }
        });
    }

    private void uploadPicture(final String userId, final File imageFile, String uploadUrl) {
        HttpURLConnection urlConnection = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            urlConnection = (HttpURLConnection) new URL(uploadUrl).openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("PUT");
            urlConnection.setRequestProperty("Content-Type", "");

            out = urlConnection.getOutputStream();
            in = new FileInputStream(imageFile);
            // Streams the file into the request body in 4 KB chunks.
            int bSize = 4096;
            int count = 0;
            byte[] buffer = new byte[bSize];
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }

            out.flush();

            // getResponseCode completes the request. The user refresh below runs only for a
            // successful status.
            int responseCode = urlConnection.getResponseCode();
            Log.d(TAG, "uploadPicture response code " + responseCode);
            // Example: a 403 logs and returns, while a 200 or 204 goes on to refresh the user.
            if (responseCode < 200 || responseCode >= 300) {
                Log.e(TAG, "uploadPicture failed with response code " + responseCode);
                return;
            }

            new UserRequest().getUser(userId, new ResourceRequest.RequestCallback() {

                @Override
                public void onSuccess(final JSONObject response) {
                    Log.w(TAG, "getUser onSuccess");
                    // The signed-in user is read when the response arrives; the background task
                    // then skips the update unless the ids match, ignoring case.
                    final SavantUser cloudUser = Savant.context.getCloudUser();
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            final SavantUser user = new SavantUser(response);
                            if (cloudUser == null || !userId.equalsIgnoreCase(cloudUser.id))
                                return;

                            Savant.context.updateCloudUserProfilePicture(user.profilePicUrl);
                            imageFile.delete();
                            Picasso.get().load(user.profilePicUrl).fetch();
                            // Posted through the main-thread handler so bus subscribers receive
                            // the event on the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Savant.bus.post(new ImageUpdateEvent(userId, user.profilePicUrl));
                                }
                            });
                           
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, String errorMessage) {
                    Log.w(TAG, "getUser onFailure");
                }
            });
        }catch (Exception e) {
            Log.e(TAG, "Exception uploading file to storage:", e);
        } finally {
            // Streams and the connection are released in every case, including right after the
            // getUser request has been issued.
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
