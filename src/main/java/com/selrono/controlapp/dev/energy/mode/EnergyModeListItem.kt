/*
 * One energy mode list row, with its active and availability flags.
 */
package com.selrono.controlapp.dev.energy.mode

import com.selrono.controlapp.dev.energy.model.EnergyMode

data class EnergyModeListItem(val energyMode: EnergyMode, val isActive: Boolean, val isAvailable: Boolean)
