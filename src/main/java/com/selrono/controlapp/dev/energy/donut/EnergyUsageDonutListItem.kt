/*
 * One donut entry: id is the row identity, colorIndex picks the palette circle, and hasChildren
 * enables clicks.
 */
package com.selrono.controlapp.dev.energy.donut

data class EnergyUsageDonutListItem (
        val id: String,
        val label: String,
        val watts: Int,
        val iconKey: String,
        val hasChildren: Boolean,
        val colorIndex: Int
)
