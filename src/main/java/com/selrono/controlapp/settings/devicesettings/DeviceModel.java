/*
 * Holds the panel's version, size and colour as static enum values, each starting at UNKNOWN, and
 * offers getters plus checks that compare against one specific value.
 */
package com.selrono.controlapp.settings.devicesettings;

import android.content.Context;

public class DeviceModel {

    private static DeviceVersion deviceVersion = DeviceVersion.UNKNOWN;
    private static DeviceSize deviceSize = DeviceSize.UNKNOWN;
    private static DeviceColor deviceColor = DeviceColor.UNKNOWN;

    public enum DeviceVersion {
        UNKNOWN,
        LEGACY,
        ITP_20,
        ITP_30,
        ITP_V2_00;
    }

    public enum DeviceSize {
        UNKNOWN,
        SIZE_55,
        SIZE_80;
    }

    public enum DeviceColor {
        UNKNOWN,
        BLACK,
        WHITE;
    }

    // Device detection is not performed; all values stay UNKNOWN.
    public static void initializeDeviceType(Context context) {
    }

    public static DeviceVersion getDeviceVersion() {
        return deviceVersion;
    }

    public static DeviceSize getDeviceSize() {
        return deviceSize;
    }

    public static DeviceColor getDeviceColor() {
        return deviceColor;
    }

    /**
     * True only for LEGACY; UNKNOWN and every other version return false.
     */
    public static boolean isLegacyPanel() {
        return deviceVersion == DeviceVersion.LEGACY;
    }

    /**
     * The two size checks never both hold: SIZE_80 counts as large, SIZE_55 as small, and UNKNOWN
     * as neither.
     */
    public static boolean isLargeWally() {
        return deviceSize == DeviceSize.SIZE_80;
    }

    public static boolean isSmallWally() {
        return deviceSize == DeviceSize.SIZE_55;
    }
}
