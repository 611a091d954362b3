/*
 * Stores a user, a permission set, a home and a service history in one SharedPreferences store as
 * flat keys, and rebuilds them from it. Each record has its own group of key constants shared by a
 * get, a save and a remove method, so the three stay in step only while they list the same keys.
 * Saves batch every write in one editor and finish with apply; reads fill in a fresh object and
 * use a default for each absent key. List values are kept as strings: JSON array text for
 * permission blacklists and a comma-joined string for the service history.
 */
package com.selrono.control.utility;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.selrono.core.cloud.resource.user.AccountType;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static helpers and constant keys, with no instance state. Every method takes the
 * SharedPreferences to act on, so a read sees a save only when both are given the same preferences
 * object.
 */
public class SharedPreferencesUtils {

    // Save Savant User

    private static final String PREFERENCES_SAVANT_USER_ID = "preferences_savant_user_id";
    /**
     * Changing any of these key strings leaves values already written under the old string
     * unreadable, because the getters look up only the current names.
     */
    private static final String PREFERENCES_SAVANT_USER_TYPE = "preferences_savant_user_type";
    private static final String PREFERENCES_SAVANT_USER_EMAIL = "preferences_savant_user_email";
    private static final String PREFERENCES_SAVANT_USER_FIRST_NAME = "preferences_savant_user_first_name";
    private static final String PREFERENCES_SAVANT_USER_LAST_NAME = "preferences_savant_user_last_name";
    private static final String PREFERENCES_SAVANT_USER_PROFILE_PIC_URL = "preferences_savant_user_profile_picture_url";
    private static final String PREFERENCES_SAVANT_USER_AUTHENTICATION = "preferences_savant_user_authentication";
    private static final String PREFERENCES_SAVANT_USER_PIN_AUTH_REQUIRED = "preferences_savant_user_pin_auth_required";
    private static final String PREFERENCES_SAVANT_USER_PIN_IS_NULL = "preferences_savant_user_pin_is_null";
    private static final String PREFERENCES_SAVANT_USER_IS_CURRENT = "preferences_savant_user_is_current";
    private static final String PREFERENCES_SAVANT_USER_EMAIL_VERIFICATION_DATE = "preferences_savant_user_email_verification_date";
    private static final String PREFERENCES_SAVANT_USER_CREATED = "preferences_savant_user_created";

    /**
     * Returns null when the id and email keys are both absent or empty. This is the same test
     * saveSavantUser uses to skip a write, so any user that save accepted can be read back. Other
     * fields fall back to per-key defaults: the type becomes the regular-user type, most booleans
     * become false, the PIN flag becomes true and both longs become 0.
     */
    public static SavantUser getSavantUser(SharedPreferences preferences) {
        final SavantUser user = new SavantUser();
        user.id = preferences.getString(PREFERENCES_SAVANT_USER_ID, null);
        user.email = preferences.getString(PREFERENCES_SAVANT_USER_EMAIL, null);

        // For example, an id of null with an email of "" returns null, while an empty id with a
        // stored email goes on to build the user.
        if (TextUtils.isEmpty(user.id) && TextUtils.isEmpty(user.email)) {
            return null;
        }

        // An absent type reads as the regular-user account type rather than 0, so a record saved
        // without a type is still treated as a regular user.
        user.type = preferences.getInt(PREFERENCES_SAVANT_USER_TYPE, AccountType.REGULAR_USER.getType());
        user.firstName = preferences.getString(PREFERENCES_SAVANT_USER_FIRST_NAME, null);
        user.lastName = preferences.getString(PREFERENCES_SAVANT_USER_LAST_NAME, null);
        user.profilePicUrl = preferences.getString(PREFERENCES_SAVANT_USER_PROFILE_PIC_URL, null);
        user.authentication = preferences.getBoolean(PREFERENCES_SAVANT_USER_AUTHENTICATION, false);
        user.pinAuthRequired = preferences.getBoolean(PREFERENCES_SAVANT_USER_PIN_AUTH_REQUIRED, false);
        // This flag alone defaults to true, so a missing key reads as "no PIN set" rather than as
        // a PIN being present.
        user.pinCodeIsNull = preferences.getBoolean(PREFERENCES_SAVANT_USER_PIN_IS_NULL, true);
        user.isCurrentUser = preferences.getBoolean(PREFERENCES_SAVANT_USER_IS_CURRENT, false);
        // A stored 0 and a missing key both give 0L here, so callers cannot tell "never set" from
        // an explicit zero.
        user.emailVerificationDate = preferences.getLong(PREFERENCES_SAVANT_USER_EMAIL_VERIFICATION_DATE, 0L);
        user.created = preferences.getLong(PREFERENCES_SAVANT_USER_CREATED, 0L);

        return user;
    }

