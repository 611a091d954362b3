/*
 * Receives the bound entry item when a totals row with children is tapped.
 */
package com.selrono.controlapp.dev.energy.totals.viewholders

import com.selrono.controlapp.dev.energy.totals.EnergyTotalsEntryItem

interface OnEnergyTotalEntryItemClickListener {
    fun onEnergyTotalItemClicked(item: EnergyTotalsEntryItem)
}
