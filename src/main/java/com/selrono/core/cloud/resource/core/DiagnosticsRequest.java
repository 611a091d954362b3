/*
 * Starts the two diagnostics calls for a user's logs. getLogUploadURL posts clientId,
 * clientAuxData and timestamp to the user's logs path, and notifyCloudUploadSuccessful puts an
 * uploadTime to one log under that path. Each method builds a DiagnosticsRequestApi client on
 * baseUrl(false) with getHeaders, hands the call to callEnqueue with the caller's callback, and
 * returns the call.
 */
package com.selrono.core.cloud.resource.core;

import com.selrono.core.cloud.resource.ResourceRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class DiagnosticsRequest extends ResourceRequest {

    public Call getLogUploadURL(String id, String clientId, String clientAuxData, long timeStamp,
                                RequestCallback requestCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("clientId", clientId);
        map.put("clientAuxData", clientAuxData);
        // timestamp is boxed into a Long, and all three keys are put even when the strings are
        // null.
        map.put("timestamp", timeStamp);

        String url = baseUrl(false) + "/";
        DiagnosticsRequestApi api = getRestClient(DiagnosticsRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.getLogUploadURL(id, map);
        callEnqueue(call, requestCallback);
        return call;
    }

    public Call notifyCloudUploadSuccessful(String id, String logId, long timeStamp,
                                            RequestCallback requestCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("uploadTime", timeStamp);

        String url = baseUrl(false) + "/";
        DiagnosticsRequestApi api = getRestClient(DiagnosticsRequestApi.class, url, getHeaders());
        Call<ResponseBody> call = api.notifyCloudUploadSuccessful(id, logId, map);
        callEnqueue(call, requestCallback);
        return call;
    }
}
