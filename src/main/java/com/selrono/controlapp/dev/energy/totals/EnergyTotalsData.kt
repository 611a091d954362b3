/*
 * Holds the producer and consumer entry lists, each empty by default.
 */
package com.selrono.controlapp.dev.energy.totals

data class EnergyTotalsData(val producers: List<EnergyTotalsEntryItem> = listOf(), val consumers: List<EnergyTotalsEntryItem> = listOf())
