/*
 * Static helpers that feed two sinks: Firebase Crashlytics for custom keys, log lines and the user
 * ID, and the SavantMVP analytics model for named events with JSON properties. Each record method
 * builds a JSONObject and sends it under a fixed event name, and a JSONException while building
 * silently drops that event. Breadcrumb helpers go through recordBreadCrumb, which adds a screenID
 * and picks a forward or back configuration-step event name. updateSystemAndUserInfo stamps device
 * and build identifiers on crash reports, plus the connected home's system ID once Savant is
 * initialised.
 */
package com.selrono.controlapp.analytics;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.selrono.Savant;
import com.selrono.control.messaging.SavantTrigger;
import com.selrono.controlapp.BuildConfig;
import com.selrono.controlapp.application.Control;
import com.selrono.core.data.room.Room;
import com.selrono.core.discovery.SavantHome;

import org.json.JSONException;
import org.json.JSONObject;

import savant.savantmvp.SavantMVP;
import savant.savantmvp.model.sdk.analytics.AnalyticsModel;

public class AppAnalytics {

    public static void setCrashProperty(String key, String value) {
        core().setCustomKey(key, value);
    }

    public static void log(int priority, String tag, String message) {
        // A null tag or message skips logging entirely; the tag is used only for the fallback
        // logcat line.
        if (message != null && tag != null) {
            try {
                // Only log guards the IllegalStateException; the other core() callers let it
                // propagate.
                core().log(message);
            } catch (IllegalStateException e) {
                // Cannot access Crashlytics
                Log.d(tag, "Can't access Crashlytics");
            }
        }
    }

    public static void breadCrumbStep(String screenID) {
        recordBreadCrumb(screenID, null, true);
    }

    /**
     * A caller-supplied properties object is modified in place, and any existing screenID key is
     * overwritten.
     */
    private static void recordBreadCrumb(String breadCrumb, JSONObject properties, boolean forward) {
        try {
            if (properties == null) {
                properties = new JSONObject();
            }
            properties.put("screenID", breadCrumb);
            AnalyticsModel model = getSavantAnalytics();
            // The flag selects between the two event names; breadCrumbStep sends no properties
            // other than screenID.
            model.recordEvent((forward ? "Configuration Step" : "Configuration Back Step"), properties);
        } catch (JSONException e) {
            // unable to save properties
        }
    }

    public static void recordOrientation() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("orientation", Control.isLandscape() ? "landscape" : "portrait");
            getSavantAnalytics().recordEvent("Orientation Change", properties);
        } catch (JSONException e) {

        }
    }

    public static void recordFavoritesCount(int count) {
        JSONObject properties = new JSONObject();
        try {
            // The count is sent as a string, so 5 is recorded as "5".
            properties.put("favoritesCount", "" + count);
            getSavantAnalytics().recordEvent("Favorites Tab Navigation", properties);
        } catch (JSONException e) {

        }
    }

    public static void recordNotificationEvent(SavantTrigger trigger) {
        JSONObject properties = new JSONObject();
        try {
            // The type is stringified by concatenation; a null trigger throws NullPointerException
            // here, which this catch does not handle.
            properties.put("notificationType", "" + trigger.type);
            getSavantAnalytics().recordEvent("Notification Created", properties);
        } catch (JSONException e) {
        }
    }

    public static void recordHomeScreenEvent(Room currentRoom, boolean hasImageBackground) {
        JSONObject properties = new JSONObject();
        try {
            // A null room means the home-level screen rather than a room screen.
            properties.put("type", currentRoom == null ? "home" : "room");
            properties.put("hasCustomImage", hasImageBackground);
            getSavantAnalytics().recordEvent("Home Screen Navigation", properties);
        } catch (JSONException e) {

        }
    }

    public static void breadCrumbPickEUIProvider(String deviceType, String provider, String codeset) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("deviceType",deviceType);
            // Missing provider or codeset values are omitted as keys rather than stored as nulls;
            // the breadcrumb name becomes the screenID.
            if (provider != null) {
                properties.put("provider", provider);
            }
            if (codeset != null) {
                properties.put("codeset", codeset);
            }
            recordBreadCrumb("Pick UEI Provider", properties,true);
        } catch (JSONException e) {
        }
    }

    public static void breadCrumbPickGracenoteProvider(String deviceType, String provider) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("deviceType",deviceType);
            if (provider != null) {
                properties.put("provider", provider);
            }
            recordBreadCrumb("Pick Gracenote Provider",properties,true);
        } catch (JSONException e){

        }
    }

    public static void updateSystemAndUserInfo(Context context) {
        // set user id to android ID
        String androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        // The device's ANDROID_ID serves as the Crashlytics user ID.
        core().setUserId(androidID);

        //set the build ID of the device
        core().setCustomKey("Device Build ID", Build.DISPLAY);

        core().setCustomKey("git_sha", BuildConfig.GIT_SHA);
        core().setCustomKey("version name", BuildConfig.VERSION_NAME);

        // If there is no initialized Savant instance, nothing to do
        if (!Savant.initialized()) {
            // The user and build keys above are still set when this returns early.
            return;
        }

        //Set the systemID for the connected home
        SavantHome currentHome = Savant.control.getCurrentHome();
        if (currentHome != null) {
            core().setCustomKey("systemID", currentHome.hostUID);
        }
    }

    public static AnalyticsModel getSavantAnalytics() {
        // The analytics model is looked up on each call rather than cached.
        return SavantMVP.shared().getModels().analyticsModel;
    }

    private static FirebaseCrashlytics core() {
        return FirebaseCrashlytics.getInstance();
    }
}
