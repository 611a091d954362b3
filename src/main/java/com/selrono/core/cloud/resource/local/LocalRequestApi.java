package com.selrono.core.cloud.resource.local;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The paths are relative, as in the cloud APIs. clientLogin puts homeId into the {id} slot of the
 * clients path, so the argument name and the template name differ.
 */
public interface LocalRequestApi {

    /**
     * Log in a client.
     *
     * @param homeId id placed in the request path
     * @param request request body
     * @return POST of the login request
     */
    @POST("api/clients/{id}/login")
    Call<ResponseBody> clientLogin(@Path("id") String homeId, @Body Map<String, Object> request);

    /**
     * Register a client.
     *
     * @param request request body
     * @return POST of the registration request
     */
    @POST("api/clients")
    Call<ResponseBody> clientRegistration(@Body Map<String, Object> request);
}
