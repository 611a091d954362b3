/*
 * A source's power and status plus the receivers it feeds; the defaults are zero power, UNKNOWN
 * status and no receivers.
 */
package com.selrono.controlapp.dev.energy.model

data class PowerFlowSource(
        val power: Int = 0,
        val status: PowerFlowStatus = PowerFlowStatus.UNKNOWN,
        val receivers: List<PowerFlowReceiver> = emptyList()
)
