/*
 * Two display modes, POWER and PERCENTAGE; EnergyHistoryArgs defaults to POWER.
 */
package com.selrono.controlapp.dev.energy.history

enum class EnergyHistoryDisplayMode {
    POWER,
    PERCENTAGE
}
