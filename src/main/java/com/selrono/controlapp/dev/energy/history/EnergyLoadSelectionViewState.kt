/*
 * Holds the selectable load rows and the ordered chosen ids; the secondary constructor seeds the
 * ids from arguments, with no rows yet.
 */
package com.selrono.controlapp.dev.energy.history

import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.evrino.mvi.MviState
import com.evrino.mvi.views.SelectableListItem

data class EnergyLoadSelectionViewState(
    val nodes: List<SelectableListItem<EnergyTreeNode>> = emptyList(),
    val selectedNodeIds: List<String>
) : MviState {
    constructor(
        arguments: EnergyLoadSelectionArgs
    ) : this(
        selectedNodeIds = arguments.selectedNodeIds
    )
}
