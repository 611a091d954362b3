/*
 * Charts energy history for a chosen set of tree nodes and keeps polling the repository while the
 * screen is open. When a tree arrives, it picks the starting nodes from saved settings or defaults
 * and passes them to setNodeSelection. That method saves the ids, gives each node a color and
 * writes the legend items into state. A selectSubscribe on units and nodes then restarts a
 * one-second poller whose results go through invertProductionData into state. The color stack and
 * color store are shared, and pauseRefresh and allowRefresh control whether the periodic ticks
 * after the first one are sent.
 */
package com.selrono.controlapp.dev.energy.history

import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyAppSettings
import com.selrono.controlapp.dev.energy.model.EnergyCircuit
import com.selrono.controlapp.dev.energy.model.EnergyGroup
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.EnergyTree
import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.selrono.controlapp.dev.energy.model.MicrogridConfig
import com.selrono.controlapp.dev.energy.model.NodeHistory
import com.selrono.controlapp.dev.energy.model.NodeHistoryPoint
import com.selrono.controlapp.dev.energy.model.notHidden
import com.selrono.controlapp.dev.energy.model.sortedByLabel
import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.controlapp.dev.energy.utils.EnergyDateUtils
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.data.settings.SettingsRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.Stack
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Provider
import org.joda.time.DateTime
import org.joda.time.Interval
import org.json.JSONArray
import org.json.JSONException

