/*
 * Three severity levels, INFO, WARN and FATAL, each built with its own name as a string.
 */
package com.selrono.core.cloud.data.vault;

public enum FaultLevel {
    INFO("INFO"), WARN("WARN"), FATAL("FATAL");

    FaultLevel(String faultLevel) {
    }
}
