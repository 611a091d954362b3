/*
 * Battery snapshot data; every field has a default, so BatteryStatus() gives UNKNOWN mode and
 * zeros.
 */
package com.selrono.controlapp.dev.energy.model

data class BatteryStatus(
    val power: Int = 0,
    val mode: BatteryMode = BatteryMode.UNKNOWN,
    val secondsRemaining: Int = 0,
    val charge: Int = 0,
    val chargingSources: List<BatteryChargingSource> = emptyList()
)
