package com.selrono.core.cloud.resource.home;

import java.util.List;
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

/**
 * Retrofit endpoints for homes, maintenance components, video and third-party devices. Paths have
 * no leading slash, so they resolve under the base URL's path, and Retrofit rejects a base URL
 * that does not end in "/". Every call returns the raw body, and the caller parses it.
 */
public interface HomeRequestApi {

    /**
     * Path values are URL-encoded, so an id containing "/" stays one segment. A null path value
     * makes Retrofit throw IllegalArgumentException.
     */
    @GET("api/users/{id}/homes")
    Call<ResponseBody> getHomes(@Path("id") String id);

    /**
     * "uber" is a literal segment, not a parameter. It is the only difference from getHomes.
     */
    @GET("api/users/{id}/homes/uber")
    Call<ResponseBody> getUberHomes(@Path("id") String id);

    @GET("api/homes/{homeId}")
    Call<ResponseBody> getHome(@Path("homeId") String homeId);

    /**
     * A userId of "uber" produces the same URL as getHomeUberUsers.
     */
    @GET("api/homes/{homeId}/users/{userId}")
    Call<ResponseBody> getHomeUser(@Path("homeId") String homeId, @Path("userId") String userId);

    @GET("api/homes/{homeId}/users/{userId}/permissions")
    Call<ResponseBody> getUserPermissions(@Path("homeId") String homeId, @Path("userId") String userId);

    /**
     * This path matches the getHomeUser template with userId "uber", so both methods must keep the
     * same segment spelling.
     */
    @GET("api/homes/{homeId}/users/uber")
    Call<ResponseBody> getHomeUberUsers(@Path("homeId") String homeId);

    @PUT("api/homes/{homeId}/onboard")
    Call<ResponseBody> onboardSystem(@Path("homeId") String homeId, @Body Map<String, Object> params);

    @PUT("api/homes/{homeId}/invitations/{invitationId}/accept")
    Call<ResponseBody> acceptInvite(@Path("homeId") String homeId, @Path("invitationId") String invitationId);

    @POST("api/homes/{homeId}/invitations")
    Call<ResponseBody> inviteUser(@Path("homeId") String homeId, @Body Map<String, Object> params);

    @POST("api/homes/{homeId}/accessrequests")
    Call<ResponseBody> requestAccess(@Path("homeId") String homeId);

    /**
     * This writes the resource that getAccessSettings reads with GET on the same path.
     */
    @PUT("api/homes/{homeId}/access")
    Call<ResponseBody> setAccessSettings(@Path("homeId") String homeId, @Body Map<String, Object> params);

    /**
     * The path has no home id, so everything that identifies the request must be in the map.
     */
    @PUT("api/homes/accessrequest")
    Call<ResponseBody> acceptDealerAccess(@Body Map<String, Object> params);

    @GET("api/homes/{homeId}/access")
    Call<ResponseBody> getAccessSettings(@Path("homeId") String homeId);

    /**
     * Get status of all maintenance (client) components
     */
    @GET("components")
    Call<ResponseBody> getComponents();

    /**
     * Update Component
     * @param componentId
     * @param params
     */
    @PUT("components/{id}")
    Call<ResponseBody> updateComponent(@Path("id") String componentId, @Body Map<String, Object> params);

    /**
     * Apply the pending system configuration
     */
    @POST("config/apply")
    Call<ResponseBody> applyConfig();

    /**
     * Get maintenance network components
     */
    @GET("discovery/components")
    Call<ResponseBody> discoverComponents();

    /**
     * Update the system configuration with a new home name and zip code
     * @param params
     */
    @PUT("config/homeInfo")
    Call<ResponseBody> updateHomeNameAndZipCode(@Body Map<String, Object> params);

    /**
     * Get video clips in a time range
     * @param homeId
     * @param rangeStart
     * @param rangeEnd
     */
    @GET("api/video/clips/{homeId}")
    Call<ResponseBody> getVideoClips(@Path("homeId") String homeId, @Query("rangeStart") String rangeStart, @Query("rangeEnd") String rangeEnd);

    /**
     * Get video clips for a camera with optional event IDs
     * @param homeId
     * @param cameraId
     * @param rangeStart
     * @param rangeEnd
     * @param eventIds
     * @param onlyProtected
     */
    @GET("api/video/clips/{homeId}/{cameraId}")
    Call<ResponseBody> getVideoClipsFromCameraId(@Path("homeId") String homeId, @Path("cameraId") String cameraId, @Query("rangeStart") String rangeStart, @Query("rangeEnd") String rangeEnd, @Query("eventIds") String eventIds, @Query("onlyProtected") boolean onlyProtected);

    /**
     * Get video clips in a time range with nextToken
     * @param homeId
     * @param rangeStart
     * @param rangeEnd
     * @param nextToken
     */
    @GET("api/video/clips/{homeId}")
    Call<ResponseBody> getVideoClipsWithNextToken(@Path("homeId") String homeId, @Query("rangeStart") String rangeStart, @Query("rangeEnd") String rangeEnd, @Query("next") String nextToken);

