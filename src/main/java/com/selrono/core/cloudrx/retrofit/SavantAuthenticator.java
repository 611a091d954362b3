/*
 * Answers an authentication challenge by logging in again with the cloud user in storage, saving
 * the returned user, and retrying the failed request with rebuilt headers. Returning null tells
 * OkHttp to stop and hand the failed response to the caller.
 */
package com.selrono.core.cloudrx.retrofit;

import android.text.TextUtils;

import com.selrono.Savant;
import com.selrono.core.cloud.SavantCloud;
import com.selrono.core.cloudrx.SavantServiceFactory;
import com.selrono.core.cloudrx.services.UserService;
import com.selrono.core.data.user.SavantUser;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class SavantAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        SavantUser cloudUser = Savant.context.getCloudUserFromStorage();

        // Without stored credentials there is nothing to log in with
        if (cloudUser == null || TextUtils.isEmpty(cloudUser.email) || TextUtils.isEmpty(cloudUser.password)) {
            return null;
        }

        SavantCloud cloud = Savant.control.getCloud();
        SavantUser user;
        try {
            // blockingFirst(null) waits on this thread for the login result and gives null if the
            // stream completes empty; any thrown error also ends the retry.
            user = UserService.get().login(new UserService.LoginBody(cloudUser.email, cloudUser.password, cloudUser.type, cloud.getClientID())).blockingFirst(null);
            if (user == null) return null;
        } catch (Exception e) {
            return null;
        }

        // The credentials are copied onto the returned user before it is stored, so the next
        // challenge can read them again.
        user.email = cloudUser.email;
        user.password = cloudUser.password;
        Savant.context.updateCloudUser(user);

        // Headers are rebuilt after updateCloudUser so that they reflect the new login; a URL
        // containing api/ counts as cloud, and any other URL counts as local.
        Headers headers = response.request().url().toString().contains("api/") ? SavantServiceFactory.getCloudHeaders() : SavantServiceFactory.getLocalHeaders();
        return response.request().newBuilder()
                .headers(headers)
                .build();
    }
}
