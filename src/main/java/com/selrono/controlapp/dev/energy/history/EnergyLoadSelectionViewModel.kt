/*
 * Builds the list of energy tree nodes a user can pick and tracks which node ids are picked. On
 * creation it subscribes to the repository's energy tree, disposed when the view model clears.
 * Each tree becomes state: a group's visible children sorted by label, preceded by total rows,
 * each marked selected when its id is in the state's selectedNodeIds. toggleSelection then edits
 * that id list and re-marks every row from it.
 */
package com.selrono.controlapp.dev.energy.history

import com.selrono.controlapp.dev.energy.model.EnergyTree
import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.selrono.controlapp.dev.energy.model.notHidden
import com.selrono.controlapp.dev.energy.model.sortedByLabel
import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.data.facade.SavantControlFacade
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.views.SelectableListItem
import javax.inject.Provider

class EnergyLoadSelectionViewModel(
    initialState: EnergyLoadSelectionViewState,
    arguments: EnergyLoadSelectionArgs,
    private val energyRepository: EnergyRepository,
    private val control: SavantControlFacade
) : BaseViewModelArgs<EnergyLoadSelectionViewState, EnergyLoadSelectionArgs>(initialState, arguments) {

    companion object {
        private const val MAX_SELECTION_COUNT = 6
    }

    /**
     * A null groupId falls back to the consumption total id.
     */
    val totalNodeId = arguments.groupId ?: "Energy.Total.Consumption"

    init {
        disposeOnClear(energyRepository.getEnergyTree().subscribe { tree: EnergyTree ->
            // The consumption total lists its loads under the net group
            val groupId = if (totalNodeId != "Energy.Total.Consumption") {
                totalNodeId
            } else {
                "Energy.Total.Net"
            }
            val group = tree.getGroup(groupId)

            val nodes = group.children.asSequence().notHidden().sortedByLabel().toSet()

            // If the tree has no node under totalNodeId, this emission leaves the state unchanged.
            tree.nodes[totalNodeId]?.let { total ->
                val net = if (control.getUIManifestNotifications("energy").contains("GridUp")) {
                    tree.nodes["Energy.Total.Net"]
                } else null

                // With one visible load the total row is dropped and only net may show; for
                // example, three loads and GridUp give total, net, then the three loads.
                val totals = when {
                    nodes.size == 1 -> net?.let { setOf(it) } ?: emptySet()
                    net != null -> setOf(total, net)
                    else -> setOf(total)
                }

                // Set union keeps the totals first and drops a node that is already present.
                val combinedNodes = totals + nodes
                val selectedNodeIds = arguments.selectedNodeIds.toSet()

                setState {
                    copy(
                        nodes = combinedNodes.map {
                            SelectableListItem(it, it.id in this.selectedNodeIds)
                        }
                    )
                }
            }
        })
    }

    fun toggleSelection(item: SelectableListItem<EnergyTreeNode>) {
        setState {
            val isSelected = !item.selected
            val newSelection = selectedNodeIds.toMutableList()

            if (isSelected) {
                // At six ids, selecting another drops the oldest one at index 0 before the new id
                // is appended.
                if (newSelection.size == MAX_SELECTION_COUNT) {
                    newSelection.removeAt(0)
                }
                newSelection.add(item.data.id)
            } else {
                // Deselecting the last remaining id is ignored, so at least one stays selected.
                if (newSelection.size > 1) {
                    newSelection.remove(item.data.id)
                }
            }

            copy(
                nodes = nodes.map { it.copy(selected = it.data.id in newSelection) },
                selectedNodeIds = newSelection,
            )
        }
    }

    class Factory(
        private val energyRepository: Provider<EnergyRepository>,
        private val control: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<EnergyLoadSelectionViewModel, EnergyLoadSelectionViewState, EnergyLoadSelectionArgs> {
        override fun create(
            initialState: EnergyLoadSelectionViewState,
            arguments: EnergyLoadSelectionArgs?
        ): EnergyLoadSelectionViewModel {
            return EnergyLoadSelectionViewModel(
                initialState,
                arguments!!,
                energyRepository.get(),
                control.get()
            )
        }
    }
}
