package com.selrono.core.cloud.resource.user;

import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.user.SavantUser;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Every call here uses baseUrl(false) with a trailing "/" and enqueues before returning the Call.
 * login, postResendVerifyEmail and requestPasswordReset build their client with getHeaders(false),
 * and all other calls use getHeaders(). Keep the matching variant when adding or copying a method.
 */
public class UserRequest extends ResourceRequest {

    // User Operations

    /**
     * Retrieve a temporary storage URL to upload a user profile picture.
     *
     * @param userId The user's id
     * @param callback the results callback
     * @return Retrofit Call instance
     */
    public Call getProfilePictureStorageUrl(String userId, final RequestStringCallback callback) {
        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        // The endpoint is a PUT despite the method name. The result is delivered as a string
        // through RequestStringCallback.
        Call<ResponseBody> call = api.getProfilePictureStorageUrl(userId);
        callEnqueue(call, callback);
        return call;
    }

    /**
     *  Retrieve a user's basic info.
     *
     *  Example:
     *  {
     *  "profilePic": "https://firebasestorage.googleapis.com/....",
     *  "firstName": "John",
     *  "homes": {
     *    ...
     *  },
     *  "pnActive": true,
     *  "tsAndCsAccepted": true,
     *  "currentAppleEcoSystems": [
     *    "AE_120"
     *  ],
     *  "emailVerified": true,
     *  "lastName": "Doe"
     *  }
     *
     * @param userId The user's id
     * @return Retrofit Call instance
     */
    public Call getUser(String userId, final RequestCallback callback) {
        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.getUser(userId);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Retrieves the status of email verification
     * @param userId - the userId
     * @param callback - request callbacks
     * @return Retrofit Call instance
     */
    public Call getVerifyEmail(String userId, final RequestBooleanCallback callback) {
        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.getVerifyEmail(userId);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Resends the verification email for the provided email address
     * @param email - the email address
     * @param callback - the callbacks for results
     * @return Retrofit Call instance
     */
    public Call postResendVerifyEmail(String email, final RequestCallback callback) {
        String baseUrl = baseUrl(false) + "/";
        // The email is sent in the query string, not a body, and Retrofit percent-encodes it.
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders(false));
        Call<ResponseBody> call = api.postResendVerifyEmail(email);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Updates the users remote pin
     * @param userId - the userId
     * @param remotePinCode - the new remote pin code
     * @param callback - the results callbacks
     * @return Retrofit Call instance
     */
    public Call updateRemotePinCode(String userId, String remotePinCode, final RequestCallback callback) {
        // The body key is "pinCode", the same key verifyPinCode sends.
        Map<String, Object> body = new HashMap<>();
        body.put("pinCode", remotePinCode);

        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.updateRemotePinCode(userId, body);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Verify a user's remote pin code
     * @param userId The user id
     * @param remotePinCode The remote pin code
     * @param callback result callback
     * @return Retrofit Call instance
     */
    public Call verifyPinCode(String userId, String remotePinCode, final RequestCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("pinCode", remotePinCode);

        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.verifyRemotePinCode(userId, body);
        callEnqueue(call, callback);
        return call;
    }

    // Authentication

    /**
     * Authenticate an existing user.
     *
     * @param email The user's email
     * @param password The user's password
     * @param callback result callback
     * @return Retrofit Call instance
     */
    public Call login(String email, String password, int type, String clientId, final RequestCallback callback) {
        // type is sent as a JSON number. A null clientId leaves the key out entirely, but an empty
        // string is still sent.
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", password);
        body.put("type", type);
        if (clientId != null) body.put("clientId", clientId);

        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders(false));
        Call<ResponseBody> call = api.login(body);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Create a new user account
     *
     *  Example:
     *  {
     *    "firstName": "John",
     *    "lastName": "Doe",
     *    "password": "test",
     *    "tsAndCsAccepted": true
     *  }
     *
     *
     * @param email The user's email
     * @param firstName The user's first name
     * @param lastName The user's last name
     * @param password The user's password
     * @param phone The user's phone number
     * @param callback result callback
     * @return Retrofit Call instance
     */
    public Call createUser(String email, String firstName, String lastName, String password, String phone, final RequestCallback callback) {
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        map.put("firstName", firstName);
        map.put("lastName", lastName);
        map.put("password", password);
        // tsAndCsAccepted is fixed at true for every account created here.
        map.put("tsAndCsAccepted", true);
        // A null phone drops the key, while an empty string is still sent.
        if (phone != null) map.put("phone", phone);

        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.createUser(map);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Update information for a savant user
     *
     * @param savantUser The savant user (should contain updated attributes)
     * @param callback result callback
     * @return Retrofit Call instance
     */
    public Call updateUser(SavantUser savantUser, final RequestCallback callback) {
        // Only email, firstName and lastName are sent, so other fields of the user object are not
        // updated by this call. Null fields are still put into the map.
        Map<String, Object> map = new HashMap<>();
        map.put("email", savantUser.email);
        map.put("firstName", savantUser.firstName);
        map.put("lastName", savantUser.lastName);

        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        // savantUser.id fills the path. Retrofit throws when a path value is null, so the user
        // must carry an id.
        Call<ResponseBody> call = api.updateUser(savantUser.id, map);
        callEnqueue(call, callback);
        return call;
    }

    /**
     *  Remove a user from a home.
     *
     * @param homeId The home's id
     * @param userId The user's id
     * @param callback the callbacks for results
     * @return Retrofit Call instance
     */
    public Call removeUser(String homeId, String userId, final RequestCallback callback) {
        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.removeUser(homeId, userId);
        callEnqueue(call, callback);
        return call;
    }

    /**
     *  Accept an access request from a user to join a given home.
     *
     * @param homeId The home's id
     * @param savantUser The requesting savant user object
     * @param requestId The access request id
     * @param callback the callbacks for results
     * @return Retrofit Call instance
     */
    public Call acceptAccessRequest(String homeId, SavantUser savantUser, String requestId, final RequestCallback callback) {
        String baseUrl = baseUrl(false) + "/";
        Map<String, Object> body = new HashMap<>();
        // Accept and reject hit the same PUT path and differ only in "response": true here, false
        // in rejectAccessRequest.
        body.put("response", true);
        SavantPermissions permissions = savantUser.permissions;
        // With no permissions, the key is still present, with a null value.
        body.put("permissions", permissions != null ? permissions.toMap() : null);
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.acceptAccessRequest(homeId, requestId, body);
        callEnqueue(call, callback);
        return call;
    }

    /**
     *  Reject an access request from a user to join a given home.
     *
     * @param homeId The home's id
     * @param savantUser The requesting savant user object
     * @param requestId The access request id
     * @param callback the callbacks for results
     * @return Retrofit Call instance
     */
    public Call rejectAccessRequest(String homeId, SavantUser savantUser, String requestId, final RequestCallback callback) {
        String baseUrl = baseUrl(false) + "/";
        Map<String, Object> body = new HashMap<>();
        // false marks a rejection; the rest of the body matches acceptAccessRequest.
        body.put("response", false);
        SavantPermissions permissions = savantUser.permissions;
        body.put("permissions", permissions != null ? permissions.toMap() : null);
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.rejectAccessRequest(homeId, requestId, body);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Updates a user's permissions for the provided home
     *
     * @param homeId The home's id
     * @param savantUser The savant user
     * @param callback the callbacks for results
     * @return Retrofit Call instance
     */
    public Call updatePermissions(String homeId, SavantUser savantUser, final RequestCallback callback) {
        SavantPermissions permissions = savantUser.permissions;
        // This map is the whole body. Retrofit refuses a null @Body, so the user must carry
        // permissions.
        Map<String, Object> map = permissions != null ? permissions.toMap() : null;
        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.updatePermissions(homeId, savantUser.id, map);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Checks for user availability
     *
     * @param email - the email to be used to check for availability
     * @param callback - the request callbacks
     * @return Retrofit Call instance
     */
    public Call checkEmailAvailability(String email, final RequestBooleanCallback callback) {
        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.checkEmailAvailability(email);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Request a password reset for the given user.
     * @param email The user's email
     * @param callback the callbacks for results
     * @return Retrofit Call instance
     */
    public Call requestPasswordReset(String email, final RequestCallback callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);

        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders(false));
        Call<ResponseBody> call = api.requestPasswordReset(body);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Sign a user out
     * @param savantUser The user
     * @param notificationToken The user's notification token
     */
    public Call logout(SavantUser savantUser, String notificationToken, final RequestCallback callback) {
        Map<String, Object> body = new HashMap<>();
        // The token is sent under "clientId", the same key login uses for its clientId.
        body.put("clientId", notificationToken);

        String baseUrl = baseUrl(false) + "/";
        UserRequestApi api = getRestClient(UserRequestApi.class, baseUrl, getHeaders());
        // savantUser.id goes in the path and must not be null.
        Call<ResponseBody> call = api.logout(savantUser.id, body);
        callEnqueue(call, callback);
        return call;
    }

}
