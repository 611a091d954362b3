/*
 * List row carrying whole-number savings and cost figures.
 */
package com.selrono.controlapp.dev.energy.totals

data class EnergyTotalsCostItem(val savings: Int, val cost: Int) : EnergyTotalsListItem()
