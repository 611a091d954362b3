/*
 * Declares the Retrofit routes used by NotificationRequest: two client calls on api/clients and
 * five trigger calls under api/homes/{homeId}/triggers. Every method returns a raw ResponseBody,
 * leaving parsing to the caller's callback.
 */
package com.selrono.core.cloud.resource.notification;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface NotificationRequestApi {

    /**
     * POST and PUT share the api/clients path, so the HTTP method alone separates a first check-in
     * from an update to an existing client.
     */
    @POST("api/clients")
    Call<ResponseBody> clientCheckIn(@Body Map<String, Object> params);

    @PUT("api/clients")
    Call<ResponseBody> updatedNotificationID(@Body Map<String, Object> params);

    @GET("api/homes/{homeId}/triggers")
    Call<ResponseBody> getTriggers(@Path("homeId") String homeId);

    @POST("api/homes/{homeId}/triggers")
    Call<ResponseBody> createTrigger(@Path("homeId") String homeId, @Body Map<String, Object> params);

    /**
     * Enable and disable are body-less PUTs on sub-paths, whereas modifyTrigger below PUTs a full
     * body to the trigger's own path.
     */
    @PUT("api/homes/{homeId}/triggers/{triggerId}/enable")
    Call<ResponseBody> enableTrigger(@Path("homeId") String homeId, @Path("triggerId") String triggerId);

    @PUT("api/homes/{homeId}/triggers/{triggerId}/disable")
    Call<ResponseBody> disableTrigger(@Path("homeId") String homeId, @Path("triggerId") String triggerId);

    @DELETE("api/homes/{homeId}/triggers/{triggerId}")
    Call<ResponseBody> deleteTrigger(@Path("homeId") String homeId, @Path("triggerId") String triggerId);

    @PUT("api/homes/{homeId}/triggers/{triggerId}")
    Call<ResponseBody> modifyTrigger(@Path("homeId") String homeId, @Path("triggerId") String triggerId, @Body Map<String, Object> params);
}
