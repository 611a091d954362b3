/*
 * Callback contract for toggling a load row's selection, given its list position and item.
 */
package com.selrono.controlapp.dev.energy.history

import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.evrino.mvi.views.SelectableListItem

interface OnEnergyLoadItemClickListener {
    fun toggleSelection(position: Int, item: SelectableListItem<EnergyTreeNode>)
}
