// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage), written from
// the app's calls: a received push message and its data payload.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;

    /** A message whose data payload is the string values of {@code bundle}. */
    public RemoteMessage(Bundle bundle) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null) values.put(key, value);
        }
        data = Collections.unmodifiableMap(values);
    }

    public Map<String, String> getData() {
        return data;
    }
}
