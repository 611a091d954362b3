/*
 * Turns energy-system content states into Rx streams of model objects and sends energy commands to
 * the controller as DIS requests. Per-node power comes from state keys made of the node id plus
 * ".Power", and grid, battery and mode data come from fixed "Energy.*" keys. Grid and battery
 * status each combine five streams, and some of those streams start with default values so a
 * combined value can be emitted before those states arrive. Tree, totals and history queries are
 * handed straight to their data sources, and command messages are built by the companion's message
 * builders.
 */
package com.selrono.controlapp.dev.energy.repository

import com.selrono.controlapp.dev.energy.model.BatteryChargingSource
import com.selrono.controlapp.dev.energy.model.BatteryMode
import com.selrono.controlapp.dev.energy.model.BatteryStatus
import com.selrono.controlapp.dev.energy.model.EnergyCircuit
import com.selrono.controlapp.dev.energy.model.EnergyMode
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.EnergyTree
import com.selrono.controlapp.dev.energy.model.GridStatus
import com.selrono.controlapp.dev.energy.model.LoadControlState
import com.selrono.controlapp.dev.energy.model.NodeHistory
import com.selrono.controlapp.dev.energy.model.NodePower
import com.selrono.core.connection.SavantMessages
import com.selrono.data.cache.CacheDataSource
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.states.ContentStateModel
import com.selrono.logger.logE
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function5
import org.joda.time.Interval
import org.json.JSONArray
import org.json.JSONException

