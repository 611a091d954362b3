/*
 * Callback fired when the totals sort container is tapped.
 */
package com.selrono.controlapp.dev.energy.totals.viewholders

interface OnEnergyTotalsSortSelectorClickListener {
    fun onSortSelectorClicked()
}
