/*
 * Carries a home name and postal code parsed from JSON; a null object yields both fields null,
 * while a present object with missing keys yields empty strings from optString.
 */
package com.selrono.core.data;

import org.json.JSONObject;

public class EmergentDiscoveryInfo {
    public final static String HOME_NAME_KEY = "homeName";
    public final static String POSTAL_CODE_KEY = "postalCode";

    public final String homeName;
    public final String postalCode;

    /**
     * Used when no discovery object was supplied.
     */
    public EmergentDiscoveryInfo() {
        this.homeName = null;
        this.postalCode = null;
    }

    public EmergentDiscoveryInfo(String homeName, String postalCode) {
        this.homeName = homeName;
        this.postalCode = postalCode;
    }

    public static EmergentDiscoveryInfo parseDiscoveryInfo(JSONObject info) {
        return info != null ?
                new EmergentDiscoveryInfo(
                        info.optString(HOME_NAME_KEY),
                        info.optString(POSTAL_CODE_KEY)) :
                new EmergentDiscoveryInfo();
    }
}
