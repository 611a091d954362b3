package com.selrono.core.cloud.resource.uei;

import android.text.TextUtils;

import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.data.Provider;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Each call builds a new rest client from baseUrl(true) plus "/" and the current headers. It
 * enqueues the request before returning, so the returned Call is already running and is only
 * useful for cancel() or isExecuted(). Calling execute() on it throws.
 */
public class UEIRequest extends ResourceRequest {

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
    public Call getUEIProviders(String postalCode, final RequestArrayCallback callback) {
        // Retrofit requires a base URL that ends in "/". The relative paths in UEIRequestApi
        // resolve under this base, so the slash must stay.
        String baseUrl = baseUrl(true) + "/";
        UEIRequestApi api = getRestClient(UEIRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.getUEIProviders(postalCode);
        // callback receives the result asynchronously; the caller keeps the returned Call only to
        // cancel it.
        callEnqueue(call, callback);
        return call;
    }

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
    public Call getHomeCableProviders(final RequestArrayCallback callback) {
        String baseUrl = baseUrl(true) + "/";
        UEIRequestApi api = getRestClient(UEIRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.getHomeCableProviders();
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Delete a lineupId associated to this home
     *
     * @param lineupId - the lineupId to delete
     * @param callback - the callbacks for results
     * @return Retrofit Call instance
     */
    public Call deleteProvider(String lineupId, final RequestCallback callback) {
        String baseUrl = baseUrl(true) + "/";
        UEIRequestApi api = getRestClient(UEIRequestApi.class, baseUrl, getHeaders());
        Call<ResponseBody> call = api.deleteProvider(lineupId);
        callEnqueue(call, callback);
        return call;
    }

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
     * @param postalCode The postal code for the market
     * @param providerType The provider type (optional)
     * @param uei The UEI id (optional)
     * @return Retrofit Call instance
     */
    public Call getProviders(String postalCode, String providerType, String uei, final RequestArrayCallback callback) {
        String baseUrl = baseUrl(true) + "/";
        UEIRequestApi api = getRestClient(UEIRequestApi.class, baseUrl, getHeaders());

        // postalCode is put without a check. Retrofit rejects a query map that holds a null value,
        // so callers must pass a postal code.
        Map<String, String> map = new HashMap<>();
        map.put("postalCode", postalCode);
        // A null or empty type or uei is left out of the query rather than sent blank. For
        // example, ("80134", "", null) yields only postalCode=80134.
        if (!TextUtils.isEmpty(providerType)) map.put("type", providerType);
        if (!TextUtils.isEmpty(uei)) map.put("uei", uei);

        // The map goes out with encoded = true, so its keys and values must already be URL-safe.
        Call<ResponseBody> call = api.getProviders(map);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Add a provider to your home's provider list
     *
     * @param provider - the provider to add
     * @param callback - the callbacks for results
     * @return Retrofit Call instance
     */
    public Call createProvider(Provider provider, final RequestCallback callback) {
        String baseUrl = baseUrl(true) + "/";
        UEIRequestApi api = getRestClient(UEIRequestApi.class, baseUrl, getHeaders());
        // provider must not be null. Its toMap() result becomes the request body.
        Call<ResponseBody> call = api.createProvider(provider.toMap());
        callEnqueue(call, callback);
        return call;
    }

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
    public Call getChannelListing(String providerId, final RequestArrayCallback callback) {
        String baseUrl = baseUrl(true) + "/";
        UEIRequestApi api = getRestClient(UEIRequestApi.class, baseUrl, getHeaders());
        // providerId fills a single path segment. Retrofit percent-encodes it, so a "/" in the id
        // does not add extra path levels.
        Call<ResponseBody> call = api.getChannelListing(providerId);
        callEnqueue(call, callback);
        return call;
    }

}