    /**
     * Quietly does nothing when the user has neither an id nor an email, so the user already
     * stored stays as it was. For any other user, every field is written. With SharedPreferences,
     * passing a null string to putString acts like remove, so a null name or picture URL deletes
     * that key and reads back as null.
     */
    public static void saveSavantUser(SharedPreferences preferences, SavantUser user) {
        if (TextUtils.isEmpty(user.id) && TextUtils.isEmpty(user.email)) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_SAVANT_USER_ID, user.id)
                .putInt(PREFERENCES_SAVANT_USER_TYPE, user.type)
                .putString(PREFERENCES_SAVANT_USER_EMAIL, user.email)
                .putString(PREFERENCES_SAVANT_USER_FIRST_NAME, user.firstName)
                .putString(PREFERENCES_SAVANT_USER_LAST_NAME, user.lastName)
                .putString(PREFERENCES_SAVANT_USER_PROFILE_PIC_URL, user.profilePicUrl)
                .putBoolean(PREFERENCES_SAVANT_USER_AUTHENTICATION, user.authentication)
                .putBoolean(PREFERENCES_SAVANT_USER_PIN_AUTH_REQUIRED, user.pinAuthRequired)
                .putBoolean(PREFERENCES_SAVANT_USER_PIN_IS_NULL, user.pinCodeIsNull)
                .putBoolean(PREFERENCES_SAVANT_USER_IS_CURRENT, user.isCurrentUser)
                .putLong(PREFERENCES_SAVANT_USER_EMAIL_VERIFICATION_DATE, user.emailVerificationDate)
                .putLong(PREFERENCES_SAVANT_USER_CREATED, user.created);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getSavantUser call right after this sees the new values.
        editor.apply();
    }

    /**
     * Deletes the same twelve keys that saveSavantUser writes. After this, getSavantUser returns
     * null because the id and email are gone.
     */
    public static void removeSavantUser(SharedPreferences preferences) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREFERENCES_SAVANT_USER_ID)
                .remove(PREFERENCES_SAVANT_USER_TYPE)
                .remove(PREFERENCES_SAVANT_USER_EMAIL)
                .remove(PREFERENCES_SAVANT_USER_FIRST_NAME)
                .remove(PREFERENCES_SAVANT_USER_LAST_NAME)
                .remove(PREFERENCES_SAVANT_USER_PROFILE_PIC_URL)
                .remove(PREFERENCES_SAVANT_USER_AUTHENTICATION)
                .remove(PREFERENCES_SAVANT_USER_PIN_AUTH_REQUIRED)
                .remove(PREFERENCES_SAVANT_USER_PIN_IS_NULL)
                .remove(PREFERENCES_SAVANT_USER_IS_CURRENT)
                .remove(PREFERENCES_SAVANT_USER_EMAIL_VERIFICATION_DATE)
                .remove(PREFERENCES_SAVANT_USER_CREATED);
        editor.apply();
    }

    // Save Savant Permissions

    private static final String PREFERENCES_SAVANT_PERMISSIONS_ADMIN = "preferences_savant_permissions_admin";
    /**
     * The admin and remote keys also serve as the marker that a permission record exists, because
     * getSavantPermissions checks for them before reading anything else.
     */
    private static final String PREFERENCES_SAVANT_PERMISSIONS_REMOTE = "preferences_savant_permissions_remote";
    private static final String PREFERENCES_SAVANT_PERMISSIONS_NOTIFICATIONS = "preferences_savant_permissions_notifications";
    private static final String PREFERENCES_SAVANT_PERMISSIONS_ROOM_BLACK_LIST = "preferences_savant_permissions_room_black_list";
    private static final String PREFERENCES_SAVANT_PERMISSIONS_SERVICE_TYPE_BLACK_LIST = "preferences_savant_permissions_service_type_black_list";

    /**
     * Returns null only when neither the admin key nor the remote key is present.
     * saveSavantPermissions always writes both, so a saved record always passes this test. Each
     * blacklist is parsed from JSON text only when its stored string is non-empty; otherwise that
     * field keeps whatever value new SavantPermissions() gave it.
     */
    public static SavantPermissions getSavantPermissions(SharedPreferences preferences) {
        if (!preferences.contains(PREFERENCES_SAVANT_PERMISSIONS_ADMIN) &&
                !preferences.contains(PREFERENCES_SAVANT_PERMISSIONS_REMOTE)) {
            return null;
        }

        final SavantPermissions permissions = new SavantPermissions();
        permissions.admin = preferences.getBoolean(PREFERENCES_SAVANT_PERMISSIONS_ADMIN, false);
        permissions.remote = preferences.getBoolean(PREFERENCES_SAVANT_PERMISSIONS_REMOTE, false);
        permissions.notifications = preferences.getBoolean(PREFERENCES_SAVANT_PERMISSIONS_NOTIFICATIONS, false);

        // One variable is shared by both blacklists. Each branch assigns it in either the try or
        // the catch before use, so a room result cannot carry over into the service-type branch.
        JSONArray array;

        final String roomBlackList = preferences.getString(PREFERENCES_SAVANT_PERMISSIONS_ROOM_BLACK_LIST, null);
        if (!TextUtils.isEmpty(roomBlackList)) {
            try {
                array = new JSONArray(roomBlackList);
            } catch (JSONException e) {
                // On a parse failure the stack trace is printed and null is passed to
                // JSONUtils.toList, so the error does not propagate out of this getter.
                e.printStackTrace();
                array = null;
            }
            permissions.roomBlacklist = JSONUtils.toList(array);
        }

        final String serviceTypeBlackList = preferences.getString(PREFERENCES_SAVANT_PERMISSIONS_SERVICE_TYPE_BLACK_LIST, null);
        if (!TextUtils.isEmpty(serviceTypeBlackList)) {
            try {
                array = new JSONArray(serviceTypeBlackList);
            } catch (JSONException e) {
                e.printStackTrace();
                array = null;
            }
            permissions.serviceTypeBlacklist = JSONUtils.toList(array);
        }

        // Runs after both blacklists and the flags are loaded, so it works from the stored values.
        // Moving it above the parsing would make it run on the defaults instead.
        permissions.initServicePermission();
        return permissions;
    }

    /**
     * Always writes the three booleans, which also makes the record visible to
     * getSavantPermissions. Each blacklist is turned into a JSONArray and stored as its string
     * form. When the conversion yields null, the old key is removed so a list from an earlier save
     * is not read back.
     */
    public static void saveSavantPermissions(SharedPreferences preferences, SavantPermissions permissions) {
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PREFERENCES_SAVANT_PERMISSIONS_ADMIN, permissions.admin);
        editor.putBoolean(PREFERENCES_SAVANT_PERMISSIONS_REMOTE, permissions.remote);
        editor.putBoolean(PREFERENCES_SAVANT_PERMISSIONS_NOTIFICATIONS, permissions.notifications);

        final JSONArray roomBlackList = JSONUtils.toJSONArray(permissions.roomBlacklist);
        if (roomBlackList != null) {
            editor.putString(PREFERENCES_SAVANT_PERMISSIONS_ROOM_BLACK_LIST, roomBlackList.toString());
        } else {
            // Without this remove, a room blacklist saved earlier would survive a save whose list
            // converts to null.
            editor.remove(PREFERENCES_SAVANT_PERMISSIONS_ROOM_BLACK_LIST);
        }

        final JSONArray serviceTypeBlackList = JSONUtils.toJSONArray(permissions.serviceTypeBlacklist);
        if (serviceTypeBlackList != null) {
            editor.putString(PREFERENCES_SAVANT_PERMISSIONS_SERVICE_TYPE_BLACK_LIST, serviceTypeBlackList.toString());
        } else {
            // The service-type blacklist follows the same rule: removing the key keeps a stale
            // list from reappearing.
            editor.remove(PREFERENCES_SAVANT_PERMISSIONS_SERVICE_TYPE_BLACK_LIST);
        }

        editor.apply();
    }

    /**
     * Removes all five permission keys. After this, getSavantPermissions returns null because
     * neither the admin key nor the remote key remains.
     */
    public static void removeSavantPermissions(SharedPreferences preferences) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREFERENCES_SAVANT_PERMISSIONS_ADMIN)
                .remove(PREFERENCES_SAVANT_PERMISSIONS_REMOTE)
                .remove(PREFERENCES_SAVANT_PERMISSIONS_NOTIFICATIONS)
                .remove(PREFERENCES_SAVANT_PERMISSIONS_ROOM_BLACK_LIST)
                .remove(PREFERENCES_SAVANT_PERMISSIONS_SERVICE_TYPE_BLACK_LIST);
        editor.apply();
    }

    // Save Savant Home

    private static final String PREFERENCES_SAVANT_HOME_HOST_UID = "preferences_savant_home_host_uid";
    private static final String PREFERENCES_SAVANT_HOME_NAME = "preferences_savant_home_name";
    private static final String PREFERENCES_SAVANT_HOME_IMAGE_URL = "preferences_savant_home_image_url";
    private static final String PREFERENCES_SAVANT_HOME_POSTAL_CODE = "preferences_savant_home_postal_code";
    private static final String PREFERENCES_SAVANT_HOME_LATITUDE = "preferences_savant_home_latitude";
    private static final String PREFERENCES_SAVANT_HOME_LONGITUDE = "preferences_savant_home_longitude";
    private static final String PREFERENCES_SAVANT_HOME_SCHEME = "preferences_savant_home_scheme";
    private static final String PREFERENCES_SAVANT_HOME_ID = "preferences_savant_home_id";
    /**
     * This is the only home key that getSavantHome checks for presence, because its field can be
     * null and an absent key must leave that field unset.
     */
    private static final String PREFERENCES_SAVANT_HOME_VERSION = "preferences_savant_home_version";
    private static final String PREFERENCES_SAVANT_HOME_CHANNEL = "preferences_savant_home_channel";
    private static final String PREFERENCES_SAVANT_HOME_CONFIG_STATUS = "preferences_savant_home_config_status";
    private static final String PREFERENCES_SAVANT_HOME_CLOUD_STATUS = "preferences_savant_home_cloud_status";
    private static final String PREFERENCES_SAVANT_HOME_HOST_NAME = "preferences_savant_home_host_name";
    private static final String PREFERENCES_SAVANT_HOME_PORT = "preferences_savant_home_port";
    private static final String PREFERENCES_SAVANT_HOME_TYPE = "preferences_savant_home_type";
    private static final String PREFERENCES_SAVANT_HOME_CELL_URL = "preferences_savant_home_cell_url";
    private static final String PREFERENCES_SAVANT_HOME_REMOTE_ACCESS_ENABLED = "preferences_savant_home_remote_access_enabled";
    private static final String PREFERENCES_SAVANT_HOME_NOTIFICATIONS_ENABLED = "preferences_savant_home_notifications_enabled";
    private static final String PREFERENCES_SAVANT_HOME_ONBOARD_KEY = "preferences_savant_home_onboard_key";
    private static final String PREFERENCES_SAVANT_HOME_IS_CLOUD = "preferences_savant_home_is_cloud";
    private static final String PREFERENCES_SAVANT_HOME_IS_LOCALLY_AVAILABLE = "preferences_savant_home_is_locally_available";
    private static final String PREFERENCES_SAVANT_HOME_USE_CLOUD_CREDENTIALS = "preferences_savant_home_use_cloud_credentials";
    private static final String PREFERENCES_SAVANT_HOME_ONLINE = "preferences_savant_home_online";
    private static final String PREFERENCES_SAVANT_HOME_WIFI_SSID = "preferences_savant_home_wifi_ssid";
    private static final String PREFERENCES_SAVANT_HOME_BLUETOOTH_ADDRESS = "preferences_savant_home_bluetooth_address";
    private static final String PREFERENCES_SAVANT_HOME_BUILD_VERSION = "preferences_savant_home_build_version";
    private static final String PREFERENCES_SAVANT_HOME_BUILD_NUMBER = "preferences_savant_home_build_number";
    private static final String PREFERENCES_SAVANT_HOME_CONFIGURATION_STATUS = "preferences_savant_home_configuration_status";
    private static final String PREFERENCES_SAVANT_HOME_CLOUD_ENVIRONMENT = "preferences_savant_home_cloud_environment";
    private static final String PREFERENCES_SAVANT_HOME_ACCESS_DISABLE_REASON = "preferences_savant_home_access_disable_reason";
    private static final String PREFERENCES_SAVANT_HOME_NOTIFICATIONS_DISABLE_REASON = "preferences_savant_home_notifications_disable_reason";

    /**
     * Unlike the user and permission getters, this never returns null. With nothing stored, it
     * returns a new SavantHome whose strings are null, whose booleans are false and whose numeric
     * fields are 0. The exceptions are port and type, which keep the values the constructor set,
     * and version and buildVersion, which are left untouched when their keys are absent.
     */
    public static SavantHome getSavantHome(SharedPreferences preferences) {
        final SavantHome home = new SavantHome();
        home.hostUID = preferences.getString(PREFERENCES_SAVANT_HOME_HOST_UID, null);
        home.name = preferences.getString(PREFERENCES_SAVANT_HOME_NAME, null);
        home.imageUrl = preferences.getString(PREFERENCES_SAVANT_HOME_IMAGE_URL, null);
        home.postalCode = preferences.getString(PREFERENCES_SAVANT_HOME_POSTAL_CODE, null);
        // SharedPreferences has no double type, so saveSavantHome stores the exact bits via
        // doubleToRawLongBits, and this call reverses that without loss. A missing key gives 0L,
        // which decodes to 0.0.
        home.latitude = Double.longBitsToDouble(preferences.getLong(PREFERENCES_SAVANT_HOME_LATITUDE, 0L));
        home.longitude = Double.longBitsToDouble(preferences.getLong(PREFERENCES_SAVANT_HOME_LONGITUDE, 0L));
        home.scheme = preferences.getString(PREFERENCES_SAVANT_HOME_SCHEME, null);
        home.homeID = preferences.getString(PREFERENCES_SAVANT_HOME_ID, null);

        // The contains check is needed because getInt must be given an int default. Without it, an
        // absent version would read as 0 instead of leaving the field as new SavantHome() set it.
        if (preferences.contains(PREFERENCES_SAVANT_HOME_VERSION)) {
            home.version = preferences.getInt(PREFERENCES_SAVANT_HOME_VERSION, 0);
        }

        home.channel = preferences.getInt(PREFERENCES_SAVANT_HOME_CHANNEL, 0);
        home.configStatus = preferences.getInt(PREFERENCES_SAVANT_HOME_CONFIG_STATUS, 0);
        home.cloudStatus = preferences.getInt(PREFERENCES_SAVANT_HOME_CLOUD_STATUS, 0);
        home.hostName = preferences.getString(PREFERENCES_SAVANT_HOME_HOST_NAME, null);
        // The fallback is the field's current value, so an absent key keeps the constructor's port
        // and type instead of forcing them to 0.
        home.port = preferences.getInt(PREFERENCES_SAVANT_HOME_PORT, home.port);
        home.type = preferences.getInt(PREFERENCES_SAVANT_HOME_TYPE, home.type);
        home.cellURL = preferences.getString(PREFERENCES_SAVANT_HOME_CELL_URL, null);
        home.allowCloudControl = preferences.getBoolean(PREFERENCES_SAVANT_HOME_REMOTE_ACCESS_ENABLED, false);
        home.allowNotifications = preferences.getBoolean(PREFERENCES_SAVANT_HOME_NOTIFICATIONS_ENABLED, false);
        home.onboardKey = preferences.getString(PREFERENCES_SAVANT_HOME_ONBOARD_KEY, null);
        home.isCloud = preferences.getBoolean(PREFERENCES_SAVANT_HOME_IS_CLOUD, false);
        home.isLocallyAvailable = preferences.getBoolean(PREFERENCES_SAVANT_HOME_IS_LOCALLY_AVAILABLE, false);
        home.useCloudCredentials = preferences.getBoolean(PREFERENCES_SAVANT_HOME_USE_CLOUD_CREDENTIALS, false);
        home.online = preferences.getBoolean(PREFERENCES_SAVANT_HOME_ONLINE, false);
        home.wifiSSID = preferences.getString(PREFERENCES_SAVANT_HOME_WIFI_SSID, null);
        home.bluetoothAddress = preferences.getString(PREFERENCES_SAVANT_HOME_BLUETOOTH_ADDRESS, null);

        // The build version is stored as the string from Version.get(). It is rebuilt with the
        // Version constructor only when that string is non-empty; otherwise buildVersion keeps its
        // constructor value.
        final String buildVersion = preferences.getString(PREFERENCES_SAVANT_HOME_BUILD_VERSION, null);
        if (!TextUtils.isEmpty(buildVersion)) {
            home.buildVersion = new Version(buildVersion);
        }

        home.buildNumber = preferences.getInt(PREFERENCES_SAVANT_HOME_BUILD_NUMBER, 0);
        home.configurationStatus = preferences.getInt(PREFERENCES_SAVANT_HOME_CONFIGURATION_STATUS, 0);
        home.cloudEnvironment = preferences.getString(PREFERENCES_SAVANT_HOME_CLOUD_ENVIRONMENT, null);
        home.accessDisableReason = preferences.getInt(PREFERENCES_SAVANT_HOME_ACCESS_DISABLE_REASON, 0);
        home.notificationsDisableReason = preferences.getInt(PREFERENCES_SAVANT_HOME_NOTIFICATIONS_DISABLE_REASON, 0);

        return home;
    }

    /**
     * Writes every home field in one editor, with one apply at the end. A null string field
     * removes its key, because putString with null acts as remove. Version and build version are
     * handled after the chain because each needs a null check before it can be written.
     */
    public static void saveSavantHome(SharedPreferences preferences, SavantHome home) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_SAVANT_HOME_HOST_UID, home.hostUID)
                .putString(PREFERENCES_SAVANT_HOME_NAME, home.name)
                .putString(PREFERENCES_SAVANT_HOME_IMAGE_URL, home.imageUrl)
                .putString(PREFERENCES_SAVANT_HOME_POSTAL_CODE, home.postalCode)
                .putLong(PREFERENCES_SAVANT_HOME_LATITUDE, Double.doubleToRawLongBits(home.latitude))
                .putLong(PREFERENCES_SAVANT_HOME_LONGITUDE, Double.doubleToRawLongBits(home.longitude))
                .putString(PREFERENCES_SAVANT_HOME_SCHEME, home.scheme)
                .putString(PREFERENCES_SAVANT_HOME_ID, home.homeID)
                .putInt(PREFERENCES_SAVANT_HOME_CHANNEL, home.channel)
                .putInt(PREFERENCES_SAVANT_HOME_CONFIG_STATUS, home.configStatus)
                .putInt(PREFERENCES_SAVANT_HOME_CLOUD_STATUS, home.cloudStatus)
                .putString(PREFERENCES_SAVANT_HOME_HOST_NAME, home.hostName)
                .putInt(PREFERENCES_SAVANT_HOME_PORT, home.port)
                .putInt(PREFERENCES_SAVANT_HOME_TYPE, home.type)
                .putString(PREFERENCES_SAVANT_HOME_CELL_URL, home.cellURL)
                .putBoolean(PREFERENCES_SAVANT_HOME_REMOTE_ACCESS_ENABLED, home.allowCloudControl)
                .putBoolean(PREFERENCES_SAVANT_HOME_NOTIFICATIONS_ENABLED, home.allowNotifications)
                .putString(PREFERENCES_SAVANT_HOME_ONBOARD_KEY, home.onboardKey)
                .putBoolean(PREFERENCES_SAVANT_HOME_IS_CLOUD, home.isCloud)
                .putBoolean(PREFERENCES_SAVANT_HOME_IS_LOCALLY_AVAILABLE, home.isLocallyAvailable)
                .putBoolean(PREFERENCES_SAVANT_HOME_USE_CLOUD_CREDENTIALS, home.useCloudCredentials)
                .putBoolean(PREFERENCES_SAVANT_HOME_ONLINE, home.online)
                .putString(PREFERENCES_SAVANT_HOME_WIFI_SSID, home.wifiSSID)
                .putString(PREFERENCES_SAVANT_HOME_BLUETOOTH_ADDRESS, home.bluetoothAddress)
                .putInt(PREFERENCES_SAVANT_HOME_BUILD_NUMBER, home.buildNumber)
                .putInt(PREFERENCES_SAVANT_HOME_CONFIGURATION_STATUS, home.configurationStatus)
                .putString(PREFERENCES_SAVANT_HOME_CLOUD_ENVIRONMENT, home.cloudEnvironment)
                .putInt(PREFERENCES_SAVANT_HOME_ACCESS_DISABLE_REASON, home.accessDisableReason)
                .putInt(PREFERENCES_SAVANT_HOME_NOTIFICATIONS_DISABLE_REASON, home.notificationsDisableReason);

        // The version field is a boxed value. Unboxing a null into putInt would throw
        // NullPointerException, so a null version removes the key instead, and getSavantHome's
        // contains check then leaves the field unset.
        if (home.version != null) {
            editor.putInt(PREFERENCES_SAVANT_HOME_VERSION, home.version);
        } else {
            editor.remove(PREFERENCES_SAVANT_HOME_VERSION);
        }

        // The build version is written in string form. A null build version clears the key so that
        // an older string does not come back on the next read.
        if (home.buildVersion != null) {
            editor.putString(PREFERENCES_SAVANT_HOME_BUILD_VERSION, home.buildVersion.get());
        } else {
            editor.remove(PREFERENCES_SAVANT_HOME_BUILD_VERSION);
        }

        editor.apply();
    }

    /**
     * Deletes every home key written by saveSavantHome, including version and build version. After
     * this, getSavantHome still returns an object, filled entirely with defaults.
     */
    public static void removeSavantHome(SharedPreferences preferences) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(PREFERENCES_SAVANT_HOME_HOST_UID)
                .remove(PREFERENCES_SAVANT_HOME_NAME)
                .remove(PREFERENCES_SAVANT_HOME_IMAGE_URL)
                .remove(PREFERENCES_SAVANT_HOME_POSTAL_CODE)
                .remove(PREFERENCES_SAVANT_HOME_LATITUDE)
                .remove(PREFERENCES_SAVANT_HOME_LONGITUDE)
                .remove(PREFERENCES_SAVANT_HOME_SCHEME)
                .remove(PREFERENCES_SAVANT_HOME_ID)
                .remove(PREFERENCES_SAVANT_HOME_VERSION)
                .remove(PREFERENCES_SAVANT_HOME_CHANNEL)
                .remove(PREFERENCES_SAVANT_HOME_CONFIG_STATUS)
                .remove(PREFERENCES_SAVANT_HOME_CLOUD_STATUS)
                .remove(PREFERENCES_SAVANT_HOME_HOST_NAME)
                .remove(PREFERENCES_SAVANT_HOME_PORT)
                .remove(PREFERENCES_SAVANT_HOME_TYPE)
                .remove(PREFERENCES_SAVANT_HOME_CELL_URL)
                .remove(PREFERENCES_SAVANT_HOME_REMOTE_ACCESS_ENABLED)
                .remove(PREFERENCES_SAVANT_HOME_NOTIFICATIONS_ENABLED)
                .remove(PREFERENCES_SAVANT_HOME_ONBOARD_KEY)
                .remove(PREFERENCES_SAVANT_HOME_IS_CLOUD)
                .remove(PREFERENCES_SAVANT_HOME_IS_LOCALLY_AVAILABLE)
                .remove(PREFERENCES_SAVANT_HOME_USE_CLOUD_CREDENTIALS)
                .remove(PREFERENCES_SAVANT_HOME_ONLINE)
                .remove(PREFERENCES_SAVANT_HOME_WIFI_SSID)
                .remove(PREFERENCES_SAVANT_HOME_BLUETOOTH_ADDRESS)
                .remove(PREFERENCES_SAVANT_HOME_BUILD_VERSION)
                .remove(PREFERENCES_SAVANT_HOME_BUILD_NUMBER)
                .remove(PREFERENCES_SAVANT_HOME_CONFIGURATION_STATUS)
                .remove(PREFERENCES_SAVANT_HOME_CLOUD_ENVIRONMENT)
                .remove(PREFERENCES_SAVANT_HOME_ACCESS_DISABLE_REASON)
                .remove(PREFERENCES_SAVANT_HOME_NOTIFICATIONS_DISABLE_REASON);
        editor.apply();
    }

    // Save Service History

    private static final String SERVICE_HISTORY = "service_history";

    /**
     * Returns without writing when ListUtils.isEmpty reports the list empty, so an existing
     * history is kept rather than cleared. Otherwise each service's string form is written
     * followed by a comma, and the stored value always ends with one; for example, two services
     * with strings "a" and "b" give "a,b,".
     */
    public static void saveServiceHistory(SharedPreferences preferences, List<Service> services) {
        if (ListUtils.isEmpty(services)) {
            return;
        }

        final SharedPreferences.Editor editor = preferences.edit();

        final StringBuilder builder = new StringBuilder();

        for (Service service : services) {
            builder.append(service.getServiceString());
            builder.append(",");
        }

        // Replaces any earlier history entirely; entries are not added to what was stored before.
        editor.putString(SERVICE_HISTORY, builder.toString());
        editor.apply();
    }

    /**
     * An absent key reads as "", which returns an empty list. Otherwise the string is split on
     * commas, and each piece is turned back into a Service through its String constructor.
     * String.split drops trailing empty strings, so the comma that save adds at the end creates no
     * blank entry: "a,b," becomes the two pieces "a" and "b".
     */
    public static List<Service> getServiceHistory(SharedPreferences preferences) {
        final String history = preferences.getString(SERVICE_HISTORY, "");

        if (history.isEmpty()) {
            // Collections.emptyList returns an immutable list, so callers cannot add to it. A
            // non-empty history, by contrast, comes back as a new ArrayList that can be modified.
            return Collections.emptyList();
        }

        final List<Service> historyList = new ArrayList<>();
        final String[] services = history.split(",");

        for (String s : services) {
            historyList.add(new Service(s));
        }

        return historyList;
    }
}
