/*
 * One circuit's row: circuitId keeps its identity across updates, while the other fields carry its
 * usage type, figures, icon key and whether it has children.
 */
package com.selrono.controlapp.dev.energy.totals

import com.selrono.controlapp.dev.energy.model.EnergyUsageType

data class EnergyTotalsEntryItem(val circuitId: String, val type: EnergyUsageType, val label: String, val wattHours: Int, val relativeLevel: Float, val iconKey: String, val hasChildren: Boolean) : EnergyTotalsListItem()
