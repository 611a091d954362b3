package com.selrono.controlapp.dev.energy.donut

import com.selrono.controlapp.dev.energy.model.EnergyMode
import com.selrono.controlapp.dev.energy.model.EnergyTree
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.model.NodePower
import com.selrono.controlapp.dev.energy.model.byUsageType
import com.selrono.controlapp.dev.energy.model.notHidden
import com.selrono.controlapp.dev.energy.repository.EnergyRepository
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.data.facade.SavantControlFacade
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.BackpressureStrategy
import io.reactivex.schedulers.Schedulers
import java.util.Stack
import java.util.concurrent.TimeUnit
import javax.inject.Provider

/**
 * ViewModel that manages the state of the energy usage donut.
 */
class EnergyUsageDonutViewModel(
    initialState: EnergyUsageDonutViewState,
    arguments: EnergyUsageDonutArgs,
    internal val energyRepository: EnergyRepository,
    private val control: SavantControlFacade
) : BaseViewModelArgs<EnergyUsageDonutViewState, EnergyUsageDonutArgs>(initialState, arguments) {

    private val groupId = arguments.groupId
    private val type = arguments.type

    /**
     * Reading this before the first tree arrives throws UninitializedPropertyAccessException.
     */
    internal lateinit var energyTree: EnergyTree

    // We are going to maintain a stack of 6 colors so that the user never gets the "look twice"
    // effect of seeing the same color referenced for two different consumers.
    private val colorStack = Stack<Int>()
    private val colorStore = HashMap<String, Int>()

    init {
        // Color indexes run 0 through 5, so we fill the stack with the values 5 down to 0
        (5 downTo 0).forEach { colorStack.push(it) }

        // Subscribe to the energy tree
        energyRepository.getEnergyTree()
            .subscribe { tree ->
                this.energyTree = tree
                // Once we have the energy tree, subscribe to circuit power list updates using the
                // filtered list of circuit IDs specified by the group and usage type args.
                // Throttle the subscription with two throttle operations with different timeouts.
                // This prevents frequent updates from continuously blocking us from displaying
                // data, as well as preventing the widget from being outdated for too long.
                val circuitIds = getCircuitIds()
                // Runs inside the tree callback so that energyTree is set before getCircuitIds and
                // the mapping functions read it.
                energyRepository.observeNodePowerList(circuitIds)
                    .throttleLast(250, TimeUnit.MILLISECONDS, Schedulers.io())
                    .throttleLatest(1000, TimeUnit.MILLISECONDS, Schedulers.io())
                    .toFlowable(BackpressureStrategy.DROP)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .map { this.getSortedCircuits(it) }
                    // Transform the list of NodePowers into EnergyUsageDonutListItems which can
                    // be displayed in the consumption list.
                    .map { mapPowerListToUsageList(it) }
                    .subscribe { items ->
                        setState {
                            copy(items = items)
                        }
                    }.disposeOnClear()
            }.disposeOnClear()

        observeTotalPower()
        observeEnergyMode()
    }

    fun isAdminUser(): Boolean = control.isUserAdmin()

    private fun observeTotalPower() {
        val totalFlowable = when(groupId) {
            // If no group ID is provided, fetch the total power for the usage type.
            null -> when(type) {
                EnergyUsageType.CONSUMPTION -> energyRepository.observeTotalConsumption()
                EnergyUsageType.PRODUCTION -> energyRepository.observeTotalProduction()
            }
            // Otherwise, use the power value of the provided group node.
            else -> energyRepository.observeNodePower(groupId).map { it.power }
        }

        totalFlowable
            .map { EnergyNumberUtils.getPositivePower(it, type) }
            .subscribe { updateTotal(it) }
            .disposeOnClear()
    }

    internal fun getCircuitIds(): List<String> {
        // Filter the group's children down to the visible circuits of the requested usage type.
        return energyTree.getGroup(groupId).children.asSequence()
            .notHidden()
            .byUsageType(type)
            .map { it.id }
            .toList()
    }

    private fun mapPowerToUsageListItem(powerItem: NodePower, colorIndex: Int): EnergyUsageDonutListItem? =
        energyTree.nodes[powerItem.id]?.let { node ->
            EnergyUsageDonutListItem(
                id = node.id,
                label = node.label,
                watts = powerItem.power,
                iconKey = node.iconKey,
                hasChildren = node.hasChildren,
                colorIndex = colorIndex
            )
        }

    internal fun mapPowerListToUsageList(nodes: List<NodePower>): List<EnergyUsageDonutListItem> {
        // Guards colorStore and colorStack, which are read and changed together on the computation
        // scheduler.
        synchronized(this) {
            // Collect the IDs of the circuits within the first 6 spots that have power flow;
            // only these keep their color.
            val coloredIds = nodes.take(6).filter { it.power > 0 }.map { it.id }.toSet()
            // Remove colors for any circuits that no longer require a color.
            HashMap(colorStore).forEach { (id, color) ->
                if (!coloredIds.contains(id)) {
                    colorStore.remove(id)
                    colorStack.push(color)
                }
            }

            // Map the list of NodePowers to EnergyUsageDonutListItems, skipping circuits that are
            // missing from the energy tree, providing a "safe" color index.
            return mutableListOf<EnergyUsageDonutListItem>().apply {
                nodes.forEachIndexed { index, nodePower ->
                    // A safe color index will be between 0 and 5 for the first 6 circuits with
                    // power flow. All other circuits receive max integer.
                    val safeIndex = when {
                        index >= 6 -> Integer.MAX_VALUE  // Avoids unnecessary map lookups
                        nodePower.power <= 0 -> Integer.MAX_VALUE
                        else -> {
                            // If there is a color associated with this circuit, use it. If not,
                            // assign the circuit the color at the top of the stack.
                            val value = colorStore[nodePower.id] ?: colorStack.pop()
                            colorStore[nodePower.id] = value
                            value
                        }
                    }
                    // Circuits missing from energyTree are dropped, but a color taken for them
                    // stays in colorStore until a later update releases it.
                    mapPowerToUsageListItem(nodePower, safeIndex)?.let { add(it) }
                }
            }
        }
    }

    internal fun getSortedCircuits(list: List<NodePower>): List<NodePower> =
        list.map { it.copy(power = EnergyNumberUtils.getPositivePower(it.power, type)) }
            .sortedByDescending { it.power }

    private fun updateTotal(total: Int) = setState { copy(total = total) }

    private fun observeEnergyMode() {
        energyRepository.observeEnergyMode()
            .subscribe { mode ->
                setState { copy(currentMode = mode, hasModes = mode != EnergyMode.UNKNOWN) }
            }.disposeOnClear()
    }

    /**
     * Viewmodel factory that builds the view model from injected providers.
     */
    class Factory(
        private val energyRepository: Provider<EnergyRepository>,
        private val control: Provider<SavantControlFacade>
    ) : InjectableViewModelFactory<EnergyUsageDonutViewModel, EnergyUsageDonutViewState, EnergyUsageDonutArgs> {

        override fun create(
            initialState: EnergyUsageDonutViewState,
            arguments: EnergyUsageDonutArgs?
        ) = EnergyUsageDonutViewModel(initialState, arguments!!, energyRepository.get(), control.get())
    }
}
