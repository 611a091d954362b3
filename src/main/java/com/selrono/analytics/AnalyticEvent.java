/*
 * Represents one analytics event as a host message. It carries a name, a JSON bag of properties, a
 * scope saying where it may be sent, and a flag asking the host to forward it to the cloud. The
 * static factories build events for services, scenes and favorite channels by adding a fixed set
 * of property keys. init reads the same "event" and "properties" keys back from a received map.
 * toMap is the outbound form: it mirrors those keys plus "forwardToCloud", which stays false
 * unless a recorder sets it before sending.
 */
package com.selrono.analytics;

import android.util.Log;

import com.selrono.control.messaging.SavantScene;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;
import com.selrono.core.data.service.Service;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticEvent extends SavantMessages.MessageBase {
    /**
     * May be null; toMap then omits the key and toString prints "Unknown Event".
     */
    String event;
    JSONObject properties;
    AnalyticScope scope;
    /**
     * Defaults to false and is only changed through setShouldForwardToCloud, which must happen
     * before toMap is called for the flag to be sent.
     */
    boolean forwardToCloud;

    public AnalyticEvent(String event, JSONObject properties, AnalyticScope scope) {
        super(null);
        this.event = event;
        this.properties = properties;
        this.scope = scope;
    }

    public AnalyticEvent(String event, AnalyticScope scope) {
        super(null);
        this.event = event;
        // Starts with an empty JSON object so the factory methods can add keys without a null
        // check.
        this.properties = new JSONObject();
        this.scope = scope;
    }

    @Override
    protected void init(Map<Object, Object> response) {
        // A value of the wrong type is only logged and event keeps whatever it held before, while
        // a missing key casts cleanly to null and clears it.
        try {
            event = (String) response.get("event");
        }catch (ClassCastException e){
            Log.e("AnalyticEvent", "Unable to get event key from message, incorrect type");
        }

        try {
            // Unlike event, a missing or null properties entry leaves the existing properties
            // object untouched.
            Map<Object, Object> props = (Map<Object, Object>) response.get("properties");
            if (props != null)
                properties = new JSONObject(props);
        }catch (ClassCastException e){
            Log.e("AnalyticEvent", "Unable to get event key from properties, incorrect type");
        }
    }

    public static AnalyticEvent eventWithService(String event, SavantDevice service, AnalyticScope scope){
        AnalyticEvent analyticEvent = new AnalyticEvent(event, scope);
        // Events for a null service, or one without an id, are still returned, just with no
        // serviceType property.
        if (service != null && service.serviceID != null){
            try {
                analyticEvent.properties.putOpt("serviceType", service.serviceID);
            } catch (JSONException e) {
                Log.w("AnalyticEvent", "Couldn't create service event. JSON error:" + e);
            }
        }
        return analyticEvent;
    }

    /**
     * Same as the SavantDevice overload, reading serviceID from a Service instead.
     */
    public static AnalyticEvent eventWithService(String event, Service service, AnalyticScope scope){
        AnalyticEvent analyticEvent = new AnalyticEvent(event, scope);
        if (service != null && service.serviceID != null){
            try {
                analyticEvent.properties.putOpt("serviceType", service.serviceID);
            } catch (JSONException e) {
                Log.w("AnalyticEvent", "Couldn't create service event. JSON error:" + e);
            }
        }
        return analyticEvent;
    }

    public static AnalyticEvent eventWithScene(String event, SavantScene.SceneItem scene, boolean isVoiceEvent, AnalyticScope scope){
        AnalyticEvent analyticEvent = new AnalyticEvent(event, scope);
        // fromVoice is added only when the scene has a name, so an unnamed scene yields an event
        // with no properties at all.
        if (scene != null && scene.name != null){
            try {
                analyticEvent.properties.putOpt("sceneName", scene.name);
                analyticEvent.properties.put("fromVoice", isVoiceEvent);
            } catch (JSONException e) {
                Log.w("AnalyticEvent", "Couldn't create service event. JSON error:" + e);
            }
        }
        return analyticEvent;
    }

    public static AnalyticEvent eventWithChannel(String event, SavantFavoriteChannel.Channel channel, AnalyticScope scope){
        AnalyticEvent analyticEvent = new AnalyticEvent(event, scope);
        // Both fields must be present; if either is null neither property is written, so the two
        // keys always appear together or not at all.
        if (channel != null && channel.channelDescription != null && channel.channelNum != null){
            try {
                analyticEvent.properties.put("favoriteName", channel.channelDescription);
                analyticEvent.properties.put("favoriteChannel", channel.channelNum);
            } catch (JSONException e) {
                Log.w("AnalyticEvent", "Couldn't create service event. JSON error:" + e);
            }
        }
        return analyticEvent;
    }


    @Override
    public Map<Object, Object> toMap() {
        Map<Object,Object> dict = new HashMap<>();
        if (event != null)
            dict.put("event", event);
        // Properties are copied into a plain HashMap so the message map holds no JSONObject.
        if (properties != null){
            Map<Object,Object> props = new HashMap<>();
            dict.put("properties", props);
            Iterator<?> keys = properties.keys();

            while( keys.hasNext() ){
                String key = (String)keys.next();
                // Keys for which opt yields null are skipped rather than stored.
                Object value = properties.opt(key);

                if (value != null) {
                    props.put(key, value);
                }
            }
        }
        // Written on every call, so the receiver sees false when no recorder requested forwarding.
        dict.put("forwardToCloud", forwardToCloud);
        return dict;
    }

    public void setShouldForwardToCloud(boolean forward){
        forwardToCloud = forward;
    }

    public AnalyticScope getScope(){
        return scope;
    }

    @Override
    public String toString(){
        // For example, event "tap" with properties {"a":1} prints tap - {"a":1}, and null
        // properties print as {}.
        String properties = this.properties != null ? this.properties.toString() : "{}";
        if (event != null)
            return event + " - " + properties;
        else
            return "Unknown Event - " + properties;
    }
}
