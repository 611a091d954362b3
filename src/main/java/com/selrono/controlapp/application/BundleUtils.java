/*
 * Defines the extra keys shared between setup screens and provides readers that pull typed values
 * out of a Bundle. Most readers return null, or 0 for the background, when the bundle itself is
 * null. Otherwise they return the Bundle's own lookup, so a missing key also gives null or 0.
 * getBTDevices is the only reader that does not check for a null bundle.
 */
package com.selrono.controlapp.application;

import android.os.Bundle;

import androidx.annotation.DrawableRes;

import com.selrono.config.components.EDMComponent;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.discovery.bluetooth.SavantBTDevice;

import java.util.ArrayList;

public final class BundleUtils {

    // argument keys
    public static final String EXTRA_SCREEN_HEADER_TITLE = "header_title";
    public static final String EXTRA_SCREEN_SUB_TITLE = "subtitle";
    /**
     * Holds a drawable resource id. ApplyConfigActivity treats any value that is not positive as
     * "use the home image".
     */
    public static final String EXTRA_SCREEN_BACKGROUND_RES = "background";
    public static final String EXTRA_DEVICE_NAME = "name";
    public static final String EXTRA_DEVICE_TYPE_ID = "device_type_id";
    public static final String EXTRA_DEVICE_BRAND = "brand";
    public static final String EXTRA_DEVICE_MODEL = "model";
    /**
     * Holds a Parcelable SavantDevice, read back by getSavantDevice.
     */
    public static final String EXTRA_SAVANT_DEVICE = "savant_device";
    public static final String EXTRA_SERVICE_ID = "service_id";
    public static final String EXTRA_VALUE_ENTRY = "value_entry";
    public static final String EXTRA_VALUE_HINT = "value_hint";
    public static final String EXTRA_POSTAL_CODE = "postal_code";
    /**
     * Has the same string value as Constants.COMPONENTS, so both names address the same entry.
     */
    public static final String EXTRA_COMPONENTS = "components";
    public static final String EXTRA_COMPONENT_IDS = "component_ids";
    public static final String EXTRA_BT_DEVICES = "bt_devices";
    public static final String EXTRA_SINGLE_RESET = "single_component_reset";

    public static final String EXTRA_DEVICE_REPAIR = "flow_is_device_repair";
    public static final String EXTRA_LI_HOME_LOCATION = "li_home_location";
    public static final String EXTRA_LI_CUSTOMER = "li_customer_email";
    public static final String EXTRA_IMAGE_RES = "image";

    public static final String EXTRA_CONFIGURE_COMPONENT = "configure_component";

    private BundleUtils() { }

    public static String getHeaderTitle(Bundle extras) {
        return extras == null ? null : extras.getString(BundleUtils.EXTRA_SCREEN_HEADER_TITLE);
    }

    /**
     * Returns 0 for a null bundle or a missing key, matching the "no built-in background" case in
     * ApplyConfigActivity.
     */
    public static @DrawableRes int getScreenBackground(Bundle extras) {
        return extras == null ? 0 : extras.getInt(BundleUtils.EXTRA_SCREEN_BACKGROUND_RES);
    }

    public static String getPostalCode(Bundle extras) {
        return extras == null ? null : extras.getString(BundleUtils.EXTRA_POSTAL_CODE);
    }

    public static String getDeviceName(Bundle extras) {
        return extras == null ? null : extras.getString(BundleUtils.EXTRA_DEVICE_NAME);
    }

    /**
     * The Parcelable's type is inferred from the return type. An entry stored under this key with
     * a different class fails with a ClassCastException in the caller, not here.
     */
    public static EDMComponent getComponentToConfigure(Bundle extras) {
        return extras == null ? null : extras.getParcelable(BundleUtils.EXTRA_CONFIGURE_COMPONENT);
    }

    public static String getDeviceTypeId(Bundle extras) {
        return extras == null ? null : extras.getString(BundleUtils.EXTRA_DEVICE_TYPE_ID);
    }

    public static String getDeviceBrand(Bundle extras) {
        return extras == null ? null : extras.getString(BundleUtils.EXTRA_DEVICE_BRAND);
    }

    public static String getDeviceModel(Bundle extras) {
        return extras == null ? null : extras.getString(BundleUtils.EXTRA_DEVICE_MODEL);
    }

    public static SavantDevice getSavantDevice(Bundle extras) {
        return extras == null ? null : extras.getParcelable(BundleUtils.EXTRA_SAVANT_DEVICE);
    }

    public static String getServiceId(Bundle extras) {
        return extras == null ? null : extras.getString(BundleUtils.EXTRA_SERVICE_ID);
    }

    /**
     * Unlike the other readers, this one requires a non-null bundle; a null bundle throws a
     * NullPointerException. A missing key returns null.
     */
    public static ArrayList<SavantBTDevice> getBTDevices(Bundle extras) {
        return extras.getParcelableArrayList(BundleUtils.EXTRA_BT_DEVICES);
    }
}
