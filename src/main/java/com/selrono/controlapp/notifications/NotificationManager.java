/*
 * Registers the device for push notifications by chaining asynchronous steps. setup loads the
 * saved token, client ID and REST URL. checkNotificationId fetches the Firebase Messaging token.
 * checkClientID obtains a client ID from the cloud when none is saved for the current REST URL.
 * associateIDs binds the token and client ID in the cloud. mIsSettingUp blocks a second chain
 * until the running one ends in success or failure, while mBindComplete records a finished binding
 * and is reset when the token or REST URL changes.
 */
package com.selrono.controlapp.notifications;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.analytics.AppAnalytics;
import com.selrono.core.cloud.SavantCloud;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.cloud.resource.notification.NotificationRequest;
import com.selrono.core.cloud.resource.user.UserRequest;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.settings.SettingsManager;

import org.json.JSONObject;

public class NotificationManager {

    private static final String TAG = NotificationManager.class.getSimpleName();

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * getInstance creates this on its first call, without any locking.
     */
    private static NotificationManager sharedNotifications;

    /**
     * While true, setup returns at once. It is cleared at every end of the chain, whether success
     * or failure.
     */
    private boolean mIsSettingUp;
    /**
     * Held only in memory, so it starts false on each process start and the bind request is
     * repeated once both IDs are known.
     */
    private boolean mBindComplete;

    private String mNotificationID;
    private String mClientID;

    public static NotificationManager getInstance() {
        if (sharedNotifications == null) {
            sharedNotifications = new NotificationManager();
        }

        return sharedNotifications;
    }

    private NotificationManager() {
        // Empty constructor
    }

    public void setup() {

        if (mIsSettingUp) return;

        mIsSettingUp = true;

        // Saved default values
        final SettingsManager.LocalSettings appSettings = Savant.settings.getAppSettings();
        final SavantCloud cloud = Savant.control.getCloud();

        String baseRestURLString = cloud.getBaseRestURLString();

        // check for notification id
        mNotificationID = appSettings.getString("notification-id");
        mClientID = appSettings.getString("client-id");

        String notificationRestUrl = appSettings.getString("cloud-rest-url");

        // A current REST URL that differs from the saved one invalidates the saved client ID,
        // including when no URL was saved. checkClientID then requests a new client ID.
        if (!TextUtils.equals(baseRestURLString, notificationRestUrl)) {
            mClientID = null;
            mBindComplete = false;
        }

        // assign client id
        if (mClientID != null)
            cloud.setClientID(mClientID);

        // retrieve current and latest notification ID
        checkNotificationId();
    }

