/*
 * Enum of battery charging sources, looked up by string key.
 */
package com.selrono.controlapp.dev.energy.model

enum class BatteryChargingSource(val key: String) {
    GRID("grid"),
    SOLAR("solar"),
    GENERATOR("generator"),
    UNKNOWN("");

    companion object {
        fun fromString(key: String?): BatteryChargingSource {
            // Exact, case-sensitive key match; null or unmatched keys give UNKNOWN.
            key?.let { values().firstOrNull { it.key == key } }?.let { return it }
            return UNKNOWN
        }
    }
}
