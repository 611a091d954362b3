/*
 * Marks a list row that heads the rows for one energy usage type.
 */
package com.selrono.controlapp.dev.energy.totals

import com.selrono.controlapp.dev.energy.model.EnergyUsageType

data class EnergyTotalsHeaderItem(
    val type: EnergyUsageType
) : EnergyTotalsListItem()
