/*
 * Reads Android system properties by loading android.os.SystemProperties through the context's
 * class loader and calling its static get(String) by reflection. getModelNumber builds on
 * getProperty, trying one property and then a second.
 */
package com.selrono.platform.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertiesProxy {

    private static final String TAG = SystemPropertiesProxy.class.getSimpleName();

    public static String getProperty(String key, Context context) {
        String ret;

        try {
            //noinspection unchecked,JavaReflectionMemberAccess
            Class<?> systemPropertiesClass = loadSystemPropertiesClass(context);
            //noinspection JavaReflectionMemberAccess,unchecked
            Method get = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so the object passed as the receiver is ignored by invoke.
            ret = (String) get.invoke(systemPropertiesClass, key);
        } catch (Exception e) {
            Log.e(TAG,"Cannot get property : "+e.toString());
            // Any failure, whether the class fails to load, the method is missing or the call
            // throws, gives null instead of an exception.
            ret = null;
        }

        return ret;
    }

    public static String getModelNumber(Context context) {
        String savant_modelno_prop = "ro.boot.modelno";

        // look for the SKU first, then the Savant model number
        String savant_modelno = getProperty("ro.boot.sku", context);
        // The fallback runs when ro.boot.sku is null, because the lookup failed, or empty. The
        // result can still be null or empty if ro.boot.modelno is also missing.
        if (TextUtils.isEmpty(savant_modelno)) {
            savant_modelno = getProperty(savant_modelno_prop, context);
        }

        return savant_modelno;
    }

    private static Class<?> loadSystemPropertiesClass(Context context) throws Exception {
        ClassLoader classLoader = context.getClassLoader();
        try {
            return classLoader.loadClass("android.os.SystemProperties");
        } catch (Exception e) {
            throw e;
        }
    }
}