    /**
     * Get video clips for a camera with optional event IDs and nextToken
     * @param homeId
     * @param cameraId
     * @param rangeStart
     * @param rangeEnd
     * @param eventIds
     * @param onlyProtected
     * @param nextToken
     */
    @GET("api/video/clips/{homeId}/{cameraId}")
    Call<ResponseBody> getVideoClipsFromCameraIdWithNextToken(@Path("homeId") String homeId, @Path("cameraId") String cameraId, @Query("rangeStart") String rangeStart, @Query("rangeEnd") String rangeEnd, @Query("eventIds") String eventIds, @Query("onlyProtected") boolean onlyProtected, @Query("next") String nextToken);

    /**
     * Updates video clip properties
     * @param homeId
     * @param params
     */
    @POST("api/video/clips/{homeId}")
    Call<ResponseBody> updateVideoClips(@Path("homeId") String homeId, @Body List<Map<String, String>> params);

    /**
     * Deletes a video clip from an id
     * @param homeId
     * @param cameraId
     * @param clipId
     */
    @DELETE("api/video/clips/{homeId}/{cameraId}/{clipId}")
    Call<ResponseBody> deleteVideoClipFromId(@Path("homeId") String homeId, @Path("cameraId") String cameraId, @Path("clipId") String clipId);

    /**
     * Get a url for a live feed
     * @param homeId
     * @param cameraId
     */
    @GET("api/video/cameras/{homeId}/{cameraId}/liveViewUrl")
    Call<ResponseBody> getVideoCameraLiveViewUrl(@Path("homeId") String homeId, @Path("cameraId") String cameraId);

    /**
     * Get vendor devices
     * @param homeId
     * @param vendor
     * @param linked
     */
    @GET("api/thirdparty/home/{homeId}/partner/{manufacturer}/device")
    Call<ResponseBody> getVendorDevices(@Path("homeId") String homeId, @Path("manufacturer") String vendor, @Query("linked") Boolean linked);

    /**
     * Link third party devices
     * @param homeId
     * @param manufacturer
     * @param deviceId
     * @param params
     */
    @PUT("api/thirdparty/home/{homeId}/partner/{manufacturer}/device/{deviceId}/link")
    Call<ResponseBody> linkDevices(@Path("homeId") String homeId, @Path("manufacturer") String manufacturer, @Path("deviceId") String deviceId, @Body Map<String, Object> params);

    /**
     * Unlink devices
     * @param homeId
     * @param manufacturer
     * @param deviceId
     */
    @PUT("api/thirdparty/home/{homeId}/partner/{manufacturer}/device/{deviceId}/unlink")
    Call<ResponseBody> unlinkDevices(@Path("homeId") String homeId, @Path("manufacturer") String manufacturer, @Path("deviceId") String deviceId);

    /**
     * Control a third party device
     * @param homeId
     * @param manufacturer
     * @param deviceId
     * @param params
     */
    @POST("api/thirdparty/home/{homeId}/partner/{manufacturer}/device/{deviceId}/control")
    Call<ResponseBody> thirdPartyControl(@Path("homeId") String homeId, @Path("manufacturer") String manufacturer, @Path("deviceId") String deviceId, @Body Map<String, Object> params);

    /**
     * Get enabled partners for the home
     * @param homeId
     */
    @GET("api/homes/{homeId}/partners")
    Call<ResponseBody> getEnabledPartners(@Path("homeId") String homeId);

    /**
     * De-authorize an oauth partner for the home
     * @param homeId
     * @param partnerId
     */
    @DELETE("api/homes/{homeId}/partners/{partnerId}")
    Call<ResponseBody> deauthorizeOAuthPartner(@Path("homeId") String homeId, @Path("partnerId") String partnerId);

    /**
     * The Java name domainId fills {requestedDomainId}. Only the annotation name has to match the
     * template. Accepting uses PUT, and rejecting sends DELETE to the same path.
     */
    @PUT("api/rms/domains/{requestedDomainId}/homes/{homeId}/requests/{requestId}")
    Call<ResponseBody> acceptInstaller(@Path("requestedDomainId") String domainId, @Path("homeId") String homeId, @Path("requestId") String requestId);

    /**
     * Same path as acceptInstaller, so the method alone decides between accepting and rejecting.
     */
    @DELETE("api/rms/domains/{requestedDomainId}/homes/{homeId}/requests/{requestId}")
    Call<ResponseBody> rejectInstaller(@Path("requestedDomainId") String domainId, @Path("homeId") String homeId, @Path("requestId") String requestId);

    /**
     * This shares the camera path prefix with getVideoCameraLiveViewUrl but starts a session with
     * PUT and a body.
     */
    @PUT("api/video/cameras/{homeId}/{cameraId}/liveView/start")
    Call<ResponseBody> startRingLiveView(@Path("homeId") String homeId, @Path("cameraId") String cameraId, @Body Map<String, Object> params);

    /**
     * The session to stop is named in the path. There is no body, so Retrofit sends an empty one.
     */
    @PUT("api/video/cameras/{homeId}/{cameraId}/liveView/stop/{sessionId}")
    Call<ResponseBody> stopRingLiveView(@Path("homeId") String homeId, @Path("cameraId") String cameraId, @Path("sessionId") String sessionId);
}
