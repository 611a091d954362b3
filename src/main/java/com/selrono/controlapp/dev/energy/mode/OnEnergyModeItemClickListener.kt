/*
 * Callbacks for the two tap targets in a mode row.
 */
package com.selrono.controlapp.dev.energy.mode

interface OnEnergyModeItemClickListener {
    fun onModeClicked(item: EnergyModeListItem)
    fun onEditBehaviorClicked(item: EnergyModeListItem)
}
