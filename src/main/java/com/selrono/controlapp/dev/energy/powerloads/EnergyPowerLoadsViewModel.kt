/*
 * Turns the energy tree into a list of controllable power loads, keeps each load's wattage and
 * active state current from repository streams, and builds a display list of zone headers and
 * loads. The init tree subscription picks the circuits, derives sorted groups and loads, then
 * starts power and load-control observers for those circuits. A second state subscription rebuilds
 * items and offCount whenever loads, groupFilter or expandedZones change, so the setters only need
 * to change those fields. Power commands go straight to the repository, keyed by load label.
 */
package com.selrono.controlapp.dev.energy.powerloads

import com.selrono.controlapp.dev.energy.model.EnergyCircuit
import com.selrono.controlapp.dev.energy.model.EnergyGroup
import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.controlapp.utilities.AlphaNumComparator
import com.evrino.mvi.MviArgs
import com.evrino.mvi.Success
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItems
import javax.inject.Provider

class EnergyPowerLoadsViewModel(
    initialState: PowerLoadsViewState,
    private val energyRepository: EnergyRepository
) : BaseViewModel<PowerLoadsViewState>(initialState) {

    // build loads for view and subscribe to power updates
    init {
        disposeOnClear(energyRepository.getEnergyTree().subscribe { energyTree ->
            val circuits = energyTree.circuits.values.filter {
                // Only visible circuits that have a non-blank load control state become loads.
                !it.isHidden && !it.loadControlState.isNullOrBlank()
            }
            // Each group is looked up once per distinct groupId, and hidden groups are dropped
            // only after the lookup.
            val groups = circuits
                .distinctBy { it.groupId }
                .map { energyTree.getGroup(it.groupId) }
                .filter { !it.isHidden }
                .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })
            val loads = circuits.map { EnergyPowerLoadItem(it.id, it.groupId, it.label, it.iconKey, it.loadControlZone) }
                .sortedWith(compareBy(AlphaNumComparator()) { it.label })
            setState { copy(groups = groups, loads = loads) }
            observeCircuitPower(circuits)
            observeLoadControlState(circuits)
        })

        // Runs again on any change to the three selected properties, including watts or active
        // updates that replace loads.
        selectSubscribe(PowerLoadsViewState::loads, PowerLoadsViewState::groupFilter, PowerLoadsViewState::expandedZones) { loads, groupFilter, expandedZones ->
            setState {
                val loadItems = buildItems(loads, groupFilter, expandedZones)
                // Loads inside an expanded zone are already counted by their zone header, so they
                // add 0. Loads without a zone are never in expandedZones, so each inactive one adds 1.
                val offCount = loadItems.sumBy {
                    when (it) {
                        is EnergyPowerLoadZoneItem -> it.offCount
                        is EnergyPowerLoadItem -> if (it.zoneId !in expandedZones && it.isInactive) 1 else 0
                        else -> 0
                    }
                }
                copy(items = loadItems, offCount = offCount)
            }
        }
    }

    fun setExpanded(zoneId: String, expanded: Boolean) {
        // Adding an id already present or removing one that is absent leaves the set as it is.
        setState { if (expanded) copy(expandedZones = expandedZones + zoneId) else copy(expandedZones = expandedZones - zoneId) }
    }

    /**
     * The label is what identifies the load to the repository.
     */
    fun setLoadState(label: String, powerState: Boolean) {
        energyRepository.setLoadState(label, powerState)
    }

    fun powerOnLoads() {
        // Sends one power-on request per inactive load in the current group filter, or across all
        // loads when no filter is set.
        withState { state ->
            state.loads
                .filter { it.isInactive && (state.groupFilter == null || it.groupId == state.groupFilter.id) }
                .forEach { setLoadState(it.label, true) }
        }
    }

    fun setGroupFilter(groupFilter: EnergyGroup?) {
        setState { copy(groupFilter = groupFilter) }
    }

    /**
     * Output order is the zone headers sorted case-insensitively, each followed by its loads in
     * input order when expanded, then all loads without a zone at the end; empty input yields an
     * empty list.
     */
    fun buildItems(allLoads: List<EnergyPowerLoadItem>, groupFilter: EnergyGroup? = null, expandedZones: Set<String>): List<EnergyPowerLoadListItem>  {
        val itemsByZone = mutableMapOf<String, MutableList<EnergyPowerLoadItem>>()
        val loadsWithoutZones = mutableListOf<EnergyPowerLoadItem>()

        allLoads.forEach {
            // group filter is active and this load is not part of it, skip it
            if (groupFilter != null && it.groupId != groupFilter.id) {
                return@forEach
            }

            val zoneId = it.zoneId
            if (zoneId == null) {
                // no zone, add it to its own list
                loadsWithoutZones.add(it)

            } else {
                // add to zone list map
                itemsByZone.getOrPut(zoneId) { mutableListOf() }.add(it)
            }
        }

        // Capacity fits every load plus one header per zone.
        val items = ArrayList<EnergyPowerLoadListItem>(allLoads.size + itemsByZone.size)

        itemsByZone.keys.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it }).forEach { zoneId ->
            val loads = itemsByZone.getValue(zoneId)
            val expanded = zoneId in expandedZones
            items.add(buildZoneItem(zoneId = zoneId, expanded = expanded, loads = loads))

            if (expanded) {
                items.addAll(loads)
            }
        }

        items.addAll(loadsWithoutZones)

        return items
    }

    private fun buildZoneItem(zoneId: String, expanded: Boolean, loads: List<EnergyPowerLoadItem>): EnergyPowerLoadZoneItem {
        // offCount covers every load in the zone whether it is expanded or not, so collapsed zones
        // still report their inactive loads.
        return EnergyPowerLoadZoneItem(zoneId = zoneId, expanded = expanded, offCount = loads.count { it.isInactive })
    }

    private fun observeCircuitPower(circuits: List<EnergyCircuit>) {
        disposeOnClear(
            energyRepository.observeNodePower(circuits.map { it.id }).subscribe { nodePower ->
                setState {
                    // Only the load whose id matches the reported node gets the new watts.
                    copy(loads = loads.updateItems({ it.id == nodePower.id }) {
                        copy(watts = nodePower.power)
                    })
                }
            }
        )
    }

    private fun observeLoadControlState(circuits: List<EnergyCircuit>) {
        disposeOnClear(
            energyRepository.observeLoadControlState(circuits).subscribe { loadControlState ->
                setState {
                    copy(loads = loads.updateItems({ it.id == loadControlState.circuit.id }) {
                        // The active flag is wrapped in Success.
                        copy(active = Success(loadControlState.isActive))
                    })
                }
            }
        )
    }
    /**
     * The repository is taken from the Provider when create is called, and the arguments are not
     * used.
     */
    class Factory(
        private val energyRepository: Provider<EnergyRepository>,
    ) : InjectableViewModelFactory<EnergyPowerLoadsViewModel, PowerLoadsViewState, MviArgs> {
        override fun create(initialState: PowerLoadsViewState, arguments: MviArgs?): EnergyPowerLoadsViewModel {
            return EnergyPowerLoadsViewModel(initialState, energyRepository.get())
        }
    }
}
