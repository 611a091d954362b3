/*
 * Circuit types keyed by strings, with a lookup that falls back to UNKNOWN.
 */
package com.selrono.controlapp.dev.energy.model

enum class CircuitType(val key: String) {
    BATTERY("Battery"),
    BATTERY_PERCENTAGE("BatteryPercentage"),
    GENERATOR("Generator"),
    SOLAR("Solar"),
    UNKNOWN("");

    companion object {
        fun fromString(key: String?): CircuitType {
            // First exact key match wins; a null key skips the search entirely.
            key?.let { values().firstOrNull { it.key == key } }?.let { return it }
            return UNKNOWN
        }
    }
}
