/*
 * Battery operating modes keyed by integer codes.
 */
package com.selrono.controlapp.dev.energy.model

enum class BatteryMode(val key: Int) {
    IDLE(0),
    CHARGING(1),
    DISCHARGING(2),
    UNKNOWN(-1);

    companion object {
        fun fromInt(key: Int?): BatteryMode {
            // Null or unlisted codes, such as 3, return UNKNOWN.
            key?.let { values().firstOrNull { it.key == key } }?.let { return it }
            return UNKNOWN
        }
    }
}
