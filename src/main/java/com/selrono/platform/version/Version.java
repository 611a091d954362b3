/*
 * A read-only version, made of a display name and a numeric code.
 */
package com.selrono.platform.version;

public interface Version {
    String getVersionName();
    long getVersionCode();
}
