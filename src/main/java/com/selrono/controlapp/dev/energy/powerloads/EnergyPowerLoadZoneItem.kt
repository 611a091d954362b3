/*
 * Zone header row holding its expansion state and how many of its loads are off.
 */
package com.selrono.controlapp.dev.energy.powerloads

data class EnergyPowerLoadZoneItem(
        val zoneId: String,
        val expanded: Boolean = false,
        val offCount: Int = 0
) : EnergyPowerLoadListItem()
