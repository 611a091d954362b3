package com.selrono.core.cloud.resource;

import android.util.Log;

import com.selrono.Savant;
import com.selrono.control.events.SavantBus;
import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent;
import com.selrono.core.cloud.SavantCloud;
import com.selrono.core.cloud.resource.user.UserRequest;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import org.json.JSONObject;

/**
 * Re-logs in with the stored credentials when a cloud request is rejected, and posts a
 * HomeAuthChallengeEvent when it cannot.
 */
public class AuthorizationRetryHandler {

    private static AuthorizationRetryHandler instance;
    private static final String TAG = "AuthorizationRetryHandler";

    private boolean isRetrying;

    /**
     * Created lazily on the first call. All callers share one instance, and so one isRetrying
     * flag.
     */
    public static AuthorizationRetryHandler getInstance() {
        if (instance == null) {
            instance = new AuthorizationRetryHandler();
        }
        return instance;
    }

    public void trySilentLogin(SavantCloud cloud, SavantUser currentUser) {

        if (isRetrying) {
            // we don't want to flood this so if we are retrying ignore this request
            return;
        }

        if (cloud == null) {
            // can't update token if cloud is not connected
            return;
        }

        if (currentUser == null || currentUser.email == null || currentUser.password == null)  {
            // email and password are required to login
            notifyAccessRequestFailure(2, null);
            return;
        }

        // To avoid NPE during async callbacks, current email/pass combination will be used
        final SavantUser user = new SavantUser(currentUser);
        // Set before the request goes out, so any call made while it is in flight returns early.
        // Both callbacks clear it.
        isRetrying = true;
        onLoginStarted();
        String cloudID = cloud.getClientID();
        new UserRequest().login(
                user.email, user.password, user.type, cloudID, new ResourceRequest.RequestCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        isRetrying = false;
                        onLoginSuccess(response, user);
                    }

                    @Override
                    public void onFailure(int responseCode, String response) {
                        isRetrying = false;
                        onLoginFailed(responseCode, response);
                    }
                });
    }

    private void onLoginStarted() {
        Log.d(TAG, "Silently re-generate user token.");
    }

    /**
     * Parse the returned user JSON object
     *
     * @param response http response that may contain user object
     */
    private void onLoginSuccess(JSONObject response, SavantUser user) {

        SavantUser newUser = new SavantUser(response);
        // The user built from the response is given the snapshot's email and password.
        // trySilentLogin needs both to run again.
        newUser.email = user.email;
        newUser.password = user.password;

        Savant.context.updateCloudUser(newUser);

        Log.d(TAG, "Successfully updated user credentials");
    }

    private void onLoginFailed(int responseCode, String response) {
        Log.e(TAG, "Failed to update user credentials" + " responseCode = " + responseCode + ", response = " + response);
        // Only 110 and 115 post an event. Any other failure code is logged and dropped.
        switch (responseCode) {
            case 110:
                notifyAccessRequestFailure(2, response);
                break;
            case 115:
                // retrying and repeating the login will not work in this case
                notifyAccessRequestFailure(3, response);
                break;
        }
    }

    private void notifyAccessRequestFailure(int reason, String message) {
        // The reason code comes from the caller. The event always carries the current home and the
        // current cloud user.
        SavantHome currentHome = Savant.control.getCurrentHome();
        SavantBus.shared.post(new HomeAuthChallengeEvent(currentHome, 0, true,
                reason, message, Savant.context.getCloudUser()));
    }
}
