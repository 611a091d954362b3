/*
 * Callbacks for the date selector's next, previous and timespan controls.
 */
package com.selrono.controlapp.dev.energy.totals.viewholders

interface OnEnergyTotalsDateSelectorClickListener {
    fun onDateSelectorNextClicked()

    fun onDateSelectorPrevClicked()

    fun onDateSelectorTimespanClicked()
}
