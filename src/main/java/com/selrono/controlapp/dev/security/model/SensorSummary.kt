/*
 * Maps integer sensor summary codes to enum values; a null or unmatched code yields UNKNOWN.
 */
package com.selrono.controlapp.dev.security.model

enum class SensorSummary(val key: Int) {
    READY(0),
    TROUBLE(1),
    CRITICAL(2),
    UNKNOWN(-1);

    companion object {
        fun fromInt(key: Int?): SensorSummary {
            return values().firstOrNull { it.key == key } ?: UNKNOWN
        }
    }
}
