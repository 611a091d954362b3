/*
 * Applies and saves the panel's hardware settings (screen brightness, screen-off timeout,
 * proximity sensor status, shake-to-wake sensitivity and fixed screen rotation), and also handles
 * factory reset and reboot. All state lives in static fields, so init must run first with a
 * Context. init stores the context, sets the default input method, turns off auto-rotation, loads
 * saved values over DEFAULT_SET and applies them again. Each public setter clamps or normalizes
 * its input, caches it for the matching getter, writes it to Android system settings or a hardware
 * interface, and stores it in the app settings. applyConfigurations applies a whole ConfigSet and
 * can skip the saving; the brightness, sleep, proximity and orientation setters log failures
 * instead of throwing them.
 */
package com.selrono.controlapp.settings.devicesettings;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.Surface;

import com.selrono.Savant;
import com.selrono.control.credentialstorage.CredentialStorage;
import com.selrono.core.settings.SettingsManager;
import com.selrono.platform.SavantPlatform;
import com.selrono.platform.utils.SavantInterfaceProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class PanelConfiguration {

    private static final String TAG = PanelConfiguration.class.getSimpleName();
    /**
     * Keys under which values are stored in the app settings; fetchInitialValues reads back the
     * same keys, so renaming one loses the value saved under the old name.
     */
    private static final String BRIGHTNESS_KEY = "brightness";
    private static final String SLEEP_TIME_KEY = "sleeptime";
    private static final String PROXIMITY_SENSOR_KEY = "proximitysensor";
    private static final String WAKE_SENSITIVITY_KEY = "wakesensivity";
    private static final String ORIENTATION_KEY = "orientation";

    /**
     * Raw values written to Settings.System.SCREEN_BRIGHTNESS; setScreenBrightness clamps anything
     * above VERY_HIGH down to it.
     */
    public static class Brightness {
        public static final int LOW = 16;
        public static final int MEDIUM = 32;
        public static final int HIGH = 64;

        public static final int VERY_HIGH = 128;
        public static final int VERY_LOW = 4;
    }

    /**
     * Timeouts in milliseconds for Settings.System.SCREEN_OFF_TIMEOUT; MIN and MAX bound what
     * setSleepTime accepts.
     */
    public static final class SleepTime {
        public static final int SECONDS_30 = (30 * 1000);
        public static final int MINUTES_1 = (60 * 1000);
        public static final int MINUTES_2 = (2 * 60 * 1000);
        public static final int MINUTES_5 = (5 * 60 * 1000);
        public static final int MINUTES_10 = (10 * 60 * 1000);

        public static final int MIN = SECONDS_30;
        public static final int MAX = MINUTES_10;
    }

    /**
     * Status sent as a string to the proximity sensor interface; 0 means enabled and 1 means
     * disabled.
     */
    public static final class ProximitySensor {
        public static final int ENABLED = 0;
        public static final int DISABLED = 1;
    }

    /**
     * Stored wake-sensitivity choice; setWakeSensitivity maps each value to a SensivityDefinition.
     */
    public static class Sensitivity {
        public static final int LOW = 0;
        public static final int MID = 1;
        public static final int HIGH = 2;
    }

    /**
     * Last applied orientation; it holds DEFAULT until init loads the saved one.
     */
    static int currentOrientation = Orientation.DEFAULT;

    /**
     * UNSPECIFIED and DEFAULT share -1, so the switches here treat them as one case; getRotation
     * turns these values into Surface rotations.
     */
    public static final class Orientation {
        public static final int UNSPECIFIED = -1;
        public static final int DEFAULT = -1;
        public static final int PORTRAIT = 1;
        public static final int LANDSCAPE = 0;
        public static final int REVERSE_PORTRAIT = 9;
        public static final int REVERSE_LANDSCAPE = 8;
    }

    /**
     * Caches of the last applied values, which the getters return without reading the system back.
     * mContext is set by init and used by every system settings write, so those setters throw
     * inside their try and only log if called before init.
     */
    static int currentBrightness;
    static int currentSleepTime;
    static int currentProximitySensorStatus;
    static int currentWakeSensitivity;
    static Context mContext;

    /**
     * Duration and threshold pairs for shake-to-wake, written in hex by
     * writeToWakeSensitivityInterface; for example MID writes "0x04" and "0x06".
     */
    enum SensivityDefinition {
        LOW(8, 12),
        MID(4, 6),
        HIGH(2, 4),
        DISABLED(999, 999);

        public final int duration;
        public final int threshold;

        SensivityDefinition(int duration, int threshold) {
            this.duration = duration;
            this.threshold = threshold;
        }
    }

    /**
     * Immutable bundle of all five settings for applyConfigurations; only orientation is boxed.
     */
    public static class ConfigSet {
        public final int brightness;
        public final int sleepTime;
        public final int proximitySensorStatus;
        public final int wakeSensitivity;
        public final Integer orientation;

        public ConfigSet(int brightness, int sleepTime, int proximitySensorStatus, int wakeSensitivity, Integer orientation) {
            this.brightness = brightness;
            this.sleepTime = sleepTime;
            this.proximitySensorStatus = proximitySensorStatus;
            this.wakeSensitivity = wakeSensitivity;
            this.orientation = orientation;
        }
    }

    /**
     * Baseline that fetchInitialValues uses for any key that is missing or not stored as an
     * Integer.
     */
    private static final ConfigSet DEFAULT_SET = new ConfigSet(
            Brightness.HIGH,
            SleepTime.SECONDS_30,
            ProximitySensor.ENABLED,
            Sensitivity.MID,
            Orientation.DEFAULT);

    /**
     * The order matters: mContext must be set before any setter runs, and saved values are fetched
     * before they are applied.
     */
    public static void init(Context context) {
        mContext = context;
        applyGeneralConfig(context);
        fetchInitialValues();
        applyInitialValues();
    }

    /**
     * Resets every cache to DEFAULT_SET, then replaces each one with its saved value only if that
     * value is an Integer; a value stored as any other type, such as a Long or String, is ignored.
     */
    private static void fetchInitialValues() {
        SettingsManager.LocalSettings appSettings = Savant.settings.getAppSettings();
        currentBrightness = DEFAULT_SET.brightness;
        currentSleepTime = DEFAULT_SET.sleepTime;
        currentProximitySensorStatus = DEFAULT_SET.proximitySensorStatus;
        currentWakeSensitivity = DEFAULT_SET.wakeSensitivity;
        currentOrientation = DEFAULT_SET.orientation;

        Object brightness = appSettings.get(BRIGHTNESS_KEY);
        if (brightness instanceof Integer) {
            currentBrightness = (Integer) brightness;
        }

        Object sleepTime = appSettings.get(SLEEP_TIME_KEY);
        if (sleepTime instanceof Integer) {
            currentSleepTime = (Integer) sleepTime;
        }

        Object sensorStatus = appSettings.get(PROXIMITY_SENSOR_KEY);
        if (sensorStatus instanceof Integer) {
            currentProximitySensorStatus = (Integer) sensorStatus;
        }

        Object wakeSensitivity = appSettings.get(WAKE_SENSITIVITY_KEY);
        if (wakeSensitivity instanceof Integer) {
            currentWakeSensitivity = (Integer) wakeSensitivity;
        }

        Object orientation = appSettings.get(ORIENTATION_KEY);
        if (orientation instanceof Integer) {
            currentOrientation = (Integer) orientation;
        }
    }

    /**
     * Uses the public one-argument setters, so loaded values pass through clamping and are saved
     * back; for example, a stored brightness of 200 is applied and saved as 128.
     */
    private static void applyInitialValues() {
        setScreenBrightness(currentBrightness);
        setSleepTime(currentSleepTime);
        setProximitySensorDisabled(currentProximitySensorStatus);
        setWakeSensitivity(currentWakeSensitivity);
        setOrientation(currentOrientation);
    }

    /**
     * A null set does nothing. With saveValues false the panel changes, but the stored values, and
     * so what init restores next time, stay as they were.
     */
    public static void applyConfigurations(ConfigSet configSet, boolean saveValues) {
        if (configSet != null) {
            setScreenBrightness(configSet.brightness, saveValues);
            setSleepTime(configSet.sleepTime, saveValues);
            setProximitySensorDisabled(configSet.proximitySensorStatus, saveValues);
            setWakeSensitivity(configSet.wakeSensitivity, saveValues);
            setOrientation(configSet.orientation, saveValues);
        }
    }

    /**
     * Both writes share one try, so if the input method write throws, the rotation setting is left
     * as it was. Turning auto-rotation off lets the USER_ROTATION value written by setOrientation
     * decide the rotation.
     */
    private static void applyGeneralConfig(Context context) {
        try {
            ContentResolver cr = context.getContentResolver();
            Settings.Secure.putString(cr, Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
            Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0); //Turn off screen rotation
        } catch (Exception e) {
            Log.w(TAG, "Failed to set default input method. App not installed with system level permissions");
        }
    }

    public static int getScreenBrightness() {
        return currentBrightness;
    }

    public static void setScreenBrightness(int brightness) {
        setScreenBrightness(brightness, true);
    }

    /**
     * Clamps to 0..VERY_HIGH (200 becomes 128, -5 becomes 0) and switches to manual mode first so
     * automatic brightness does not override the value. The cache is updated before the writes, so
     * if a write throws, the getter still returns the new value.
     */
    private static void setScreenBrightness(int brightness, boolean saveValues) {
        try {
            currentBrightness = Math.max(0, Math.min(brightness, Brightness.VERY_HIGH));
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, currentBrightness);

            if (saveValues) {
                Savant.settings.getAppSettings().put(BRIGHTNESS_KEY, currentBrightness);
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not set brightness. Reason: " + e.getMessage());
        }
    }

    public static int getSleepTime() {
        return currentSleepTime;
    }

    public static void setSleepTime(int sleepTime) {
        setSleepTime(sleepTime, true);
    }

    /**
     * Clamps to MIN..MAX: 10000 becomes 30000 and 900000 becomes 600000.
     */
    private static void setSleepTime(int sleepTime, boolean saveValues) {
        try {
            currentSleepTime = Math.min(Math.max(sleepTime, SleepTime.MIN), SleepTime.MAX);
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, currentSleepTime);
            if (saveValues) {
                Savant.settings.getAppSettings().put(SLEEP_TIME_KEY, currentSleepTime);
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not set sleep time. Reason: " + e.getMessage());
        }
    }

    public static boolean getProximitySensorDisabled() {
        return currentProximitySensorStatus == ProximitySensor.DISABLED;
    }

    public static void setProximitySensorDisabled(int disabled) {
        setProximitySensorDisabled(disabled, true);
    }

    public static void setProximitySensorDisabled(boolean disabled) {
        setProximitySensorDisabled(disabled ? ProximitySensor.DISABLED : ProximitySensor.ENABLED, true);
    }

    /**
     * The value is cached and sent without a range check. The hardware interface depends on the
     * device version: ITP_30 and ITP_V2_00 use the V30 interface, ITP_20 uses the V20 one, and
     * every other version uses the legacy one.
     */
    private static void setProximitySensorDisabled(int statusInt, boolean saveValues) {
        try {
            currentProximitySensorStatus = statusInt;
            SavantInterfaceProxy.SavantInterface proximitySensorInterface = SavantInterfaceProxy.Interfaces.LEGACY_PROXIMITY_SENSOR_STATUS;
            DeviceModel.DeviceVersion deviceVersion = DeviceModel.getDeviceVersion();
            switch (deviceVersion) {
                case ITP_30:
                case ITP_V2_00:
                    proximitySensorInterface = SavantInterfaceProxy.Interfaces.V30_PROXIMITY_SENSOR_STATUS;
                    break;
                case ITP_20:
                    proximitySensorInterface = SavantInterfaceProxy.Interfaces.V20_PROXIMITY_SENSOR_STATUS;
                    break;
            }
            proximitySensorInterface.setValue(String.valueOf(statusInt));

            if (saveValues) {
                Savant.settings.getAppSettings().put(PROXIMITY_SENSOR_KEY, statusInt);
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not set proximity sensor status. Reason: " + e.getMessage());
        }
    }

    public static int getWakeSensitivity() {
        return currentWakeSensitivity;
    }

    public static void setWakeSensitivity(int value) {
        setWakeSensitivity(value, true);
    }

    /**
     * Any value other than LOW or HIGH falls to MID and is cached and saved as MID; for example, 5
     * is stored as 1 and writes duration 4 and threshold 6.
     */
    private static void setWakeSensitivity(int sensitivity, boolean saveValues) {
        Integer value = sensitivity;
        SensivityDefinition sensibilityLevel;

        switch (value) {
            case Sensitivity.LOW:
                sensibilityLevel = SensivityDefinition.LOW;
                break;

            case Sensitivity.HIGH:
                sensibilityLevel = SensivityDefinition.HIGH;
                break;

            case Sensitivity.MID:
            default:
                sensibilityLevel = SensivityDefinition.MID;
                value = Sensitivity.MID;
                break;
        }

        currentWakeSensitivity = value;
        writeToWakeSensitivityInterface(sensibilityLevel.duration, sensibilityLevel.threshold);

        if (saveValues) {
            Savant.settings.getAppSettings().put(WAKE_SENSITIVITY_KEY, currentWakeSensitivity);
        }
    }

    /**
     * Duration is written before threshold, each as a hex string from integerToHexString.
     */
    static void writeToWakeSensitivityInterface(int duration, int threshold) {
        SavantInterfaceProxy.Interfaces.SHAKE_WAKE_DURATION.setValue(integerToHexString(duration));
        SavantInterfaceProxy.Interfaces.SHAKE_WAKE_THRESHOLD.setValue(integerToHexString(threshold));
    }

    public static Integer getOrientation() {
        return currentOrientation;
    }

    /**
     * Cycles DEFAULT or PORTRAIT to LANDSCAPE, then to REVERSE_PORTRAIT and REVERSE_LANDSCAPE,
     * then back to PORTRAIT; any unknown value goes to PORTRAIT. Each step is saved, and the
     * method returns the new cached value.
     */
    public static Integer switchToNextOrientation() {
        switch (currentOrientation) {
            case Orientation.LANDSCAPE:
                setOrientation(Orientation.REVERSE_PORTRAIT);
                break;

            case Orientation.REVERSE_PORTRAIT:
                setOrientation(Orientation.REVERSE_LANDSCAPE);
                break;

            case Orientation.DEFAULT:
            case Orientation.PORTRAIT:
                setOrientation(Orientation.LANDSCAPE);
                break;

            case Orientation.REVERSE_LANDSCAPE: default:
                setOrientation(Orientation.PORTRAIT);
                break;
        }

        return getOrientation();
    }

    public static void setOrientation(int savedOrientation) {
        setOrientation(savedOrientation, true);
    }

    /**
     * The raw orientation value is cached and saved, while the system setting receives its Surface
     * rotation from getRotation.
     */
    private static void setOrientation(int savedOrientation, boolean saveValues) {
        try {
            currentOrientation = savedOrientation;
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.USER_ROTATION, getRotation(currentOrientation));

            if (saveValues) {
                Savant.settings.getAppSettings().put(ORIENTATION_KEY, currentOrientation);
            }
        } catch (Exception e) {
            Log.w(TAG, "Could not set orientation. Reason: " + e.getMessage());
        }
    }

    /**
     * Lowercase hex padded to at least two digits: 8 gives "0x08", 12 gives "0x0c" and 300 gives
     * "0x12c".
     */
    static String integerToHexString(int value) {
        return "0x" + String.format("%02x", value);
    }

    /**
     * Does nothing for a null context. Otherwise it wipes app storage and the OTA cache, resets
     * rotation and the system manifest, then forgets the local user and reboots from the callback.
     */
    public static void factoryReset(final Context context) {
        if (context == null) {
            return;
        }

        // Clear root data directory
        File current = context.getFilesDir();
        // cleanDirectory empties the directory but keeps the directory itself.
        if (current != null && current.exists()) {
            try {
                FileUtils.cleanDirectory(current);
                Log.e(TAG, "Cleared internal storage");
            } catch (Exception e) {
                Log.e(TAG, "Failed to clear internal storage. " + e.toString());
            }
        }

        // Clear out root entries of external storage, preserving the sync folder.
        List<String> extraFolders = new ArrayList<>();
        // Names are matched only against top-level entries; every other entry directly under the
        // external files directory is deleted, directories included.
        extraFolders.add("sync"); //retain sync files after factory reset

        boolean isDeleted;
        File[] externalFiles = context.getExternalFilesDir(null).listFiles();
        if (externalFiles != null) {
            for (File file : externalFiles) {
                if (!extraFolders.contains(file.getName())) {
                    isDeleted = FileUtils.deleteQuietly(file);
                    Log.e(TAG, isDeleted ? "Deleted " + file.getName() : "Failed to delete " + file.getName());
                }
            }
        }

        // Clear OTA cache
        File otaCache = new File("/data/savant/OTACache");
        if (otaCache.exists()) {
            try {
                FileUtils.cleanDirectory(otaCache);
                Log.e(TAG, "Deleted " + otaCache.getName());

            } catch (Exception e) {
                Log.e(TAG, "Failed to delete " + otaCache.getName() + ". " + e.toString());
            }
        }

        // Reset screen rotation
        Settings.System.putInt(context.getContentResolver(), Settings.System.USER_ROTATION, Surface.ROTATION_0);

        Savant.control.resetSystemManifest();

        // Forget the local user, then reboot
        Savant.context.forgetLocalUser(new CredentialStorage.AccountRemovalCallback() {
            @Override public void onAccountRemoved(boolean success) {
                // Reboots regardless of the result
                SavantPlatform.shared().power.reboot("Cleared App Cache");
            }
        });
    }

    public static void reboot() {
        SavantPlatform.shared().power.reboot("User requested reboot");
    }

    /**
     * Unknown values fall to ROTATION_270, the same result as REVERSE_LANDSCAPE.
     */
    private static int getRotation(int savedOrientation) {
        // See android.view.Surface#Rotation
        switch (savedOrientation) {
            case Orientation.DEFAULT:
            case Orientation.PORTRAIT:
                return Surface.ROTATION_0;

            case Orientation.LANDSCAPE:
                return Surface.ROTATION_90;

            case Orientation.REVERSE_PORTRAIT:
                return Surface.ROTATION_180;

            case Orientation.REVERSE_LANDSCAPE:
            default:
                return Surface.ROTATION_270;
        }
    }
}
