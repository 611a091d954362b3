/*
 * Holds the power-loads screen state as an immutable MviState whose defaults describe an empty
 * screen with no group filter and nothing expanded.
 */
package com.selrono.controlapp.dev.energy.powerloads

import com.selrono.controlapp.dev.energy.model.EnergyGroup
import com.evrino.mvi.MviState

data class PowerLoadsViewState(
    val groups: List<EnergyGroup> = emptyList(),
    val groupFilter: EnergyGroup? = null,
    val expandedZones: Set<String> = emptySet(),
    val loads: List<EnergyPowerLoadItem> = emptyList(),
    val items: List<EnergyPowerLoadListItem> = emptyList(),
    val offCount: Int = 0
) : MviState
