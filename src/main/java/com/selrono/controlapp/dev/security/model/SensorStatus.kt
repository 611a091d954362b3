/*
 * Maps sensor status strings to enum values; fromString returns UNKNOWN for null or any unmatched
 * key.
 */
package com.selrono.controlapp.dev.security.model

enum class SensorStatus(val key: String) {
    CLOSED("Closed"),
    BYPASSED("Bypassed"),
    OPENED("Open"),
    UNKNOWN("");

    companion object {
        fun fromString(key: String?): SensorStatus {
            return values().firstOrNull { it.key == key } ?: UNKNOWN
        }
    }
}
