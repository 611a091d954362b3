/*
 * Screen state that starts with a zero total, an empty list, an unknown mode and hasModes false.
 */
package com.selrono.controlapp.dev.energy.donut

import com.selrono.controlapp.dev.energy.model.EnergyMode
import com.evrino.mvi.MviState

data class EnergyUsageDonutViewState(
        val total: Int = 0,
        val items: List<EnergyUsageDonutListItem> = emptyList(),
        val currentMode: EnergyMode = EnergyMode.UNKNOWN,
        val hasModes: Boolean = false
) : MviState
