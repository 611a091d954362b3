/*
 * Lists the OAuth vendors, each holding its lowercase vendor string in a public field.
 */
package com.selrono.core.data;

public enum OAuthVendor {
    NEST("nest"),
    RING("ring"),
    HONEYWELL("honeywell"),
    AUGUST("august");

    public String vendor;

    OAuthVendor(String vendor) {
        this.vendor = vendor;
    }
}
