/*
 * Plain value for one legend row: id, label, icon key, child flag, color resource.
 */
package com.selrono.controlapp.dev.energy.history

data class EnergyHistoryLegendItem(
    val id: String,
    val label: String,
    val iconKey: String,
    val hasChildren: Boolean,
    val colorRes: Int
)
