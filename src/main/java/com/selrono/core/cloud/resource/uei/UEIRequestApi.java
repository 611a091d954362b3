package com.selrono.core.cloud.resource.uei;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface UEIRequestApi {

    /**
     * Return a list of UEI providers for the provided postal code.
     *
     *  Example:
     *  [
     *    {"brand":"DIRECTV", "display":"DIRECTV", "fullName":"DIRECTV", "id":"10559", "image":"http://images.integrator.uei.tv/brands/directv.png", "type":"Satellite"},
     *    {"brand":"Charter","display":"Spectrum Cable","fullName":"Spectrum co","id":"3956","image":"http://images.integrator.uei.tv/channellineups/spectrum.png","type":"Cable"},
     *    {"brand":"CenturyLink","display":"CenturyLink Prism","fullName":"CenturyLink Prism TV (Champaign)","id":"4484","image":"http://images.integrator.uei.tv/brands/centurylink.png","type":"IPTV"},
     *    ...
     * ]
     *
     * @param postalCode The postal code for the provider
     * @return Retrofit Call instance
     */
    @GET("uei/providers/{postalCode}")
    Call<ResponseBody> getUEIProviders(@Path("postalCode") String postalCode);

    /**
     * Retrieve all providers for a specific home.
     *
     * Example:
     *
     * [
     *  {  "brand": "Charter Communications",
     *      "display": "Spectrum Cable (Parker)",
     *      "fullName": "Spectrum CO",
     *      "id": "e4fd984e29",
     *      "image": "http://images.integrator.uei.tv/channellineups/spectrum.png",
     *      "type": "Cable",
     *      "confirmImage": "icons/icon_spectrum.png"
     *  }
     * ]
     *
     * @return Retrofit Call instance
     */
    @GET("providers")
    Call<ResponseBody> getHomeCableProviders();

    /**
     * Delete a lineupId associated to this home
     *
     * @return Retrofit Call instance
     */
    @DELETE("providers/{lineupId}")
    Call<ResponseBody> deleteProvider(@Path("lineupId") String lineupId);

    /**
     * Return a list of providers for the provided postal code, provider type, and UEI id.
     *
     * type={ Dish, DirecTV, Satellite, Cable }
     *
     *  Example:
     *  [
     *    {"brand":"Charter","display":"Spectrum Cable","fullName":"Spectrum co","id":"3956", "image":"http://images.integrator.uei.tv/channellineups/spectrum.png","type":"Cable"}
     *   {"brand":"DIRECTV", "display":"DIRECTV", "fullName":"DIRECTV", "id":"10559", "image":"http://images.integrator.uei.tv/brands/directv.png", "type":"Satellite"},
     * ]
     *
     * @param providerOptions The provider options for the search
     * @return Retrofit Call instance
     */
    @GET("providers/search")
    Call<ResponseBody> getProviders(@QueryMap(encoded = true) Map<String, String> providerOptions);

    /**
     * Add a provider to your home's provider list
     *
     * @param provider - the provider to add
     * @return Retrofit Call instance
     */
    @POST("providers")
    Call<ResponseBody> createProvider(@Body Map<String, Object> provider);

    /**
     * Return a list of channel information for the provided provider id (a.k.a lineup id).
     *
     *  Example:
     *  [
     *    {
     *    "affiliate": "WMBB-HD",
     *    "channel": "13",
     *    "channel_name": "WMBB-HD",
     *    "display": "13 - WMBB-HD",
     *    "id": "146900",
     *    "name": "WMBB",
     *    "source": "166.2.24",
     *    "type": "Antenna"
     *    },
     *    {
     *    "affiliate": "CNN-HD",
     *    "channel": "221",
     *    "channel_name": "CNN-HD",
     *    "display": "221 - CNN-HD",
     *    "icon": "http://images.integrator.uei.tv/channellogos/0547002.png",
     *    "id": "5250",
     *    "name": "CNN",
     *    "source": "744.1.5",
     *    "type": "Cable"
     *    }
     *
     *  ]
     *
     * @param providerId The provider id (a.k.a lineup id) for the channel
     * @return Retrofit Call instance
     */
    @GET("providers/{providerId}/channels")
    Call<ResponseBody> getChannelListing(@Path("providerId") String providerId);
}
