/*
 * Turns home, user, installer, component, camera and partner operations into HomeRequestApi calls.
 * Every method follows the same path: choose a base URL and header set, build a client with
 * getRestClient, map its arguments onto the API method (sometimes through a body map), pass the
 * call to callEnqueue with the caller's callback, and return that call. Most methods use
 * baseUrl(false) with getHeaders, while discoverComponents, updateComponent,
 * updateHomeNameAndZipCode and applyConfig use baseUrl(true). The video, live-view and
 * thirdPartyControl methods take a local flag that switches to hostCloudUrl with
 * getLocalClientHeaders("home"). HomeRequest declares no fields, so base URLs, headers and the
 * current home are read from ResourceRequest and Savant.control on each call.
 */
package com.selrono.core.cloud.resource.home;

import android.text.TextUtils;

import com.selrono.Savant;
import com.selrono.config.components.EDMComponent;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

@SuppressWarnings("unused")
public class HomeRequest extends ResourceRequest {

    /**
     *
     * @param id           The HomeID for this specific Home
     * @param callback     Callback for the request
     * @return the network call
     */
    public Call getHome(String id, RequestCallback callback) {
        // Each method builds its client afresh from the base URL plus '/' and headers fetched at
        // that moment, since HomeRequest keeps no client or header fields to reuse.
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getHome(id);

        // callEnqueue is given both the call and the callback, and the method returns the Call
        // itself rather than any response data.
        callEnqueue(call, callback);
        return call;
    }

    /**
     *
     * @param id           The HomeID for this specific Home
     * @param userId       The UserID for this specific User
     * @param callback     Callback for the request
     * @return the network call
     */
    public Call getUserPermissions(String id, String userId, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getUserPermissions(id, userId);

        callEnqueue(call, callback);
        return call;
    }

    /**
     *
     * @param id           The HomeID for this specific Home
     * @param userId       The UserID for this specific User
     * @param callback     Callback for the request
     * @return the network call
     */
    public Call getHomeUser(String id, String userId, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getHomeUser(id, userId);

        callEnqueue(call, callback);
        return call;
    }

    /**
     *
     * @param id           The HomeID for this specific Home
     * @param callback     Callback for the request
     * @return the network call
     */
    public Call getHomeUberUsers(String id, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getHomeUberUsers(id);

        callEnqueue(call, callback);
        return call;
    }

    /**
     *
     * @param id           The HomeID for this specific Home
     * @param clientType   Optional message sent with the invitation
     * @param user         The user to be invited
     * @param callback     Callback for the request
     * @return the network call
     */
    public Call inviteUser(final String id, final String clientType, final SavantUser user,
                           RequestCallback callback) {
        // email is always put, even when null, while message, firstName, lastName and permissions
        // are added only when present; TextUtils.isEmpty treats both null and "" as empty.
        // Example: a firstName of "" and a lastName of "B" give a body with email and lastName
        // only.
        Map<String, Object> map = new HashMap<>();
        map.put("email", user.email);

        if (!TextUtils.isEmpty(clientType)) {
            // clientType is sent under the "message" key, not under a key of its own.
            map.put("message", clientType);
        }

        if (!TextUtils.isEmpty(user.firstName)) {
            map.put("firstName", user.firstName);
        }

        if (!TextUtils.isEmpty(user.lastName)) {
            map.put("lastName", user.lastName);
        }

        if (user.permissions != null) {
            // Permissions go as the nested map from toMap and are left out when null, so the body
            // never has a null permissions entry.
            map.put("permissions", user.permissions.toMap());
        }

        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.inviteUser(id, map);

        callEnqueue(call, callback);
        return call;
    }

    /**
     *
     * @param id The HomeID for this specific Home
     * @param callback Callback for the request
     * @return the network call
     */
    public Call requestAccess(String id, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.requestAccess(id);

        callEnqueue(call, callback);
        return call;
    }

