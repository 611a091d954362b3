/*
 * Settings for the power scale range; any omitted bound takes its companion default.
 */
package com.selrono.controlapp.dev.energy.model

data class EnergyAppSettings(
    val minPowerScaleValue: Int = DEFAULT_MIN_POWER_SCALE_VALUE,
    val maxPowerScaleValue: Int = DEFAULT_MAX_POWER_SCALE_VALUE
) {
    companion object {
        const val DEFAULT_MIN_POWER_SCALE_VALUE = 100
        const val DEFAULT_MAX_POWER_SCALE_VALUE = 100000
    }
}
