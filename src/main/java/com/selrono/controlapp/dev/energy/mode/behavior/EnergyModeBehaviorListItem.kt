/*
 * One behavior row: the text shown and whether it is selected.
 */
package com.selrono.controlapp.dev.energy.mode.behavior

data class EnergyModeBehaviorListItem(
    val label: String = "",
    val isSelected: Boolean = false
)
