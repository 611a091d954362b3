/*
 * Maps stored string keys to dial types by comparing the key with each constant's key.
 */
package com.selrono.controlapp.dev.energy.dashboard

enum class EnergyDashboardDialType(val key: String) {
    CONSUMPTION("consumption"),
    POWER_MIX("power_mix");

    companion object {
        fun fromString(key: String?): EnergyDashboardDialType {
            if (key != null) {
                values().forEach {
                    if (key == it.key) {
                        return it
                    }
                }
            }
            // Null or unmatched keys fall back to CONSUMPTION, so lookup never throws.
            return CONSUMPTION
        }
    }
}
