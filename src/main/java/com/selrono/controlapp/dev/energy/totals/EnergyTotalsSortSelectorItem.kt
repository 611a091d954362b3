/*
 * List row holding the sort method currently chosen for the totals.
 */
package com.selrono.controlapp.dev.energy.totals

import com.selrono.controlapp.dev.energy.model.EnergyTotalsSortMethod

data class EnergyTotalsSortSelectorItem(
    val type: EnergyTotalsSortMethod
) : EnergyTotalsListItem()
