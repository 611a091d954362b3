/*
 * Sends client check-in and notification-trigger requests to the cloud through Retrofit. Each
 * public method builds an optional body map and forms the endpoint from baseUrl(false) plus a
 * trailing slash. It then creates a NotificationRequestApi client with getHeaders(), enqueues the
 * call with the caller's callback via callEnqueue, and returns that Call. The class declares no
 * fields of its own.
 */
package com.selrono.core.cloud.resource.notification;

import android.os.Build;

import com.selrono.control.messaging.SavantTrigger;
import com.selrono.core.cloud.resource.ResourceRequest;
import com.selrono.core.discovery.SavantHome;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class NotificationRequest extends ResourceRequest {

    /**
     * Device manufacturer, model, OS release and the push identifier are added only when non-null,
     * so a missing value drops its key instead of being sent. appVersion and channel are put
     * unconditionally, even when null.
     */
    public Call clientCheckIn(String pushNotificationIdentifier, String channel, final String appVersion, RequestStringCallback callback) {
        Map<String, Object> request = new HashMap<>();

        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null) {
            request.put("manufacturer", manufacturer);
        }

        String model = Build.MODEL;
        if (model != null) {
            request.put("model", model);
        }

        String osVersion = Build.VERSION.RELEASE;
        if (osVersion != null) {
            request.put("osVersion", osVersion);
        }

        if (pushNotificationIdentifier != null) {
            request.put("pushNotificationIdentifier", pushNotificationIdentifier);
        }

        request.put("appVersion", appVersion);
        request.put("os", "Android");
        request.put("deviceType", "Android");
        request.put("channel", channel);

        // Retrofit requires a base URL that ends in a slash, and the relative paths in
        // NotificationRequestApi, such as api/clients, resolve beneath it.
        String endPoint = baseUrl(false) + "/";
        Call<ResponseBody> call = getRestClient(NotificationRequestApi.class, endPoint, getHeaders())
                .clientCheckIn(request);
        // The returned Call is the same object passed to callEnqueue, so the caller can keep it to
        // cancel the in-flight request.
        callEnqueue(call, callback);

        return call;
    }

    /**
     * Unlike check-in, every field here is put without a null check, and the body goes out as a
     * PUT to the same api/clients path for an existing clientId.
     */
    public Call updatedNotificationID(String pushNotificationIdentifier, String clientId, String appVersion, RequestCallback callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("clientId", clientId);
        request.put("pushNotificationIdentifier", pushNotificationIdentifier);
        request.put("appVersion", appVersion);

        String endPoint = baseUrl(false) + "/";
        Call<ResponseBody> call = getRestClient(NotificationRequestApi.class, endPoint, getHeaders())
                .updatedNotificationID(request);
        callEnqueue(call, callback);

        return call;
    }

    /**
     * home must be non-null because home.homeID is read before any request is built; results
     * arrive through an array callback.
     */
    public Call getTriggers(SavantHome home, RequestArrayCallback callback) {
        String endPoint = baseUrl(false) + "/";
        Call<ResponseBody> call = getRestClient(NotificationRequestApi.class, endPoint, getHeaders())
                .getTriggers(home.homeID);
        callEnqueue(call, callback);

        return call;
    }

    public Call createTrigger(SavantHome home, SavantTrigger trigger, RequestCallback callback) {
        // The trigger's own toMap() output is sent unchanged as the body, and modifyTrigger uses
        // the same conversion.
        Map<String, Object> request = trigger.toMap();

        String endPoint = baseUrl(false) + "/";
        Call<ResponseBody> call = getRestClient(NotificationRequestApi.class, endPoint, getHeaders())
                .createTrigger(home.homeID, request);
        callEnqueue(call, callback);

        return call;
    }

    /**
     * Enable, disable and delete send only home.homeID and trigger.id in the path with no body, so
     * the trigger's other fields are not transmitted.
     */
    public Call enableTrigger(SavantHome home, SavantTrigger trigger, RequestCallback callback) {
        String endPoint = baseUrl(false) + "/";
        Call<ResponseBody> call = getRestClient(NotificationRequestApi.class, endPoint, getHeaders())
                .enableTrigger(home.homeID, trigger.id);
        callEnqueue(call, callback);

        return call;
    }

    public Call disableTrigger(SavantHome home, SavantTrigger trigger, RequestCallback callback) {
        String endPoint = baseUrl(false) + "/";
        Call<ResponseBody> call = getRestClient(NotificationRequestApi.class, endPoint, getHeaders())
                .disableTrigger(home.homeID, trigger.id);
        callEnqueue(call, callback);

        return call;
    }

    public Call deleteTrigger(SavantHome home, SavantTrigger trigger, RequestCallback callback) {
        String endPoint = baseUrl(false) + "/";
        Call<ResponseBody> call = getRestClient(NotificationRequestApi.class, endPoint, getHeaders())
                .deleteTrigger(home.homeID, trigger.id);
        callEnqueue(call, callback);

        return call;
    }

    public Call modifyTrigger(SavantHome home, SavantTrigger trigger, RequestCallback callback) {
        Map<String, Object> request = trigger.toMap();

        String endPoint = baseUrl(false) + "/";
        Call<ResponseBody> call = getRestClient(NotificationRequestApi.class, endPoint, getHeaders())
                .modifyTrigger(home.homeID, trigger.id, request);
        callEnqueue(call, callback);

        return call;
    }
}