    /**
     *
     * @param id           The HomeID for this specific Home
     * @param inviteId     The request ID for this invitation
     * @param callback     Callback for the request
     * @return the network call
     */
    public Call acceptInvite(String id, String inviteId, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.acceptInvite(id, inviteId);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * @param callback         Callback for the request
     * @return the network call
     */
    public Call getComponents(RequestArrayCallback callback) {
        // On the local network the components come from the root of baseUrl(true). Elsewhere the
        // path is scoped to the current home, so a homeID of "h1" gives baseUrl(false) +
        // "/api/homes/h1/". The remote branch reads getCurrentHome().homeID, so a current home
        // must be set before calling off the local network.
        String url = Savant.control.isLocalNetwork() ? baseUrl(true) + "/" :
                baseUrl(false) + "/api/homes/" + Savant.control.getCurrentHome().homeID + "/";

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getComponents();

        callEnqueue(call, callback);
        return call;
    }

    /**
     * @param callback          Callback for the request
     * @return the network call
     */
    public Call onboardSystem(SavantHome home, RequestCallback callback) {
        String url = baseUrl(false) + "/";

        Map<String, Object> map = new HashMap<>();
        // The onboard key is always sent. Each coordinate is sent only when it differs from
        // exactly 0.0, so 0.0 acts as not known: a latitude of 0.0 with a longitude of 12.5 sends
        // the key and the longitude only.
        map.put("key", home.onboardKey);
        if (home.latitude != 0.0)
            map.put("latitude", home.latitude);

        if (home.longitude != 0.0)
            map.put("longitude", home.longitude);

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        // The home ID goes to the API as its own argument, and the body carries just the key and
        // coordinates.
        Call<ResponseBody> call = api.onboardSystem(home.homeID, map);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * @param uber              The user whose homes are fetched
     * @param callback          Callback for the request
     * @return the network call
     */
    public Call getHomes(SavantUser uber, RequestArrayCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        // Only uber.id is read from the user, so a null user ends in a NullPointerException before
        // any call is created. The callback here is a RequestArrayCallback.
        Call<ResponseBody> call = api.getHomes(uber.id);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * Reads the same uber.id as getHomes, but calls a different API method and takes a
     * RequestCallback instead of a RequestArrayCallback.
     */
    public Call getUberHomes(SavantUser uber, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getUberHomes(uber.id);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * @param callback          Callback for the request
     * @return the network call
     */
    public Call discoverComponents(RequestArrayCallback callback) {
        // baseUrl(true) is the same base that getComponents uses when isLocalNetwork is true; no
        // home ID is passed, unlike the remote branch of getComponents.
        String url = baseUrl(true) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.discoverComponents();

        callEnqueue(call, callback);
        return call;
    }

    /**
     * component.id goes as its own argument and component.toMap() as the body, on the
     * baseUrl(true) base.
     */
    public Call updateComponent(EDMComponent component, RequestCallback callback) {
        String url = baseUrl(true) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.updateComponent(component.id, component.toMap());

        callEnqueue(call, callback);
        return call;
    }

    /**
     * Both keys are always put, even when a value is null; there is no home ID argument, and the
     * base is baseUrl(true).
     */
    public Call updateHomeNameAndZipCode(String name, String postalCode, RequestCallback callback) {
        String url = baseUrl(true) + "/";
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("postalCode", postalCode);

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.updateHomeNameAndZipCode(body);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * Has no arguments and no body; only the baseUrl(true) base and the headers shape this
     * request.
     */
    public Call applyConfig(RequestCallback callback) {
        String url = baseUrl(true) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.applyConfig();

        callEnqueue(call, callback);
        return call;
    }

    /**
     * @param partnerId Partner ID for the third party partner.
     */
    public Call deauthorizeOAuthPartner(String homeId, String partnerId, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.deauthorizeOAuthPartner(homeId, partnerId);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * @param id The ID of the home with the installer
     * @param uberId The user ID of the dealer
     * @param dealerId The unique ID of the dealer
     */
    public Call acceptInstaller(String id, String uberId, String dealerId, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.acceptInstaller(id, uberId, dealerId);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * @param id The ID of the home with the installer
     * @param uberId The user ID of the dealer
     * @param dealerId The unique ID of the dealer
     */
    public Call rejectInstaller(String id, String uberId, String dealerId, RequestCallback callback) {
        // Takes the same three IDs as acceptInstaller and passes them in the same order; only the
        // API method differs.
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.rejectInstaller(id, uberId, dealerId);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * The body keys do not match the parameter names: recipientId is sent as "id", the home ID as
     * "homeId" and senderId as "responderId". All three travel in the body, and nothing is passed
     * as a separate argument.
     */
    public Call acceptDealerAccess(String id, String recipientId, String senderId, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        Map<String, Object> map = new HashMap<>();
        map.put("id", recipientId);
        map.put("homeId", id);
        map.put("responderId", senderId);

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.acceptDealerAccess(map);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * @param id The home ID of the system
     */
    public Call getInstallerAccessSettings(String id, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getAccessSettings(id);
        callEnqueue(call, callback);

        return call;
    }

    /**
     * @param id The home ID of the system
     * @param monitorAccess True to allow monitoring installer access
     * @param configAccess Security level for remote configuration access.
     */
    public Call setInstallerAccessSettings(String id, boolean monitorAccess, long configAccess,
                                           RequestCallback callback) {
        String url = baseUrl(false) + "/";
        // Both settings are always sent together, with monitorAccess boxed as a Boolean and
        // configAccess as a Long, and the home ID is passed as a separate argument.
        Map<String, Object> map = new HashMap<>();
        map.put("monitorAccess", monitorAccess);
        map.put("configAccess", configAccess);

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.setAccessSettings(id, map);
        callEnqueue(call, callback);

        return call;
    }

    /**
     * There is no local flag here, so baseUrl(false) with getHeaders is always used; the home and
     * camera IDs are passed through unchanged.
     */
    public Call getVideoCameraLiveViewUrl(String homeId, String cameraId, RequestCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getVideoCameraLiveViewUrl(homeId, cameraId);
        callEnqueue(call, callback);

        return call;
    }

    /**
     * The local flag switches the URL and the headers as a pair: true uses hostCloudUrl with
     * getLocalClientHeaders("home"), and false uses baseUrl(false) with getHeaders. The time
     * bounds, eventType and alarm are forwarded unchanged, with no parsing or range check here.
     */
    public Call getVideoClipsFromCameraId(String homeId, String cameraId, String utcCreateAfter,
                                          String utcCreateBefore, String eventType, boolean alarm,
                                          boolean local, RequestCallback callback) {
        String url;
        Map<String, String> headers;
        if (local) {
            url = hostCloudUrl() + "/";
            headers = getLocalClientHeaders("home");
        } else {
            url = baseUrl(false) + "/";
            headers = getHeaders();
        }

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, headers);
        Call<ResponseBody> call = api.getVideoClipsFromCameraId(homeId, cameraId, utcCreateAfter, utcCreateBefore,
                                                    eventType, alarm);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * Uses the same URL and header choice as getVideoClipsFromCameraId, plus a nextToken that is
     * forwarded unchanged after the other filters.
     */
    public Call getVideoClipsFromCameraIdWithNextToken(String homeId, String cameraId, String utcCreateAfter,
                                                       String utcCreateBefore, String eventType, boolean alarm,
                                                       String nextToken, boolean local, RequestCallback callback) {
        String url;
        Map<String, String> headers;
        if (local) {
            url = hostCloudUrl() + "/";
            headers = getLocalClientHeaders("home");
        } else {
            url = baseUrl(false) + "/";
            headers = getHeaders();
        }

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, headers);
        Call<ResponseBody> call = api.getVideoClipsFromCameraIdWithNextToken(homeId, cameraId, utcCreateAfter,
                    utcCreateBefore, eventType, alarm, nextToken);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * Filters by a single utcStartTime string instead of the after/before pair used by
     * getVideoClipsFromCameraId.
     */
    public Call getVideoClips(String homeId, String cameraId, String utcStartTime,
                              boolean local, RequestCallback callback) {
        String url;
        Map<String, String> headers;
        if (local) {
            url = hostCloudUrl() + "/";
            headers = getLocalClientHeaders("home");
        } else {
            url = baseUrl(false) + "/";
            headers = getHeaders();
        }

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, headers);
        Call<ResponseBody> call = api.getVideoClips(homeId, cameraId, utcStartTime);

        callEnqueue(call, callback);
        return call;

    }

    /**
     * The caller's list of string maps is the whole payload, and only the home ID is passed
     * alongside it.
     */
    public Call updateVideoClips(String homeId, List<Map<String, String>> payload, boolean local, RequestCallback callback) {
        String url;
        Map<String, String> headers;
        if (local) {
            url = hostCloudUrl() + "/";
            headers = getLocalClientHeaders("home");
        } else {
            url = baseUrl(false) + "/";
            headers = getHeaders();
        }

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, headers);
        Call<ResponseBody> call = api.updateVideoClips(homeId, payload);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * Works like getVideoClips, with a nextToken added and forwarded unchanged.
     */
    public Call getVideoClipsWithNextToken(String homeId, String cameraId, String utcStartTime,
                                           String nextToken, boolean local, RequestCallback callback) {
        String url;
        Map<String, String> headers;
        if (local) {
            url = hostCloudUrl() + "/";
            headers = getLocalClientHeaders("home");
        } else {
            url = baseUrl(false) + "/";
            headers = getHeaders();
        }

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, headers);
        Call<ResponseBody> call = api.getVideoClipsWithNextToken(homeId, cameraId, utcStartTime, nextToken);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * Passes the home, camera and clip IDs together to deleteVideoClipFromId, and the local flag
     * picks the base and headers as in the other video methods.
     */
    public Call deleteVideoClipFromId(String homeId, String cameraId, String clipId, boolean local,
                                      RequestCallback callback) {
        String url;
        Map<String, String> headers;
        if (local) {
            url = hostCloudUrl() + "/";
            headers = getLocalClientHeaders("home");
        } else {
            url = baseUrl(false) + "/";
            headers = getHeaders();
        }

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, headers);
        Call<ResponseBody> call = api.deleteVideoClipFromId(homeId, cameraId, clipId);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * When local is false the base is baseUrl(!hasCloudConnection()): without a cloud connection
     * this is baseUrl(true), and with one it is baseUrl(false). The headers stay getHeaders in
     * both cases; only local=true switches to hostCloudUrl and the local client headers.
     */
    public Call startRingLiveView(String homeId, String ringDeviceId, String sdp, boolean local,
                                  RequestCallback callback) {
        String url;
        Map<String, String> headers;
        if (local) {
            url = hostCloudUrl() + "/";
            headers = getLocalClientHeaders("home");
        } else {
            url = baseUrl(!Savant.control.hasCloudConnection()) + "/";
            headers = getHeaders();
        }

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, headers);
        Map<String, Object> map = new HashMap<>();
        // The sdp string is sent as the single "sdp" entry of the body.
        map.put("sdp", sdp);
        Call<ResponseBody> call = api.startRingLiveView(homeId, ringDeviceId, map);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * Uses the same three-way base choice as startRingLiveView; sessionId is passed as an argument
     * and no body map is built.
     */
    public Call stopRingLiveView(String homeId, String ringDeviceId, String sessionId, boolean local,
                                 RequestCallback callback) {
        String url;
        Map<String, String> headers;
        if (local) {
            url = hostCloudUrl() + "/";
            headers = getLocalClientHeaders("home");
        } else {
            url = baseUrl(!Savant.control.hasCloudConnection()) + "/";
            headers = getHeaders();
        }

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, headers);
        Call<ResponseBody> call = api.stopRingLiveView(homeId, ringDeviceId, sessionId);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * params is forwarded as given, with componentId and serviceCall as separate arguments, and
     * the base follows the same cloud-connection rule as the live-view methods.
     */
    public Call thirdPartyControl(String homeId, String componentId, String serviceCall,
                                  Map<String, Object> params, boolean local, RequestCallback callback) {
        String url;
        Map<String, String> headers;
        if (local) {
            url = hostCloudUrl() + "/";
            headers = getLocalClientHeaders("home");
        } else {
            url = baseUrl(!Savant.control.hasCloudConnection()) + "/";
            headers = getHeaders();
        }

        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, headers);
        Call<ResponseBody> call = api.thirdPartyControl(homeId, componentId, serviceCall, params);

        callEnqueue(call, callback);
        return call;
    }

    /**
     * Takes a RequestArrayCallback and sends only the home ID.
     */
    public Call getEnabledPartners(String homeId, RequestArrayCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getEnabledPartners(homeId);
        callEnqueue(call, callback);

        return call;
    }

    /**
     * linked is a boxed Boolean, so null is accepted here and forwarded unchanged along with the
     * home and vendor IDs.
     */
    public Call getVendorDevices(String homeId, String vendorId, Boolean linked,
                                 RequestArrayCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getVendorDevices(homeId, vendorId, linked);
        callEnqueue(call, callback);
        return call;
    }

    public Call linkDevice(String homeId, String deviceId, String vendorId, String vendorDeviceId,
                           RequestBooleanCallback callback) {
        Map<String, Object> map = new HashMap<>();
        // vendorId travels in the body as "partner_id", while homeId, deviceId and vendorDeviceId
        // go as separate arguments. The callback is a RequestBooleanCallback.
        map.put("partner_id", vendorId);

        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.linkDevices(homeId, deviceId, vendorDeviceId, map);
        callEnqueue(call, callback);
        return call;
    }

    /**
     * Unlike linkDevice, this takes no vendor ID and builds no body.
     */
    public Call unlinkDevice(String homeId, String deviceId, String vendorDeviceId,
                             RequestBooleanCallback callback) {
        String url = baseUrl(false) + "/";
        HomeRequestApi api = getRestClient(HomeRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.unlinkDevices(homeId, deviceId, vendorDeviceId);
        callEnqueue(call, callback);
        return call;
    }
}
