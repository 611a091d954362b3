/*
 * Loads the visible child nodes of one energy group, fetches energy totals for them over a chosen
 * time interval, and shows them as a list with a date selector at index 0, a sort selector at
 * index 1, and then production and consumption sections. The work is driven by state changes
 * watched in init. Loading the tree fills nodes, which starts a totals request. Its result fills
 * data, which rebuilds the sorted list. The public sort and interval methods only change
 * sortMethod, units or interval, and the subscriptions do the rest.
 */
package com.selrono.controlapp.dev.energy.totals

import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.EnergyTotalsSortMethod
import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.model.NodePower
import com.selrono.controlapp.dev.energy.model.notHidden
import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.controlapp.dev.energy.utils.EnergyDateUtils
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.evrino.mvi.di.InjectableViewModelFactory
import com.evrino.mvi.extensions.updateItem
import io.reactivex.disposables.Disposable
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Provider
import org.joda.time.Interval

class EnergyTotalsViewModel(
    initialState: EnergyTotalsViewState,
    arguments: EnergyUsageTotalsArgs?,
    private val energyRepository: EnergyRepository
) : BaseViewModelArgs<EnergyTotalsViewState, EnergyUsageTotalsArgs?>(initialState, arguments) {

    /**
     * May be null when no arguments are given; it is passed to getGroup unchanged.
     */
    private val groupId = arguments?.groupId

    // Remembers the last selected interval for each time unit
    private val lastSelectedInterval = ConcurrentHashMap<EnergyTimeUnits, Interval>()

    /**
     * Kept outside disposeOnClear so each new request can dispose the one still running; onCleared
     * disposes it separately.
     */
    private var totalsRequest: Disposable? = null

    init {
        getEnergyTree()

        // Update interval selector when interval changes
        selectSubscribe(
            EnergyTotalsViewState::units,
            EnergyTotalsViewState::interval
        ) { units, interval ->
            setState {
                copy(
                    items = items.updateItem(0) {
                        // Index 0 is the date selector slot; buildSortedList keeps the first two
                        // items, so this slot survives list rebuilds.
                        EnergyTotalsDateSelectorItem(
                            units,
                            interval
                        )
                    }
                )
            }

            // Recorded on every change so switchTimeUnits can return to the interval last viewed
            // for a unit instead of jumping back to the current one.
            lastSelectedInterval[units] = interval
        }

        // Update sort selector and rebuild the sorted list when data or sort method changes
        selectSubscribe(
            EnergyTotalsViewState::data,
            EnergyTotalsViewState::sortMethod
        ) { data, sortMethod ->
            setState {
                copy(
                    items = items.updateItem(1) {
                        EnergyTotalsSortSelectorItem(
                            sortMethod
                        )
                    }
                )
            }

            // Also runs when only the sort method changes, so the existing data is re-sorted
            // without a new request.
            buildSortedList(data, sortMethod)
        }

        // Request energy totals when interval or nodes change
        selectSubscribe(
            EnergyTotalsViewState::interval,
            EnergyTotalsViewState::nodes
        ) { interval, nodes ->
            if (nodes.isNotEmpty()) {
                // Skipped until the tree has loaded, so no request is sent with an empty id list.
                getEnergyTotals(interval, nodes)
            }
        }
    }

    private fun getEnergyTree() {
        energyRepository.getEnergyTree()
            .subscribe { tree ->
                setState {
                    // Only the group's non-hidden direct children are kept, keyed by id; if two
                    // children share an id, the later one wins.
                    copy(
                        nodes = tree.getGroup(groupId)
                            .children
                            .asSequence()
                            .notHidden()
                            .associateBy { it.id }
                    )
                }
            }
            .disposeOnClear()
    }

    private fun buildSortedList(data: EnergyTotalsData, method: EnergyTotalsSortMethod) {
        // Sorts by label, ignoring case, and for POWER then sorts again by descending wattHours;
        // the stable second sort keeps ties alphabetical, e.g. b=5, A=5, c=9 gives c, A, b.
        val getSortedItems: (List<EnergyTotalsEntryItem>) -> Sequence<EnergyTotalsEntryItem> = {
            val sorted = it.asSequence().sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.label })
            if (method == EnergyTotalsSortMethod.POWER) sorted.sortedByDescending { it.wattHours } else sorted
        }

        setState {
            // Keeps the two selector items and drops the old entries, so the items list must
            // already hold at least two entries.
            val list = items.subList(0, 2).toMutableList()

            // A section with no entries gets no header.
            if (data.producers.isNotEmpty()) {
                list.add(
                    EnergyTotalsHeaderItem(
                        EnergyUsageType.PRODUCTION
                    )
                )
                list.addAll(getSortedItems(data.producers))
            }
            if (data.consumers.isNotEmpty()) {
                list.add(
                    EnergyTotalsHeaderItem(
                        EnergyUsageType.CONSUMPTION
                    )
                )
                list.addAll(getSortedItems(data.consumers))
            }

            copy(items = list)
        }
    }

    private fun EnergyTreeNode.mapToTotalsEntry(
        power: Int,
        relativeLevel: Float = 0f
    ) = EnergyTotalsEntryItem(
        id, usageType, label, power, relativeLevel, iconKey, hasChildren
    )

    private fun getEnergyTotals(interval: Interval, nodes: Map<String, EnergyTreeNode>) {
        setState { copy(totalsLoading = true) }

        // Disposing first stops a slow earlier response from overwriting totals for a newer
        // interval or node set.
        totalsRequest?.dispose()
        totalsRequest = energyRepository.getEnergyTotals(nodes.keys.toList(), interval)
            .subscribe { list -> processTotalsData(nodes, list) }
    }

    private fun processTotalsData(nodes: Map<String, EnergyTreeNode>, data: List<NodePower>) {
        var maxConsumption = 0f
        var maxProduction = 0f
        val totalsList = mutableListOf<EnergyTotalsEntryItem>()

        data.forEach {
            // Totals whose id is not among the known nodes are dropped.
            val node = nodes[it.id] ?: return@forEach

            val wattPower = EnergyNumberUtils.getPositivePower(it.power, node.usageType)

            // Used to generate a 0-1 value relative to the largest entry
            if (node.isConsumption && maxConsumption < wattPower) maxConsumption = wattPower.toFloat()
            if (node.isProduction && maxProduction < wattPower) maxProduction = wattPower.toFloat()

            totalsList.add(node.mapToTotalsEntry(wattPower))
        }

        // Each level is wattHours over the section's largest value; producers of 200 and 50 give
        // 1.0 and 0.25. If the maximum is zero, every level is 0 to avoid dividing by zero.
        val producers = totalsList
            .filter { it.type == EnergyUsageType.PRODUCTION }
            .map { it.copy(relativeLevel = if (maxProduction > 0) it.wattHours / maxProduction else 0f) }

        val consumers = totalsList
            .filter { it.type == EnergyUsageType.CONSUMPTION }
            .map { it.copy(relativeLevel = if (maxConsumption > 0) it.wattHours / maxConsumption else 0f) }

        // Writing data triggers the data and sortMethod subscription, which rebuilds the visible
        // list.
        setState { copy(data = EnergyTotalsData(producers, consumers), totalsLoading = false) }
    }

    fun updateSortMethod(method: EnergyTotalsSortMethod) {
        setState { copy(sortMethod = method) }
    }

    fun switchTimeUnits(units: EnergyTimeUnits) {
        setState {
            // Falls back to the current interval the first time a unit is chosen.
            var interval = lastSelectedInterval[units]
            if (interval == null) {
                interval = EnergyDateUtils.getCurrentInterval(units)
            }

            copy(units = units, interval = interval)
        }
    }

    fun switchToNextTimeInterval() {
        // The check is true only while the shown interval is not the current one for its units, so
        // stepping forward stops at the present period.
        setState({ interval != EnergyDateUtils.getCurrentInterval(units) }) {
            copy(interval = EnergyDateUtils.getNextInterval(interval, units))
        }
    }

    fun switchToPreviousTimeInterval() {
        // Has no matching limit, so earlier intervals can be stepped through freely.
        setState { copy(interval = EnergyDateUtils.getPreviousInterval(interval, units)) }
    }

    override fun onCleared() {
        super.onCleared()
        // Needed because totalsRequest is not registered through disposeOnClear.
        totalsRequest?.dispose()
    }

    class Factory(
        private val energyRepository: Provider<EnergyRepository>
    ) : InjectableViewModelFactory<EnergyTotalsViewModel, EnergyTotalsViewState, EnergyUsageTotalsArgs> {

        override fun create(
            initialState: EnergyTotalsViewState,
            arguments: EnergyUsageTotalsArgs?
        ): EnergyTotalsViewModel {
            // The repository is fetched from the provider each time a view model is created.
            return EnergyTotalsViewModel(initialState, arguments, energyRepository.get())
        }
    }
}
