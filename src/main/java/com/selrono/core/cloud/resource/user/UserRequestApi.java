package com.selrono.core.cloud.resource.user;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserRequestApi {

    // User Operations

    /**
     * Retrieve a temporary storage URL to upload a user profile picture.
     *
     * @param userId The user's id
     * @return Retrofit Call instance
     */
    @PUT("api/users/{userId}/profilepic")
    Call<ResponseBody> getProfilePictureStorageUrl(@Path("userId") String userId);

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
    @GET("api/users/{userId}")
    Call<ResponseBody> getUser(@Path("userId") String userId);

    /**
     * Retrieves the status of email verification
     * @param userId - the userId
     * @return Retrofit Call instance
     */
    @GET("api/users/{userId}/isemailverified")
    Call<ResponseBody> getVerifyEmail(@Path("userId") String userId);

    /**
     * Resends the verification email for the provided email address
     * @param email - the email address
     * @return Retrofit Call instance
     */
    @POST("api/users/resendverificationemail")
    Call<ResponseBody> postResendVerifyEmail(@Query("email") String email);

    /**
     * Updates the users remote pin
     * @param userId - the userId
     * @param remotePinCode - the new remote pin code
     * @return Retrofit Call instance
     */
    @PUT("api/users/{userId}/pincode")
    Call<ResponseBody> updateRemotePinCode(@Path("userId") String userId, @Body Map<String, Object> remotePinCode);

    /**
     * Verify a user's remote pin code
     * @param userId The user id
     * @param remotePinCode The remote pin code
     * @return Retrofit Call instance
     */
    @POST("api/users/{userId}/pincode/auth")
    Call<ResponseBody> verifyRemotePinCode(@Path("userId") String userId, @Body Map<String, Object> remotePinCode);

    // Authentication

    /**
     * Authenticate an existing user.
     *
     * @param body The request body
     * @return Retrofit Call instance
     */
    @POST("api/users/login")
    Call<ResponseBody> login(@Body Map<String, Object> body);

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
     * @param body The request body
     * @return Retrofit Call instance
     */
    @POST("api/users")
    Call<ResponseBody> createUser(@Body Map<String, Object> body);

    /**
     * Update information for a savant user
     *
     * @param userId the user id
     * @param update the user update (should contain updated attributes)
     * @return Retrofit Call instance
     */
    @PUT("api/users/{userId}")
    Call<ResponseBody> updateUser(@Path("userId") String userId, @Body Map<String, Object> update);

    /**
     *  Remove a user from a home.
     *
     * @param homeId The home's id
     * @param userId The user's id
     * @return Retrofit Call instance
     */
    @DELETE("api/homes/{homeId}/users/{userId}")
    Call<ResponseBody> removeUser(@Path("homeId") String homeId, @Path("userId") String userId);

    /**
     *  Accept an access request from a user to join a given home.
     *
     * @param homeId The home's id
     * @param requestId The access request id
     * @return Retrofit Call instance
     */
    @PUT("api/homes/{homeId}/accessrequests/{requestId}")
    Call<ResponseBody> acceptAccessRequest(@Path("homeId") String homeId, @Path("requestId") String requestId, @Body Map<String, Object> body);

    /**
     *  Reject an access request from a user to join a given home.
     *
     * @param homeId The home's id
     * @param requestId The access request id
     * @return Retrofit Call instance
     */
    @PUT("api/homes/{homeId}/accessrequests/{requestId}")
    Call<ResponseBody> rejectAccessRequest(@Path("homeId") String homeId, @Path("requestId") String requestId, @Body Map<String, Object> body);

    /**
     * Updates a user's permissions for the provided home
     *
     * @param homeId The home's id
     * @param userId The user's id
     * @return Retrofit Call instance
     */
    @PUT("api/homes/{homeId}/users/{userId}/permissions")
    Call<ResponseBody> updatePermissions(@Path("homeId") String homeId, @Path("userId") String userId, @Body Map<String, Object> body);

    /**
     * Checks for user availability
     *
     * @param email - the email to be used to check for availability
     * @return Retrofit Call instance
     */
    @GET("api/users/checkemail")
    Call<ResponseBody> checkEmailAvailability(@Query("email") String email);

    /**
     * Request a password reset for the given user.
     * @param body The request body
     * @return Retrofit Call instance
     */
    @POST("api/users/password/reset")
    Call<ResponseBody> requestPasswordReset(@Body Map<String, Object> body);

    /**
     * Sign a user out
     * @param userId The user's id
     * @return Retrofit Call instance
     */
    @PUT("api/users/{userId}/signout")
    Call<ResponseBody> logout(@Path("userId") String userId, @Body Map<String, Object> body);
}
