/*
 * Drives the energy dashboard screen. It subscribes to the energy tree from the repository, and
 * for each tree it emits it starts live subscriptions for grid, battery, generator, solar,
 * per-circuit consumption, total consumption and energy mode, copying each reading into the view
 * state. A selectSubscribe on the four flow fields recomputes the "pipes" between sources and
 * receivers whenever any of those flows changes. The dial type is stored in app settings, restored
 * at construction, and forced to consumption for homes without production. Subscriptions tied to
 * one tree live in treeDisposables, which is cleared before the next tree's observers start.
 */
package com.selrono.controlapp.dev.energy.dashboard

import com.selrono.controlapp.dev.energy.model.BatteryMode
import com.selrono.controlapp.dev.energy.model.BatteryStatus
import com.selrono.controlapp.dev.energy.model.CircuitType
import com.selrono.controlapp.dev.energy.model.EnergyGroup
import com.selrono.controlapp.dev.energy.model.EnergyMode
import com.selrono.controlapp.dev.energy.model.EnergyTree
import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.model.PowerFlowItemType
import com.selrono.controlapp.dev.energy.model.PowerFlowReceiver
import com.selrono.controlapp.dev.energy.model.PowerFlowStatus
import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.framework.BaseViewModel
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.settings.SettingsRepository
import com.evrino.mvi.MviArgs
import com.evrino.mvi.di.InjectableViewModelFactory

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import javax.inject.Provider

