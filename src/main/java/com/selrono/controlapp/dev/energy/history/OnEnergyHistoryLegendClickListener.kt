/*
 * Callback contract for reacting when a history legend item is clicked.
 */
package com.selrono.controlapp.dev.energy.history

interface OnEnergyHistoryLegendClickListener {
    fun onLegendItemClicked(item: EnergyHistoryLegendItem)
}
