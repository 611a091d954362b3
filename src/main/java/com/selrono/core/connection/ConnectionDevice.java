/*
 * Describes the local device and app for a connection, with a fluent builder that fills its public
 * fields from Android system info and from protocol settings the caller supplies. A caller creates
 * a builder, can call initializeWithSystemInfo and the setters in any order, then calls build().
 * Fields that are never set keep their Java defaults, except mediaVersion, which starts at 1.
 */
package com.selrono.core.connection;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class ConnectionDevice {
    public String skuModelNum;
    public String protocolVersion;
    public String serialNum;
    public int messageFormat;
    public int mediaVersion = 1;

    public String versionName;
    public String partNum;
    public String deviceClass;
    public String make;
    public String os;
    public String app;
    public String uid;
    public String name;
    public String model;
    public boolean externalStorageEnabled = false;

    public static DeviceBuilder builder() {
        return new DeviceBuilder();
    }

    public static class DeviceBuilder {
        /**
         * The single instance that every setter writes to. build() returns it without copying, so
         * builder calls made after build() still change the device already returned.
         */
        private ConnectionDevice mDevice;

        public DeviceBuilder() {
            mDevice = new ConnectionDevice();
        }

        /**
         * Fills uid, make, model, os and app from the platform. Any exception from the package
         * lookup is swallowed, which leaves app null while the other four fields stay set.
         */
        public DeviceBuilder initializeWithSystemInfo(Context context) {
            mDevice.uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            mDevice.make = Build.MANUFACTURER;
            mDevice.model = Build.MODEL;
            mDevice.os = "Android " + Build.VERSION.RELEASE;
            try {
                PackageManager pm = context.getPackageManager();

                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                // Fallback used when the package has no application info or no label. A null
                // versionName becomes empty, so the result reads like "Name ()".
                String appName = "Savant";
                String appVersion = pi.versionName;
                if (appVersion == null)
                    appVersion = "";

                if (pi.applicationInfo != null) {
                    CharSequence label = pm.getApplicationLabel(pi.applicationInfo);
                    if (label != null)
                        appName = label.toString();
                }

                mDevice.app = appName + " (" + appVersion + ")";
            } catch (Exception ignored) { }

            return this;
        }

        public DeviceBuilder name(String name) {
            mDevice.name = name;
            return this;
        }

        public DeviceBuilder communicationProtocol(String deviceClass, String protocolVersion) {
            mDevice.deviceClass = deviceClass;
            mDevice.protocolVersion = protocolVersion;

            return this;
        }

        public DeviceBuilder messageFormat(int format) {
            mDevice.messageFormat = format;
            return this;
        }

        public DeviceBuilder mediaVersion(int version) {
            mDevice.mediaVersion = version;
            return this;
        }

        public ConnectionDevice build() {
            return mDevice;
        }
    }
}
