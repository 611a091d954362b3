/*
 * Retrofit endpoints for diagnostics: a POST to a user's logs path and a PUT to one log under that
 * path, keyed by log ID. Both take a map as the body and return the raw ResponseBody.
 */
package com.selrono.core.cloud.resource.core;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DiagnosticsRequestApi {

    @POST("api/diagnostics/users/{userId}/logs")
    Call<ResponseBody> getLogUploadURL(@Path("userId") String id, @Body Map<String, Object> payload);

    @PUT("api/diagnostics/users/{userId}/logs/{logId}")
    Call<ResponseBody> notifyCloudUploadSuccessful(@Path("userId") String id, @Path("logId") String logId,
                                                   @Body Map<String, Object> payload);
}
