/*
 * Immutable MVI screen state holding node histories, legend items and units, with flags for tree
 * loading and data loading.
 */
package com.selrono.controlapp.dev.energy.history

import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.NodeHistory
import com.evrino.mvi.MviState

data class EnergyHistoryViewState(
    val data: List<NodeHistory> = emptyList(),
    val nodes: List<EnergyHistoryLegendItem> = emptyList(),
    val units: EnergyTimeUnits = EnergyTimeUnits.MONTH,
    val treeLoaded: Boolean = false,
    val dataLoading: Boolean = true
) : MviState {

    /**
     * Takes only the units from the arguments and starts with no data, the tree not loaded and
     * data loading pending.
     */
    constructor(arguments: EnergyHistoryArgs) : this(
        data = emptyList(),
        nodes = emptyList(),
        units = arguments.units,
        treeLoaded = false,
        dataLoading = true
    )

}