    private void checkNotificationId() {

        // The token arrives asynchronously. A changed token resets the bind state in memory and in
        // settings, and checkClientID runs after every successful fetch.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {

                String entry = task.getResult();
                if (!TextUtils.equals(entry, mNotificationID)) {

                    mBindComplete = false;
                    mNotificationID = entry;

                    Savant.settings.getAppSettings().put("notification-bind-complete", 0);
                    Savant.settings.getAppSettings().put("notification-id", entry);
                    AppAnalytics.log(Log.DEBUG, TAG, "New notification id obtained: " + entry);
                }

                // Re-check possible client ID
                checkClientID();
            } else {

                // On failure the chain ends here, so setup can be called again.
                mIsSettingUp = false;
                Log.e(TAG, "Failed to retrieve Firebase notification id: " + task.getException());
            }
        });
    }

    private void checkClientID() {
        // Grab reference to application level shared preferences
        final SettingsManager.AppSettings settings = Savant.settings.getAppSettings();
        String notificationRestUrl = settings.getString("cloud-rest-url");

        // Current cloud REST URL
        final SavantCloud cloud = Savant.control.getCloud();
        String baseRestURLString = cloud.getBaseRestURLString();

        // Keep the existing client ID while the REST URL is unchanged
        if (mClientID != null && TextUtils.equals(baseRestURLString, notificationRestUrl)) {
            associateIDs();
        }

        // If there is no client ID or the REST URL changed request a new one
        else {
            String deviceClass = Integer.toString(192);

            NotificationRequest request = new NotificationRequest();
            // The check-in response becomes the client ID. It is given to the cloud and saved
            // together with the URL it belongs to, so a later setup keeps it.
            request.clientCheckIn(mNotificationID, "cedia", deviceClass, new ResourceRequest.RequestStringCallback() {
                @Override
                public void onSuccess(String response) {
                    mClientID = response;
                    cloud.setClientID(mClientID);
                    AppAnalytics.log(Log.DEBUG, TAG, "New client ID obtained: " + mClientID);

                    settings.put("client-id", mClientID);
                    settings.put("cloud-rest-url", cloud.getBaseRestURLString());

                    associateIDs();
                }

                @Override
                public void onFailure(int responseCode, String response) {
                    Log.e(TAG, "checkClientID failed responseCode=" + responseCode + ", response=" + response);
                    // The chain ends without a binding, and a later setup retries from the token
                    // fetch.
                    mIsSettingUp = false;
                }
            });
        }
    }

    /**
     * Returns true when Play Services is available. Otherwise it shows the resolution dialog if
     * the user can fix the error, or a toast if not, and then still runs checkClientID before
     * returning false.
     */
    public boolean checkPlayServicesAvailable(Activity activity) {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);

        if (result != ConnectionResult.SUCCESS) {

            if (GoogleApiAvailability.getInstance().isUserResolvableError(result)) {
                GoogleApiAvailability.getInstance().getErrorDialog(activity,
                        result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                AppAnalytics.log(Log.WARN, TAG, "Google Play Services must be installed. This device is not supported.");
                Toast.makeText(activity, activity.getResources().getString(R.string.play_services_error_services_missing), Toast.LENGTH_SHORT).show();
            }

            checkClientID();
            return false;
        }

        return true;
    }

    private void associateIDs() {
        // Skips the request and ends the chain when either ID is missing or the binding has
        // already completed in this process.
        if (mClientID == null || mNotificationID == null || mBindComplete) {
            mIsSettingUp = false;
            return;
        }

        final SavantCloud cloud = Savant.control.getCloud();
        String deviceClass = Integer.toString(192);

        NotificationRequest request = new NotificationRequest();
        // Sends the cloud's current client ID, which setup or checkClientID set from mClientID.
        request.updatedNotificationID(mNotificationID, cloud.getClientID(), deviceClass, new ResourceRequest.RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // If we have a user, log in again so the cloud user is tied to the current client ID
                final SavantUser user = cloud.getUser();
                // The re-login needs a stored email and password. Its result replaces the cloud
                // user while keeping those credentials, and a failed login is ignored.
                if (user != null && user.email != null && user.password != null) {
                    UserRequest userRequest = new UserRequest();
                    userRequest.login(user.email, user.password, user.type, mClientID, new ResourceRequest.RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            SavantUser savantUser = new SavantUser(response);
                            savantUser.email = user.email;
                            savantUser.password = user.password;
                            Savant.context.updateCloudUser(savantUser);
                        }

                        @Override
                        public void onFailure(int responseCode, String response) {
                        }
                    });
                }

                // The binding is marked complete without waiting for the re-login to finish.
                mBindComplete = true;

                AppAnalytics.log(Log.DEBUG, TAG, "Savant Client Id: " + mClientID);
                AppAnalytics.log(Log.DEBUG, TAG, "Firebase Notification Id: " + mNotificationID);
                AppAnalytics.log(Log.DEBUG, TAG, "Notification and client id binding complete");

                mIsSettingUp = false;

            }

            @Override
            public void onFailure(int responseCode, String response) {
                Log.e(TAG, "updatedNotificationID failed responseCode=" + responseCode + ", response=" + response);
                mIsSettingUp = false;

            }
        });
    }

    /**
     * True only after a successful bind in this process.
     */
    public boolean isBindComplete() {
        return mBindComplete;
    }
}