class EnergyRepository(
    private val contentStateModel: ContentStateModel,
    private val treeDataSource: EnergyHostTreeDataSource,
    private val totalsDataSource: EnergyHostTotalsDataSource,
    private val historyDataSource: EnergyHostHistoryDataSource,
    private val control: SavantControlFacade
) : CacheDataSource {

    /**
     * For the given nodes, get the live power values
     */
    fun observeNodePowerList(nodeIds: Collection<String>): Observable<List<NodePower>> {
        // Each node id becomes a state key, e.g. "abc" -> "abc.Power"; the set drops repeated ids.
        val contentStateSet = nodeIds.map { "$it$POWER" }.toHashSet()

        // Sorting by id is required for the binarySearchBy lookup below, and every node starts at
        // power 0 until its first update arrives.
        val updatedList = nodeIds.sorted().map { NodePower(it, 0) }.toMutableList()

        // substringBefore cuts at the first ".Power" to get the node id back, e.g. "abc.Power" ->
        // "abc".
        return contentStateModel.observeContentStates(contentStateSet, true)
                .map { NodePower(it.state.substringBefore(POWER), it.intValue) }
                .map { nodePower ->
                    val index = updatedList.binarySearchBy(nodePower.id) { it.id }
                    // A negative index means the id is not in the list, and that update is
                    // dropped.
                    if (index >= 0) updatedList[index] = nodePower
                    // The same mutable list object is emitted on every update and changed in
                    // place, so a subscriber holding an earlier emission sees later changes too;
                    // one list is shared by all subscribers to the returned stream.
                    updatedList
                }
    }

    /**
     * For the given nodes, get the live power values
     */
    fun observeNodePower(nodeIds: Collection<String>): Observable<NodePower> {
        // Unlike observeNodePowerList, this emits each node's update on its own instead of a
        // merged snapshot.
        val contentStateSet = nodeIds.map { "$it$POWER" }.toHashSet()

        return contentStateModel.observeContentStates(contentStateSet, true)
                .map { NodePower(it.state.substringBefore(POWER), it.intValue) }
    }

    fun observeNodePower(nodeId: String): Observable<NodePower> {
        // Updates whose integer value equals the previous one are suppressed, so a repeated
        // reading of the same power does not re-emit.
        return contentStateModel.observeContentState("$nodeId${POWER}", true)
                .distinctUntilChanged { initial, updated -> initial.intValue == updated.intValue }
                .map { NodePower(nodeId, it.intValue) }
    }

    fun observeLoadControlState(circuits: Collection<EnergyCircuit>): Observable<LoadControlState> {
        // Circuits with a null or blank load-control state key are left out, so the non-null
        // assertion on the next line cannot fail.
        val loadsWithState = circuits.filter { !it.loadControlState.isNullOrBlank() }
        // If two circuits share one state key, associateBy keeps the last one, and updates for
        // that key are reported only for that circuit.
        val circuitIds = loadsWithState.associateBy { it.loadControlState!! }
        return contentStateModel.observeContentStates(circuitIds.keys, true)
                .map { LoadControlState(circuitIds.getValue(it.state), it.boolValue) }
    }

    fun setLoadState(label: String, powerState: Boolean) {

        // The command name picks the controller action; the load label and the requested on/off
        // value go with it as arguments.
        val extras: Map<Any, Any> = mapOf(
                COMMAND_NAME to SET_ENERGY_ONLY_LOAD,
                LOAD_NAME to label,
                VALUE to powerState
        )

        val message = buildEnergyCommandMessage(extras)

        control.sendMessage(message)
    }

    fun observeTotalConsumption(): Observable<Int> {
        return contentStateModel.observeContentState("$TOTAL_CONSUMPTION$POWER", true)
                .map { it.intValue }
    }

    fun observeTotalProduction(): Observable<Int> {
        return contentStateModel.observeContentState("$TOTAL_PRODUCTION$POWER", true)
                .map { it.intValue }
    }

    fun observeGridStatus(): Observable<GridStatus> {
        // combineLatest emits only after every source has emitted once; reconnect time and
        // unavailable-since are seeded with 0 and an empty string, so only net feed, grid
        // availability and receiving-energy must arrive before the first GridStatus.
        return Observable.combineLatest(
                contentStateModel.observeContentState("$TOTAL_NET_FEED$POWER", true).map { it.intValue },
                contentStateModel.observeContentState(GRID_AVAILABLE).map { it.boolValue },
                contentStateModel.observeContentState(GRID_RECEIVING_ENERGY).map { it.boolValue },
                contentStateModel.observeContentState(GRID_SECONDS_UNTIL_RECONNECTED).map { it.intValue }.startWith(0),
                contentStateModel.observeContentState(GRID_UNAVAILABLE_SINCE).map { it.stringValue }.startWith(""),
                Function5 { net, gridAvailable, gridReceivingEnergy, reconnectTime, unavailableSinceDate ->
                    GridStatus(net, gridAvailable, gridReceivingEnergy, reconnectTime, unavailableSinceDate)
                })
    }

    fun observeBatteryStatus(circuitId: String): Observable<BatteryStatus> {
        // Power is read from the given circuit's key while the other four states are global
        // battery keys; all four are seeded, so the first BatteryStatus waits only for the
        // circuit's power.
        return Observable.combineLatest(
                contentStateModel.observeContentState("$circuitId$POWER", true).map { it.intValue },
                contentStateModel.observeContentState(BATTERY_OPERATING_MODE).map { BatteryMode.fromInt(it.intValue) }.startWith(BatteryMode.UNKNOWN),
                contentStateModel.observeContentState(BATTERY_SECONDS_REMAINING).map { it.intValue }.startWith(0),
                contentStateModel.observeContentState(TOTAL_STORAGE_PERCENTAGE).map { it.intValue }.startWith(0),
                contentStateModel.observeContentState(BATTERY_CHARGING_SOURCES).map { stateUpdate ->
                    try {
                        val arrayList = arrayListOf<String>()
                        // Charging sources arrive as JSON array text, and elements that are not
                        // strings are skipped.
                        val jsonArray = JSONArray(stateUpdate.stringValue)
                        for (index in 0 until jsonArray.length()) {
                            (jsonArray.get(index) as? String)?.let { arrayList.add(it) }
                        }
                        arrayList.map { BatteryChargingSource.fromString(it) }
                    } catch (e: JSONException) {
                        // Bad JSON is logged and turned into an empty list, so the combined stream
                        // keeps running instead of ending with an error.
                        logE(TAG, e) { "Unable to process state update for charging sources '${stateUpdate.stringValue}'" }
                        emptyList<BatteryChargingSource>()
                    }
                }.startWith(emptyList<BatteryChargingSource>()),
                Function5 { power, batteryMode, time, chargePercentage, chargingSources ->
                    BatteryStatus(power, batteryMode, time, chargePercentage, chargingSources)
                })
    }

    fun observeEnergyMode(): Observable<EnergyMode> {
        return contentStateModel.observeContentState(ENERGY_MODE)
                .map { EnergyMode.fromInt(it.intValue) }
    }

    fun setEnergyMode(energyMode: EnergyMode) {
        // The mode's key is sent as the value; observeEnergyMode reads the current mode back from
        // a separate state.
        val extras: Map<Any, Any> = mapOf(
                COMMAND_NAME to SET_ENERGY_MODE,
                VALUE to energyMode.key
        )

        val message = buildEnergyCommandMessage(extras)

        control.sendMessage(message)
    }

    fun observeAvailableModes(): Observable<List<EnergyMode>> {
        return contentStateModel.observeContentState(AVAILABLE_MODES)
                .map {
                    // The list text is read one character at a time: brackets and commas are
                    // removed and each remaining digit becomes a mode, e.g. "[1,2]" -> fromInt(1),
                    // fromInt(2), so every value is read as a single digit.
                    it.stringValue.toList().filter { char -> char != '[' && char != ']' && char != ',' }
                            .map { char -> EnergyMode.fromInt(Character.getNumericValue(char)) }
                }
    }

    fun observeIsIslandMode(): Observable<Boolean> {
        return contentStateModel.observeContentState(ISLAND_MODE)
                .map { it.boolValue }
    }

    fun observeCriticalLoadBehavior(): Observable<String> {
        // Repeated identical behavior strings are suppressed.
        return contentStateModel.observeContentState(CRITICAL_PANEL_MODE)
                .map { it.stringValue }
                .distinctUntilChanged()
    }

    fun setCriticalLoadBehavior(behavior: String) {
        // The behavior string is sent unchanged under the "SetSelectedVCLP" command name.
        val extras: Map<Any, Any> = mapOf(
                COMMAND_NAME to SET_CRITICAL_LOAD_SCENE,
                VALUE to behavior
        )

        val message = buildEnergyCommandMessage(extras)

        control.sendMessage(message)
    }

    fun getEnergyTree(): Single<EnergyTree> {
        return treeDataSource.getEnergyTree()
    }

    fun getEnergyTotals(nodeIds: List<String>, interval: Interval): Observable<List<NodePower>> {
        return totalsDataSource.observeEnergyTotals(nodeIds, interval)
    }

    fun getEnergyHistory(nodeIds: List<String>, interval: Interval, resolution: EnergyTimeUnits): Single<List<NodeHistory>> {
        return historyDataSource.getEnergyHistory(nodeIds, interval, resolution)
    }

    /**
     * Only the tree and totals sources are cleared here; the history source is not touched by this
     * method.
     */
    override fun clearCache() {
        treeDataSource.clearCache()
        totalsDataSource.clearCache()
    }

    companion object {
        private const val POWER = ".Power"
        private const val ENERGY_COMMAND = "EnergyCommand"
        private const val COMMAND_NAME = "commandName"
        private const val SET_ENERGY_ONLY_LOAD = "setEnergyOnlyLoad"
        private const val LOAD_NAME = "loadName"
        private const val VALUE = "value"
        private const val ENERGY_MODE = "Energy.Mode"
        private const val AVAILABLE_MODES = "Energy.Mode.AvailableModes"
        private const val ISLAND_MODE = "Energy.Mode.IsIslandMode"
        private const val SET_ENERGY_MODE = "SetEnergyMode"
        private const val SET_CRITICAL_LOAD_SCENE = "SetSelectedVCLP"
        private const val CRITICAL_PANEL_MODE = "Energy.Mode.CLPMode"
        private const val GRID_AVAILABLE = "Energy.Grid.IsAvailable"
        private const val GRID_RECEIVING_ENERGY = "Energy.Grid.IsReceivingEnergy"
        private const val GRID_SECONDS_UNTIL_RECONNECTED = "Energy.Grid.ReconnectTime"
        private const val GRID_UNAVAILABLE_SINCE = "Energy.Grid.UnavailableSinceDate"

        const val BATTERY_OPERATING_MODE = "Energy.Battery.OperatingMode"
        const val BATTERY_SECONDS_REMAINING = "Energy.Battery.SecondsRemaining"
        const val TOTAL_STORAGE_PERCENTAGE = "Energy.Total.Storage.Percent"
        const val BATTERY_CHARGING_SOURCES = "Energy.Battery.ChargingSource"

        const val DASHBOARD_DIS_APP = "dashboard"
        const val ENERGY_DIS_APP = "energyMonitor"

        const val TOTAL_CONSUMPTION = "Energy.Total.Consumption"
        const val TOTAL_PRODUCTION = "Energy.Total.Production"
        const val TOTAL_NET_FEED = "Energy.Total.Net"

        private const val SOLAR_PRODUCING = "Energy.Solar.isProducingEnergy"

        /**
         * Every EnergyCommand goes to the dashboard app; the specific action is chosen by the
         * commandName entry inside the arguments.
         */
        fun buildEnergyCommandMessage(arguments: Map<Any, Any> = mapOf()): SavantMessages.DISRequest {
            return SavantMessages.DISRequest().apply {
                app = DASHBOARD_DIS_APP
                request = ENERGY_COMMAND
                requestArguments = arguments
            }
        }

        /**
         * Unlike buildEnergyCommandMessage, this targets the energyMonitor app and the caller
         * chooses the request name.
         */
        fun buildEnergyMessage(request: String, arguments: Map<Any, Any> = mapOf()): SavantMessages.DISRequest {
            return SavantMessages.DISRequest().apply {
                app = ENERGY_DIS_APP
                this.request = request
                requestArguments = arguments
            }
        }

        /**
         * Log tag used when parsing charging sources fails.
         */
        val TAG: String = EnergyRepository::class.java.simpleName
    }
}
