/*
 * Maps integer keys to energy modes; null or unmatched keys yield UNKNOWN (key -1).
 */
package com.selrono.controlapp.dev.energy.model

enum class EnergyMode(val key: Int) {
    MONEY_SAVER(0),
    POWER_OUTAGE(1),
    ISLAND(2),
    CRITICAL_LOAD(3),
    STORM(4),
    UNKNOWN(-1);

    companion object {
        fun fromInt(key: Int?) = values().firstOrNull { it.key == key } ?: UNKNOWN
    }
}
