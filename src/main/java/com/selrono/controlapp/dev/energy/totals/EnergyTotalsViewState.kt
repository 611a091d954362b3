/*
 * Immutable state of the energy totals screen: the period, the sort order, the list rows, the
 * loaded totals, the tree nodes keyed by string and two loading flags. It is built either from its
 * defaults or from navigation arguments.
 */
package com.selrono.controlapp.dev.energy.totals

import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.EnergyTotalsSortMethod
import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.selrono.controlapp.dev.energy.utils.EnergyDateUtils
import com.evrino.mvi.MviState
import org.joda.time.Interval

data class EnergyTotalsViewState(
    val units: EnergyTimeUnits = EnergyTimeUnits.MONTH,
    val interval: Interval = EnergyDateUtils.getCurrentInterval(units),
    val sortMethod: EnergyTotalsSortMethod = EnergyTotalsSortMethod.POWER,
    val items: List<EnergyTotalsListItem> = listOf(
        EnergyTotalsDateSelectorItem(units, interval),
        EnergyTotalsSortSelectorItem(sortMethod)
    ),
    val data: EnergyTotalsData = EnergyTotalsData(),
    val nodes: Map<String, EnergyTreeNode> = emptyMap(),
    val totalsLoading: Boolean = false,
    val treeLoading: Boolean = true
) : MviState {

    /**
     * Takes units, interval and sort method from the arguments. The rows default is then built
     * from those same values, while data, nodes and both loading flags keep their defaults, so
     * tree loading starts true.
     */
    constructor(arguments: EnergyUsageTotalsArgs) : this(
        units = arguments.units,
        interval = Interval(arguments.startTimestamp, arguments.endTimestamp),
        sortMethod = arguments.sortMethod
    )
}