class EnergyHistoryViewModel constructor(
    initialState: EnergyHistoryViewState,
    arguments: EnergyHistoryArgs?,
    internal val energyRepository: EnergyRepository,
    private val settingsRepository: SettingsRepository
) : BaseViewModelArgs<EnergyHistoryViewState, EnergyHistoryArgs?>(initialState, arguments) {

    /**
     * Falls back to the consumption total when no argument names a node; many branches below
     * compare against this default id.
     */
    val totalNodeId = arguments?.nodeId ?: "Energy.Total.Consumption"

    /**
     * Placeholder tree so lookups return nothing until getEnergyTree emits.
     */
    var energyTree: EnergyTree = EnergyTree(emptyMap(), emptyMap(), emptyMap(), EnergyGroup("", "", "", emptyList(), emptyList()), MicrogridConfig(), EnergyAppSettings())

    internal var historyDisposable: Disposable? = null
    internal val allowRefresh = AtomicBoolean(false)
    /**
     * Stack pops the last pushed element, so the last entry of HISTORY_GRAPH_COLORS is handed out
     * first.
     */
    internal val colorStack = Stack<Int>().apply {
        addAll(EnergyViewUtils.HISTORY_GRAPH_COLORS.toList())
    }
    /**
     * Maps node id to its assigned color; the total node is seeded with a fixed color resource and
     * is never handed back to the stack.
     */
    internal val colorStore = HashMap<String, Int>()

    init {
        colorStore.put(totalNodeId, R.color.energy_history_totals_color)

        subscribeEnergyTree()

        // Runs again whenever units or nodes change; with an empty selection no request is made.
        selectSubscribe(EnergyHistoryViewState::units, EnergyHistoryViewState::nodes) { units, nodes ->
            if (nodes.isNotEmpty()) {
                val nodeIds = nodes.map { it.id }
                setState { copy(dataLoading = true) }
                val refreshInterval = EnergyDateUtils.getRefreshInterval(units)
                // New requests should always start the emitter back at 0
                historyDisposable?.dispose()
                // Tick 0 always passes, and later ticks pass only when refresh is allowed and the
                // tick is a multiple of the interval; with an interval of 60 that is ticks 0, 60,
                // 120. switchMapSingle drops an in-flight request when the next tick passes, and
                // an error ends the stream, so polling stops until units or nodes change.
                historyDisposable = Observable.interval(0, 1, TimeUnit.SECONDS)
                    .filter { elapsedTime -> elapsedTime == 0L || (allowRefresh.get() && elapsedTime % refreshInterval == 0L) }
                    .switchMapSingle { energyRepository.getEnergyHistory(nodeIds, getHistoryInterval(units), units) }
                    .map(::invertProductionData)
                    .subscribe({
                        setState { copy(data = it, dataLoading = false) }
                    }, {
                        setState { copy(dataLoading = false) }
                    })
            }
        }
    }

    /**
     * Every window ends now; WEEK covers four weeks, MONTH twelve months and YEAR six years.
     */
    fun getHistoryInterval(units: EnergyTimeUnits): Interval = DateTime().let { now ->
        when (units) {
            EnergyTimeUnits.HOUR -> Interval(now.minusHours(1), now)
            EnergyTimeUnits.DAY -> Interval(now.minusDays(1), now)
            EnergyTimeUnits.WEEK -> Interval(now.minusWeeks(4), now)
            EnergyTimeUnits.MONTH -> Interval(now.minusMonths(12), now)
            EnergyTimeUnits.YEAR -> Interval(now.minusYears(6), now)
        }
    }

    private fun subscribeEnergyTree() {
        // Each tree emission replaces the tree and resets the selection, which also overwrites the
        // saved selection.
        disposeOnClear(energyRepository.getEnergyTree().subscribe({ tree ->
            energyTree = tree
            setNodeSelection(
                nodeIds = getInitialNodeIds()
            )
            setState { copy(treeLoaded = true) }
        }, {
            setState { copy(dataLoading = false) }
        }))
    }

    private fun getInitialNodeIds(): List<String> {
        // With the default consumption total, the net node is looked up in its place; an unknown
        // id falls back to the root.
        val node = energyTree.nodes[if (totalNodeId == "Energy.Total.Consumption") "Energy.Total.Net" else totalNodeId] ?: energyTree.root
        // For a node with children, defaults are up to five visible children sorted by label, with
        // the total prepended unless exactly one qualifies. For example, three children give
        // [total, a, b, c] and one gives [a]. Saved ids are kept only if allowed or net, and an
        // empty result falls back to the defaults; a leaf or single-node mode selects just that
        // node.
        return if (node.children.isNotEmpty() && arguments?.isSingleNode != true) {
            var first5Nodes = node.children.asSequence().notHidden().sortedByLabel().take(5).map { it.id }.toList()
            if (first5Nodes.size != 1) first5Nodes = listOf(totalNodeId) + first5Nodes
            var allowedNodes = node.children.asSequence().notHidden().map { it.id }.toList()
            if (allowedNodes.size != 1) allowedNodes = listOf(totalNodeId) + allowedNodes
            val savedNodes = getSavedSelectedNodes(totalNodeId)?.filterTo(arrayListOf()) { allowedNodes.contains(it) || it == "Energy.Total.Net" }
            if (savedNodes?.isNotEmpty() == true) savedNodes else first5Nodes
        } else listOf(if (totalNodeId == "Energy.Total.Consumption" && node.id == "Energy.Total.Net") totalNodeId else node.id)
    }

    /**
     * The key is the prefix followed by the group id, so each group keeps its own selection.
     */
    private fun getSettingsKeyForGroupSelectedCircuits(groupId: String) = "$ENERGY_HISTORY_GROUP_SELECTED_CIRCUITS_KEY_PREFIX$groupId"

    /**
     * On a JSONException nothing is saved; the root total and group totals write under different
     * keys.
     */
    private fun saveSelectedLoads(loadIds: List<String>) {
        val jsonNodeIDs = try {
            JSONArray(loadIds).toString()
        } catch (e: JSONException) {
            return
        }
        if (totalNodeId == "Energy.Total.Consumption")
            settingsRepository.localSettings.put(ENERGY_HISTORY_ROOT_SELECTED_LOADS_KEY, jsonNodeIDs)
        else {
            val groupId = totalNodeId
            val groupSettingsKey = getSettingsKeyForGroupSelectedCircuits(groupId)
            settingsRepository.localSettings.put(groupSettingsKey, jsonNodeIDs)
        }
    }

    /**
     * Returns null when nothing is stored or the stored text is not a JSON array, which makes the
     * caller use the defaults.
     */
    private fun getSavedSelectedNodes(groupId: String): List<String>? {
        val key: String = if (groupId == "Energy.Total.Consumption") {
            ENERGY_HISTORY_ROOT_SELECTED_LOADS_KEY
        } else {
            getSettingsKeyForGroupSelectedCircuits(groupId)
        }
        val savedNodeList = settingsRepository.localSettings.getString(key) ?: return null
        return try {
            JSONArray(savedNodeList).let { array ->
                (0 until array.length()).map { index ->
                    array.getString(index)
                }
            }
        } catch (e: JSONException) {
            null
        }
    }

    /** Holds the periodic refresh; the first request of a new selection still goes out. */
    fun pauseRefresh() {
        allowRefresh.set(false)
    }

    fun allowRefresh() {
        allowRefresh.set(true)
    }

    fun setUnits(units: EnergyTimeUnits) {
        setState { copy(units = units) }
    }

    /**
     * The full list is saved, but only the first six ids that exist in the tree are shown.
     */
    fun setNodeSelection(nodeIds: List<String>) {
        saveSelectedLoads(nodeIds)
        setState {
            val nodes = nodeIds.take(6).mapNotNull { energyTree.nodes[it] }.associateBy { it.id }
            // Iterates a copy so entries can be removed; colors of deselected nodes return to the
            // stack for reuse.
            HashMap(colorStore).entries.forEach { (key, value) ->
                if (!nodes.containsKey(key) && key != totalNodeId) {
                    colorStore.remove(key)
                    colorStack.push(value)
                }
            }
            // sortedBy is stable, so the total comes first and the other nodes keep their label
            // order.
            copy(
                nodes = nodes.values.asSequence()
                    .sortedByLabel()
                    .sortedBy { getSortPriority(it) }
                    .map { node ->
                        val color = colorStore.getOrPut(node.id) {
                            colorStack.pop()
                        }
                        // Production groups are charted through a circuit id; the battery group
                        // prefers a circuit whose id ends in .Battery, and the first circuit or
                        // the group id is the fallback.
                        val nodeId = if (node.isProduction && node is EnergyGroup) when (node.id) {
                            ENERGY_BATTERY_GROUP ->
                                node.circuits.firstOrNull { it.id.endsWith(".Battery") }?.id ?: node.id
                            else ->
                                node.circuits.firstOrNull()?.id ?: node.id
                        } else {
                            node.id
                        }
                        EnergyHistoryLegendItem(nodeId, node.label, node.iconKey, node.hasChildren, color)
                    }
                    .toList()
            )
        }
    }

    /**
     * Percentage mode passes data through; otherwise nodes that are production and not consumption
     * get their levels negated, so 2.5 becomes -2.5. Ids missing from the tree stay unchanged.
     */
    internal fun invertProductionData(history: List<NodeHistory>) = when (arguments?.displayMode) {
        EnergyHistoryDisplayMode.PERCENTAGE -> history
        else -> history.map { group ->
            val node = energyTree.nodes[group.id]
            if (node?.isProduction == true && node.isConsumption.not()) {
                val points = group.history.map { point -> point.copy(level = point.level * -1) }
                group.copy(history = points)
            } else {
                group
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // The history poller is not registered with disposeOnClear, so it must be disposed here.
        historyDisposable?.dispose()
    }

    /**
     * True when the item is the total node and that total is either the tree root or the node
     * passed in the arguments.
     */
    fun isItemLooped(itemId: String): Boolean = (totalNodeId == energyTree.root.id && totalNodeId == itemId) || (totalNodeId == arguments?.nodeId && totalNodeId == itemId)

    fun isItemTotalNetFeed(itemId: String): Boolean = itemId == "Energy.Total.Net"

    /**
     * Group items map to their own id and circuits to their groupId; ids missing from the tree are
     * dropped and duplicates are kept.
     */
    fun getSelectedGroups(nodeIds: List<EnergyHistoryLegendItem>): List<String> {
        return nodeIds.map { it.id }.mapNotNull { nodeId ->
            energyTree.nodes[nodeId]
        }.map { node ->
            when (node) {
                is com.selrono.controlapp.dev.energy.model.EnergyGroup -> {
                    node.id
                }
                is EnergyCircuit -> {
                    node.groupId
                }
            }
        }
    }

    // The total node sorts ahead of all others
    internal fun getSortPriority(node: EnergyTreeNode) = if (node.id == totalNodeId) 0 else Int.MAX_VALUE

    /**
     * Providers are resolved only when create is called, once per view model.
     */
    class Factory constructor(
        private val energyRepository: Provider<EnergyRepository>,
        private val settingsRepository: Provider<SettingsRepository>
    ) : InjectableViewModelFactory<EnergyHistoryViewModel, EnergyHistoryViewState, EnergyHistoryArgs> {
        override fun create(
            initialState: EnergyHistoryViewState,
            arguments: EnergyHistoryArgs?
        ): EnergyHistoryViewModel = EnergyHistoryViewModel(initialState, arguments, energyRepository.get(), settingsRepository.get())
    }

    companion object {
        private const val ENERGY_BATTERY_GROUP = "Energy.Group.Battery"
        private const val ENERGY_HISTORY_ROOT_SELECTED_LOADS_KEY = "energy.history.root.selectedLoads"
        private const val ENERGY_HISTORY_GROUP_SELECTED_CIRCUITS_KEY_PREFIX = "energy.history.selectedCircuits."
    }
}