class EnergyDashboardViewModel(
    initialState: EnergyDashboardViewState,
    private val energyRepository: EnergyRepository,
    private val control: SavantControlFacade,
    private val settings: SettingsRepository
) : BaseViewModel<EnergyDashboardViewState>(initialState) {

    /**
     * These node fields are assigned by the observe methods from the tree being processed and stay
     * null until a tree containing that circuit arrives; only the view model can set them.
     */
    var batteryPercentageNode: EnergyTreeNode? = null
        private set
    var generatorNode: EnergyTreeNode? = null
        private set
    var gridNode: EnergyTreeNode? = null
        private set
    var solarNode: EnergyTreeNode? = null
        private set

    /**
     * Holds only the subscriptions that belong to the current tree; clear() releases them and
     * leaves the container usable for the next tree.
     */
    private val treeDisposables = CompositeDisposable()

    init {

        // Runs before the tree subscription, so the tree handler can still replace the restored
        // value with CONSUMPTION.
        loadSavedDialType()

        // Get the energy tree and emit relevant subflows
        getEnergyTree()

        // From the [state] of each power flow item get its receivers
        // i.e. grid goes to battery or home, battery goes to home
        // base on the status values and rebuild the flow "pipes".
        selectSubscribe(
            EnergyDashboardViewState::gridFlow,
            EnergyDashboardViewState::generatorFlow,
            EnergyDashboardViewState::batteryFlow,
            EnergyDashboardViewState::solarFlow
        ) { _, _, _, _ ->
            buildFlowReceivers()
        }
    }

    fun isAdminUser(): Boolean {
        return control.isUserAdmin()
    }

    /**
     * Writes the key to settings before updating state, so loadSavedDialType restores this choice
     * the next time the view model is built.
     */
    fun setDialType(dialType: EnergyDashboardDialType) {
        settings.appSettings.put(ENERGY_DASHBOARD_DIAL_TYPE_KEY, dialType.key)
        setState {
            copy(dialType = dialType)
        }
    }

    private fun loadSavedDialType() {
        // Reads back the key that setDialType stores and converts it through fromString.
        val type = EnergyDashboardDialType.fromString(settings.appSettings.getString(ENERGY_DASHBOARD_DIAL_TYPE_KEY))
        setState {
            copy(dialType = type)
        }
    }

    // Pass the [energyTree] produced by the repository
    // to the appropriate subflow observations
    private fun getEnergyTree() {
        // Hands the per-tree container to disposeOnClear, so the nested subscriptions are released
        // along with the outer tree subscription.
        disposeOnClear(treeDisposables)
        disposeOnClear(
            energyRepository.getEnergyTree().subscribe { tree ->

                // If the home has any form of power production, it can use the power mix
                //
                // If not it will always be consumption mode
                val hasProduction = tree.hasBattery || tree.hasGenerator || tree.hasSolar || tree.isGridTied

                // This persists CONSUMPTION as well, overwriting any dial type the user saved
                // earlier.
                if (!hasProduction) {
                    setDialType(EnergyDashboardDialType.CONSUMPTION)
                }

                // The state's hasProduction comes from the tree's own flag, while hasPowerMix uses
                // the local value that also counts grid-tied homes.
                setState {
                    copy(
                        treeLoading = false,
                        isGridTied = tree.isGridTied,
                        hasSolar = tree.hasSolar,
                        hasProduction = tree.hasProduction,
                        hasBattery = tree.hasBattery,
                        hasPowerMix = hasProduction,
                        appSettings = tree.appSettings
                    )
                }

                // Each emitted tree starts a fresh set of observers. Those of the previous tree
                // are disposed first.
                treeDisposables.clear()
                // Every observer below adds to treeDisposables, so each one is started only after
                // the clear above.
                observeTotalConsumption()
                observeEnergyMode()

                observeGrid(tree)
                observeBattery(tree)
                observeGenerator(tree)
                observeSolar(tree)
                observeConsumptionNodes(tree.root)
            }
        )
    }

    /**
     * hasModes is false only when the repository reports EnergyMode.UNKNOWN.
     */
    private fun observeEnergyMode() {
        treeDisposables.add(
            energyRepository.observeEnergyMode().subscribe { mode ->
                setState { copy(currentMode = mode, hasModes = mode != EnergyMode.UNKNOWN) }
            }
        )
    }

    // Set the state of the consumption list and its labels
    private fun observeConsumptionNodes(root: EnergyGroup) {
        // Labels and readings are both sorted case-insensitively by id, so index i of
        // consumptionLevels matches index i of consumptionLabels; for example, ids "b" and "A"
        // both come out as "A", "b".
        val consumers = root.children.filter { it.isConsumption }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.id })
        setState {
            copy(consumptionLabels = consumers.map { it.label })
        }
        val ids= consumers.map { it.id }

        // throttleLast first reduces the readings to the latest one per 250 ms window, then
        // throttleLatest allows at most one emission every 2.5 s, so the list refreshes no more
        // than that often.
        treeDisposables.add(
            energyRepository.observeNodePowerList(ids).throttleLast(250, TimeUnit.MILLISECONDS, Schedulers.io()).throttleLatest(2500, TimeUnit.MILLISECONDS, Schedulers.io())
                .map { powerReadings ->
                    powerReadings.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.id })
                        .map { EnergyNumberUtils.getPositivePower(it.power, EnergyUsageType.CONSUMPTION) }
                }
                .subscribeOn(Schedulers.io())
                .subscribe { powerReadings ->
                setState {
                    // Each level has already been passed through getPositivePower with the
                    // CONSUMPTION usage type.
                    copy(consumptionLevels = powerReadings)
                }
            }
        )
    }

    /**
     * Only the first BATTERY circuit is observed. Charging maps to RECEIVING and discharging to
     * PRODUCING, which feeds the pipe rules in buildFlowReceivers.
     */
    private fun observeBattery(tree: EnergyTree) {
        if (tree.hasBattery) {
            tree.circuits.values.firstOrNull { it.type == CircuitType.BATTERY }?.let {
                treeDisposables.add(
                    energyRepository.observeBatteryStatus(it.id).subscribe { battery: BatteryStatus ->
                        setState {
                            copy(
                                batteryCharge = battery.charge,
                                batteryFlow = batteryFlow.copy(
                                    power = battery.power,
                                    status = when(battery.mode) {
                                        BatteryMode.IDLE -> PowerFlowStatus.IDLE
                                        BatteryMode.CHARGING -> PowerFlowStatus.RECEIVING
                                        BatteryMode.DISCHARGING -> PowerFlowStatus.PRODUCING
                                        BatteryMode.UNKNOWN -> PowerFlowStatus.UNKNOWN
                                    }
                                )
                            )
                        }
                    }
                )
            }
            // Assigned whenever the tree reports a battery, even if no BATTERY circuit was found
            // above.
            batteryPercentageNode = tree.circuits.values.firstOrNull { it.type == CircuitType.BATTERY_PERCENTAGE }
        }
    }

    /**
     * Only the first GENERATOR circuit is used. Negative power counts as production, so -1500
     * gives PRODUCING, while 0 or any positive value gives IDLE.
     */
    private fun observeGenerator(tree: EnergyTree) {
        if (tree.hasGenerator) {
            tree.circuits.values.firstOrNull { it.type == CircuitType.GENERATOR }?.let {
                generatorNode = it
                treeDisposables.add(
                    energyRepository.observeNodePower(it.id).subscribe { powerReading ->
                        setState {
                            copy(
                                generatorFlow = generatorFlow.copy(
                                    power = powerReading.power,
                                    status = if (powerReading.power < 0) PowerFlowStatus.PRODUCING else PowerFlowStatus.IDLE
                                )
                            )
                        }
                    }
                )
            }
        }
    }

    /**
     * Solar follows the generator's sign rule: a reading below zero is PRODUCING and anything else
     * is IDLE.
     */
    private fun observeSolar(tree: EnergyTree) {
        if (tree.hasSolar) {
            tree.circuits.values.firstOrNull { it.type == CircuitType.SOLAR }?.let {
                solarNode = it
                treeDisposables.add(
                    energyRepository.observeNodePower(it.id).subscribe { powerReading ->
                        setState {
                            copy(
                                solarFlow = solarFlow.copy(
                                    power = powerReading.power,
                                    status = if (powerReading.power < 0) PowerFlowStatus.PRODUCING else PowerFlowStatus.IDLE
                                )
                            )
                        }
                    }
                )
            }
        }
    }

    /**
     * The grid uses the opposite sign to solar and the generator. Positive power means the grid
     * supplies the home (PRODUCING) and negative means it takes power (RECEIVING). Availability is
     * checked first, so an unavailable grid is UNAVAILABLE whatever its power.
     */
    private fun observeGrid(tree: EnergyTree) {
        if (tree.isGridTied) {
            // The grid has no circuit of its own here; the tree root stands for it.
            gridNode = tree.root
            treeDisposables.add(
                energyRepository.observeGridStatus().subscribe { grid ->
                    setState {
                        copy(
                            gridFlow = gridFlow.copy(
                                power = grid.power,
                                status = when {
                                    !grid.isAvailable -> PowerFlowStatus.UNAVAILABLE
                                    grid.power < 0 -> PowerFlowStatus.RECEIVING
                                    grid.power > 0 -> PowerFlowStatus.PRODUCING
                                    grid.power == 0 -> PowerFlowStatus.IDLE
                                    else -> PowerFlowStatus.UNKNOWN
                                }
                            )
                        )
                    }
                }
            )
        }
    }

    /**
     * Copies each total into state as it arrives, with no throttling.
     */
    private fun observeTotalConsumption() {
        treeDisposables.add(
            energyRepository.observeTotalConsumption().subscribe {
                setState { copy(consumptionTotal = it) }
            }
        )
    }

    /**
     * Rebuilds the receiver lists from the four flow statuses. A pipe is either active at
     * DEFAULT_RELATIVE_ACTIVE_FLOW or zero, and every producing source always feeds the home. For
     * example, with the grid PRODUCING, the battery RECEIVING and solar IDLE, gridToHome and
     * gridToBat are both 0.25. If solar is also PRODUCING, gridToBat drops to 0 and solarToBat
     * becomes 0.25.
     */
    private fun buildFlowReceivers() {
        setState {
            // Preset values
            var gridToHome = 0f
            var gridToBat = 0f
            var batToHome = 0f
            var solarToHome = 0f
            var solarToBat = 0f
            var solarToGrid = 0f
            var batToGrid = 0f
            var genToHome = 0f
            var genToBat = 0f

            // Calculate flow values
            val groupRelativeFlow = DEFAULT_RELATIVE_ACTIVE_FLOW
            // Both weights use the same constant, so the home pipe and the secondary pipes
            // currently draw with equal strength.
            val otherRelativeFlow = DEFAULT_RELATIVE_ACTIVE_FLOW

            if (gridFlow.status == PowerFlowStatus.PRODUCING) {
                gridToHome = groupRelativeFlow
                // The grid charges the battery only when solar is not producing, so solar takes
                // precedence for charging.
                gridToBat = if (solarFlow.status != PowerFlowStatus.PRODUCING && batteryFlow.status == PowerFlowStatus.RECEIVING) otherRelativeFlow else 0f
            }

            if (solarFlow.status == PowerFlowStatus.PRODUCING) {
                solarToHome = groupRelativeFlow
                solarToBat = if (batteryFlow.status == PowerFlowStatus.RECEIVING) otherRelativeFlow else 0f
                // Solar is shown exporting to a receiving grid only when the generator is not also
                // producing.
                solarToGrid = if (gridFlow.status == PowerFlowStatus.RECEIVING && generatorFlow.status != PowerFlowStatus.PRODUCING) otherRelativeFlow else 0f
            }

            if (batteryFlow.status == PowerFlowStatus.PRODUCING) {
                batToHome = groupRelativeFlow
                // The battery is shown feeding the grid only when it is the sole producer, with
                // solar and the generator both not producing.
                batToGrid = if (gridFlow.status == PowerFlowStatus.RECEIVING && solarFlow.status != PowerFlowStatus.PRODUCING && generatorFlow.status != PowerFlowStatus.PRODUCING) otherRelativeFlow else 0f
            }

            if (generatorFlow.status == PowerFlowStatus.PRODUCING) {
                genToHome = groupRelativeFlow
                // The generator charges the battery only when neither solar nor the grid is
                // producing.
                genToBat = if (batteryFlow.status == PowerFlowStatus.RECEIVING && solarFlow.status != PowerFlowStatus.PRODUCING && gridFlow.status != PowerFlowStatus.PRODUCING) otherRelativeFlow else 0f
            }

            // Each flow keeps its power and status and only has its receivers replaced. Receiver
            // order is fixed per source: HOME comes first, then BATTERY and/or GRID.
            copy(
                gridFlow = gridFlow.copy(receivers = listOf(
                    PowerFlowReceiver(PowerFlowItemType.HOME, relativePower = gridToHome),
                    PowerFlowReceiver(PowerFlowItemType.BATTERY, relativePower = gridToBat)
                )),
                batteryFlow = batteryFlow.copy(receivers = listOf(
                    PowerFlowReceiver(PowerFlowItemType.HOME, relativePower = batToHome),
                    PowerFlowReceiver(PowerFlowItemType.GRID, relativePower = batToGrid)
                )),
                solarFlow = solarFlow.copy(receivers = listOf(
                    PowerFlowReceiver(PowerFlowItemType.HOME, relativePower = solarToHome),
                    PowerFlowReceiver(PowerFlowItemType.BATTERY, relativePower = solarToBat),
                    PowerFlowReceiver(PowerFlowItemType.GRID, relativePower = solarToGrid)
                )),
                generatorFlow = generatorFlow.copy(receivers = listOf(
                    PowerFlowReceiver(PowerFlowItemType.HOME, relativePower = genToHome),
                    PowerFlowReceiver(PowerFlowItemType.BATTERY, relativePower = genToBat)
                ))
            )
        }
    }

    /**
     * Resolves each Provider on every create call, so each view model gets whatever instances the
     * providers return at that time. The MviArgs argument is not used.
     */
    class Factory(
        private val energyRepository: Provider<EnergyRepository>,
        private val control: Provider<SavantControlFacade>,
        private val settings: Provider<SettingsRepository>
    ) : InjectableViewModelFactory<EnergyDashboardViewModel, EnergyDashboardViewState, MviArgs> {
        override fun create(initialState: EnergyDashboardViewState, arguments: MviArgs?): EnergyDashboardViewModel {
            return EnergyDashboardViewModel(
                initialState = initialState,
                energyRepository = energyRepository.get(),
                control = control.get(),
                settings = settings.get()
            )
        }
    }

    companion object {
        /**
         * Settings key that is shared by setDialType and loadSavedDialType.
         */
        private const val ENERGY_DASHBOARD_DIAL_TYPE_KEY = "energy_dashboard_dial_type"
        /**
         * Relative strength given to every active pipe in buildFlowReceivers; inactive pipes are
         * 0.
         */
        private const val DEFAULT_RELATIVE_ACTIVE_FLOW = 0.25f
    }
}
