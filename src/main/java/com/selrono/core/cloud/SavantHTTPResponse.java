package com.selrono.core.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The outcome of one REST call. A cloud body has the form
 * {@code {"payload": ..., "error": {"code": 110, "name": "...", "message": "..."}}}; the payload
 * may be an object, an array, a string or a boolean, read through the matching getter. A body that
 * carries an error fails with errorType 2 and the error's code and message.
 *
 * errorType: 0 no usable response (I/O or parse failure), 1 a non-2xx HTTP status or an unexpected
 * failure, 2 an error reported in the body.
 */
public class SavantHTTPResponse {

    public boolean succeeded;
    public int errorType;
    public int errorCode;
    public String errorString;

    private JSONObject json;

    /**
     * Keeps the body. An "error" object in it turns the response into a failure.
     */
    public void setJSON(JSONObject json) {
        this.json = json;
        JSONObject error = json != null ? json.optJSONObject("error") : null;
        if (error != null) {
            succeeded = false;
            errorType = 2;
            errorCode = error.optInt("code");
            errorString = error.optString("message", error.optString("name", null));
        }
    }

    /**
     * The payload object. A body without a "payload" key is itself the payload.
     */
    public JSONObject getPayload() {
        if (json == null) {
            return null;
        }
        if (!json.has("payload")) {
            return json;
        }
        return json.optJSONObject("payload");
    }

    public JSONArray getPayloadArray() {
        return json != null ? json.optJSONArray("payload") : null;
    }

    /**
     * A JSON boolean, or the text "true"/"false"; null for anything else.
     */
    public Boolean getPayloadBoolean() {
        Object payload = json != null ? json.opt("payload") : null;
        if (payload instanceof Boolean) {
            return (Boolean) payload;
        }
        if (payload instanceof String) {
            String text = (String) payload;
            if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
                return Boolean.valueOf(text);
            }
        }
        return null;
    }

    /**
     * The payload as text; null when it is missing or JSON null.
     */
    public String getPayloadString() {
        Object payload = json != null ? json.opt("payload") : null;
        if (payload == null || payload == JSONObject.NULL) {
            return null;
        }
        return payload.toString();
    }
}
