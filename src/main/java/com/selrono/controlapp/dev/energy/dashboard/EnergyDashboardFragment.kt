/*
 * Drives the energy dashboard screen. In onCreate it subscribes to slices of
 * EnergyDashboardViewState, and each slice is pushed into views: the header statuses, the battery
 * level, the consumption and power-mix dials, and the power flow diagram. onViewCreated sets up
 * the toolbar, the dial colors and labels, and the click listeners that open the usage, mode and
 * history screens. Grid and generator share one on-screen slot, the gridFlow views, and each
 * update picks one of them by generator status. Each source update writes its status text and
 * power, then sends its receivers' relative power to powerFlowView from that source's position.
 */
package com.selrono.controlapp.dev.energy.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.donut.EnergyUsageDonutFragment
import com.selrono.controlapp.dev.energy.donut.EnergyUsageDonutArgs
import com.selrono.controlapp.dev.energy.history.EnergyHistoryArgs
import com.selrono.controlapp.dev.energy.history.EnergyHistoryFragment
import com.selrono.controlapp.dev.energy.mode.EnergyModeSelectionFragment
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.EnergyUsageType
import com.selrono.controlapp.dev.energy.model.PowerFlowItemType
import com.selrono.controlapp.dev.energy.model.PowerFlowReceiver
import com.selrono.controlapp.dev.energy.model.PowerFlowSource
import com.selrono.controlapp.dev.energy.model.PowerFlowStatus
import com.selrono.controlapp.dev.energy.utils.EnergyNumberUtils
import com.selrono.controlapp.dev.energy.utils.EnergyViewUtils
import com.selrono.controlapp.dev.energy.views.EnergyPowerFlowView
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.bottomsheet.TypedSimpleListBottomSheetDialog
import com.selrono.controlapp.framework.nav.screen
import com.evrino.mvi.extensions.setDrawableTint
import com.evrino.mvi.extensions.viewModel
import kotlinx.android.synthetic.main.fragment_energy_dashboard.*
import kotlin.math.abs

class EnergyDashboardFragment : BaseFragment() {

    /**
     * Backs every subscription below and supplies the nodes used for navigation. setDialType is
     * the only state change this fragment asks of it.
     */
    private val dashboardViewModel by viewModel<EnergyDashboardViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::currentMode) { currentMode ->
            energyModeTextView.text = getString(EnergyViewUtils.getEnergyModeName(currentMode))
        }

        // The admin check is read only when this callback runs. The container shows only when the
        // state has modes and the user is an admin, so either being false hides it.
        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::hasModes) { modeVisible ->
            modeSelectionContainer.visibility =
                if (modeVisible && dashboardViewModel.isAdminUser()) VISIBLE else GONE
        }

        // Both flags are selected together because the dividers depend on the pair. For example,
        // gridTied true and hasSolar false shows the grid container but hides both dividers.
        selectSubscribe(
            dashboardViewModel,
            EnergyDashboardViewState::isGridTied,
            EnergyDashboardViewState::hasSolar
        ) { gridTied, hasSolar ->
            setGridSolarVisibility(gridTied, hasSolar)
        }

        // Passing 0 as a compound drawable removes the arrow. Without a power mix, the dial type
        // label is also not clickable, and the divider and the power flow diagram are hidden.
        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::hasPowerMix) { dialTypeEnabled ->
            val dialTypeDrawable = if (dialTypeEnabled) R.drawable.ic_nano_arrow_down else 0
            dialTypeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, dialTypeDrawable, 0)
            dialTypeTextView.isClickable = dialTypeEnabled
            bottomBarDivider.visibility = if (dialTypeEnabled) VISIBLE else GONE
            powerFlowContainer.visibility = if (dialTypeEnabled) VISIBLE else GONE
        }

        // Only the nested status is selected, so the header changes when the grid status changes,
        // not on every power update. While a producing generator replaces the grid in the flow
        // slot, this header still shows the grid's status.
        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::gridFlow, PowerFlowSource::status) { gridStatus ->
            updateGridHeaderStatus(gridStatus)
        }

        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::solarFlow, PowerFlowSource::status) { solarStatus ->
            updateSolarHeaderStatus(solarStatus)
        }

        // The same charge value drives both the indicator graphic and the formatted percentage
        // text.
        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::batteryCharge) { charge ->
            batteryIndicator.setLevel(charge)
            batteryChargeTextView.text = getString(R.string.battery_charge, charge)
        }

        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::consumptionTotal) { consumption ->
            consumptionDial.setDialLevel(consumption)
        }

        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::consumptionLevels) { circuitLevels ->
            consumptionDial.setCircuitLevels(circuitLevels)
        }

        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::consumptionLabels) { circuitLabels ->
            consumptionDial.circuitLabels = circuitLabels
        }

        // Grid power is passed as it is, while generator, battery and solar go through
        // getPositivePower with PRODUCTION. The list order (grid, generator, battery, solar) must
        // match the colors, muted colors and labels set in setupPowerMix, or the slices get the
        // wrong color and name.
        selectSubscribe(
            dashboardViewModel,
            EnergyDashboardViewState::gridPower,
            EnergyDashboardViewState::generatorPower,
            EnergyDashboardViewState::batteryPower,
            EnergyDashboardViewState::solarPower
        ) { grid, generator, battery, solar ->
            powerMixDial.setCircuitLevels(
                (listOf(
                    grid,
                    EnergyNumberUtils.getPositivePower(generator, EnergyUsageType.PRODUCTION),
                    EnergyNumberUtils.getPositivePower(battery, EnergyUsageType.PRODUCTION),
                    EnergyNumberUtils.getPositivePower(solar, EnergyUsageType.PRODUCTION)
                ))
            )
        }

        // Both flows are selected together so that either one changing re-evaluates which source
        // owns the shared slot. When the generator stops producing, the next callback goes back to
        // updateGridFlow.
        selectSubscribe(
            dashboardViewModel,
            EnergyDashboardViewState::gridFlow,
            EnergyDashboardViewState::generatorFlow
        ) { gridFlow, generatorFlow ->
            // A producing generator is shown in place of the grid
            if (generatorFlow.status == PowerFlowStatus.PRODUCING) {
                updateGeneratorFlow(generatorFlow)
            } else {
                updateGridFlow(gridFlow)
            }
        }

        // Charge is included because the IDLE label depends on it. A battery that stays idle while
        // its charge reaches 100 must switch from idle to charged without any change in flow.
        selectSubscribe(
            dashboardViewModel,
            EnergyDashboardViewState::batteryFlow,
            EnergyDashboardViewState::batteryCharge
        ) { batteryFlow, charge ->
            updateBatteryFlow(batteryFlow, charge)
        }

        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::solarFlow) { solarFlow ->
            updateSolarFlow(solarFlow)
        }

        // This is a separate subscription to the same total that feeds the consumption dial. Here
        // it only formats the number for the tappable total label.
        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::consumptionTotal) { watts ->
            totalWattsTextView.text = EnergyNumberUtils.getFormattedEnergy(watts)
        }

        // At most one dial is visible. CONSUMPTION shows consumptionDial, POWER_MIX shows
        // powerMixDial, and any other value hides both.
        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::dialType) { dialType ->
            dialTypeTextView.setText(EnergyViewUtils.getDialTypeLabel(dialType))
            consumptionDial.visibility = if (dialType == EnergyDashboardDialType.CONSUMPTION) VISIBLE else GONE
            powerMixDial.visibility = if (dialType == EnergyDashboardDialType.POWER_MIX) VISIBLE else GONE
        }

        // Sets the consumption dial's scale from the user's settings, so the same total can fill
        // the dial to different levels under different settings.
        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::appSettings) { settings ->
            consumptionDial.setDataRange(settings.minPowerScaleValue, settings.maxPowerScaleValue)
        }

        // While the tree is loading, the whole scrolling content is hidden and only the progress
        // bar shows.
        selectSubscribe(dashboardViewModel, EnergyDashboardViewState::treeLoading) {
            progressBar.isLoading = it
            scrollView.visibility = if (it) GONE else VISIBLE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_energy_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dial colors and labels are set here, once the view exists, before any later update to
        // its levels.
        setupToolbar()
        setupPowerMix()
        // Starts hidden so nothing partial shows before the treeLoading subscription reports that
        // loading has finished.
        scrollView.visibility = GONE

        modeSelectionButton.setOnClickListener {
            nav.pushScreen(screen(EnergyModeSelectionFragment::class.java) {})
        }

        batteryFlowContainer.setOnClickListener { navigateToBatteryHistory() }
        totalWattsContainer.setOnClickListener { navigateToUsage() }
        dialTypeTextView.setOnClickListener { showDialTypesMenu() }
        solarFlowContainer.setOnClickListener { navigateToSolarHistory() }
        // Initial colors for the side slots. updateSolarFlow and updateBatteryFlow set the same
        // resources again on every update.
        powerFlowView.setSourceColorRes(EnergyPowerFlowView.Position.LEFT, R.color.energy_powermix_solar)
        powerFlowView.setSourceColorRes(EnergyPowerFlowView.Position.RIGHT, R.color.energy_powermix_battery)
    }

    /**
     * Both when expressions have no else branch and list five statuses, so PowerFlowStatus has
     * exactly these values. Adding a status fails to compile until it is mapped here and in
     * updateGridFlow. UNKNOWN gives blank text in a transparent color; every connected state reads
     * as available in green.
     */
    private fun updateGridHeaderStatus(status: PowerFlowStatus) {
        val gridStateName = when (status) {
            PowerFlowStatus.UNKNOWN -> R.string.blank
            PowerFlowStatus.UNAVAILABLE -> R.string.unavailable
            PowerFlowStatus.RECEIVING, PowerFlowStatus.PRODUCING, PowerFlowStatus.IDLE -> R.string.available
        }
        val gridStateColor = when (status) {
            PowerFlowStatus.UNKNOWN -> R.color.transparent
            PowerFlowStatus.UNAVAILABLE -> R.color.energy_inactive_orange
            PowerFlowStatus.RECEIVING, PowerFlowStatus.PRODUCING, PowerFlowStatus.IDLE -> R.color.energy_active_green
        }
        gridStateTextView.setText(gridStateName)
        gridStateTextView.setTextColor(ContextCompat.getColor(requireContext(), gridStateColor))
    }

    /**
     * Each container follows its own flag. The dividers separate the two, so they appear only when
     * both are shown.
     */
    private fun setGridSolarVisibility(gridTied: Boolean, hasSolar: Boolean) {
        gridAvailabilityContainer.visibility = if (gridTied) VISIBLE else GONE
        solarProducingAvailabilityContainer.visibility = if (hasSolar) VISIBLE else GONE
        gridSolarCenterDivider.visibility = if (gridTied && hasSolar) VISIBLE else GONE
        gridSolarLowerDivider.visibility = if (gridTied && hasSolar) VISIBLE else GONE
    }

    /**
     * Only PRODUCING is green. IDLE gets a label in dimmed white, and every other status gives
     * blank dimmed text.
     */
    private fun updateSolarHeaderStatus(status: PowerFlowStatus) {
        val solarStateName = when (status) {
            PowerFlowStatus.PRODUCING -> R.string.solar_active
            PowerFlowStatus.IDLE -> R.string.solar_idle
            else -> R.string.blank
        }
        val solarStateColor = if (status == PowerFlowStatus.PRODUCING) R.color.energy_active_green else R.color.white_50
        solarStateTextView.setText(solarStateName)
        solarStateTextView.setTextColor(ContextCompat.getColor(requireContext(), solarStateColor))
    }

    /**
     * IDLE reads as charged only at exactly 100, so 99 still shows idle. Power goes through abs,
     * so -1500 and 1500 display the same magnitude and the direction comes only from the status
     * label.
     */
    private fun updateBatteryFlow(flow: PowerFlowSource, charge: Int) {
        val flowStatusString = when (flow.status) {
            PowerFlowStatus.PRODUCING -> R.string.in_use
            PowerFlowStatus.RECEIVING -> R.string.charging
            PowerFlowStatus.IDLE -> if (charge == 100) R.string.charged else R.string.idle
            else -> R.string.blank
        }
        batteryFlowStatusTextView.setText(flowStatusString)
        val flowUsageColor = when (flow.status) {
            PowerFlowStatus.PRODUCING, PowerFlowStatus.RECEIVING -> R.color.white_100
            else -> R.color.white_50
        }
        batteryFlowLevelTextView.text = EnergyNumberUtils.getFormattedEnergy(abs(flow.power))
        // INVISIBLE rather than GONE keeps the row's layout stable. While charging, only the
        // "charging" label shows and the wattage is hidden.
        batteryFlowLevelTextView.visibility =
            if (flow.status == PowerFlowStatus.UNKNOWN || flow.status == PowerFlowStatus.RECEIVING) INVISIBLE else VISIBLE
        batteryFlowLevelTextView.setTextColor(ContextCompat.getColor(requireContext(), flowUsageColor))
        // The battery always sits at RIGHT, so its receivers' frequencies are drawn from that
        // side.
        val origin = PowerFlowItemType.BATTERY.flowPosition
        powerFlowView.setSourceColorRes(origin, R.color.energy_powermix_battery)
        updateFlow(origin, flow.receivers)
    }

    /**
     * Writes into the grid's views, because the generator takes over that slot. Unlike grid and
     * solar, power goes through getPositivePower with PRODUCTION instead of abs.
     */
    private fun updateGeneratorFlow(flow: PowerFlowSource) {
        val flowStatusString = when (flow.status) {
            PowerFlowStatus.PRODUCING -> R.string.producing
            PowerFlowStatus.IDLE -> R.string.idle
            else -> R.string.blank
        }
        val flowUsageColor = when (flow.status) {
            PowerFlowStatus.PRODUCING -> R.color.white_100
            else -> R.color.white_50
        }
        val iconColor = if (flow.status == PowerFlowStatus.PRODUCING) R.color.energy_powermix_generator else R.color.white_50
        gridFlowStatusTextView.setText(flowStatusString)
        val adjustedGeneratorPower = EnergyNumberUtils.getPositivePower(flow.power, EnergyUsageType.PRODUCTION)
        gridFlowLevelTextView.text = EnergyNumberUtils.getFormattedEnergy(adjustedGeneratorPower)
        gridFlowLevelTextView.visibility = if (flow.status == PowerFlowStatus.UNKNOWN) INVISIBLE else VISIBLE
        gridFlowLevelTextView.setTextColor(ContextCompat.getColor(requireContext(), flowUsageColor))
        // The icon and click target are both swapped. updateGridFlow restores the grid icon and
        // listener, so the slot follows whichever source last updated it.
        gridFlowIcon.setImageResource(R.drawable.energy_icon_generator)
        gridFlowIcon.setDrawableTint(iconColor)
        val origin = PowerFlowItemType.GENERATOR.flowPosition
        powerFlowView.setSourceColorRes(origin, R.color.energy_powermix_generator)
        updateFlow(origin, flow.receivers)
        // The listener is replaced on every update, so a tap opens the history of whichever source
        // currently owns the slot.
        gridFlowContainer.setOnClickListener { navigateToGeneratorHistory() }
    }

    /**
     * Every status is listed, so this when is exhaustive without else. RECEIVING means power drawn
     * from the grid and reads as importing, with a white icon. PRODUCING uses the grid's power-mix
     * color.
     */
    private fun updateGridFlow(flow: PowerFlowSource) {
        val flowStatusString = when (flow.status) {
            PowerFlowStatus.RECEIVING -> R.string.importing
            PowerFlowStatus.PRODUCING -> R.string.producing
            PowerFlowStatus.IDLE -> R.string.idle
            PowerFlowStatus.UNAVAILABLE -> R.string.unavailable
            PowerFlowStatus.UNKNOWN -> R.string.blank
        }
        // Bright text only while power is actually moving in either direction; idle, unavailable
        // and unknown are dimmed.
        val flowUsageColor = when (flow.status) {
            PowerFlowStatus.RECEIVING, PowerFlowStatus.PRODUCING -> R.color.white_100
            else -> R.color.white_50
        }
        val iconColor = when (flow.status) {
            PowerFlowStatus.RECEIVING -> R.color.white_100
            PowerFlowStatus.PRODUCING -> R.color.energy_powermix_grid
            else -> R.color.white_50
        }
        gridFlowStatusTextView.setText(flowStatusString)
        gridFlowLevelTextView.text = EnergyNumberUtils.getFormattedEnergy(abs(flow.power))
        gridFlowLevelTextView.visibility = if (flow.status == PowerFlowStatus.UNKNOWN) INVISIBLE else VISIBLE
        gridFlowLevelTextView.setTextColor(ContextCompat.getColor(requireContext(), flowUsageColor))
        gridFlowIcon.setImageResource(R.drawable.energy_icon_grid)
        gridFlowIcon.setDrawableTint(iconColor)
        val origin = PowerFlowItemType.GRID.flowPosition
        powerFlowView.setSourceColorRes(origin, R.color.energy_powermix_grid)
        updateFlow(origin, flow.receivers)
        gridFlowContainer.setOnClickListener { navigateToGridHistory() }
    }

    /**
     * Same pattern as the grid, but the icon image is never replaced because no other source
     * shares the solar slot. Only the tint changes.
     */
    private fun updateSolarFlow(flow: PowerFlowSource) {
        val flowStatusString = when (flow.status) {
            PowerFlowStatus.PRODUCING -> R.string.producing
            PowerFlowStatus.IDLE -> R.string.idle
            else -> R.string.blank
        }
        val flowUsageColor = when (flow.status) {
            PowerFlowStatus.PRODUCING -> R.color.white_100
            else -> R.color.white_50
        }
        val iconColor = if (flow.status == PowerFlowStatus.PRODUCING) R.color.energy_powermix_solar else R.color.white_50
        solarFlowStatusTextView.setText(flowStatusString)
        solarFlowLevelTextView.text = EnergyNumberUtils.getFormattedEnergy(abs(flow.power))
        solarFlowLevelTextView.visibility = if (flow.status == PowerFlowStatus.UNKNOWN) INVISIBLE else VISIBLE
        solarFlowLevelTextView.setTextColor(ContextCompat.getColor(requireContext(), flowUsageColor))
        solarFlowIcon.setDrawableTint(iconColor)
        val origin = PowerFlowItemType.SOLAR.flowPosition
        powerFlowView.setSourceColorRes(origin, R.color.energy_powermix_solar)
        updateFlow(origin, flow.receivers)
    }

    /**
     * Offers every dial type value. Picking one only calls setDialType; the dialType subscription
     * then updates the label and which dial is shown.
     */
    private fun showDialTypesMenu() {
        val formatter: (EnergyDashboardDialType) -> String = { getString(EnergyViewUtils.getDialTypeLabel(it)) }
        val menu = TypedSimpleListBottomSheetDialog(
            requireContext(),
            EnergyDashboardDialType.values().toList(),
            formatter
        ) { _, dialType -> dashboardViewModel.setDialType(dialType) }

        menu.show()
    }

    /**
     * Unlike the other destinations, this one uses tabNav, and it opens the donut view set to
     * consumption.
     */
    private fun navigateToUsage() {
        tabNav.pushScreen(screen(EnergyUsageDonutFragment::class.java) { arguments = EnergyUsageDonutArgs(EnergyUsageType.CONSUMPTION) })
    }

    /**
     * Without a solar node, the tap does nothing. The title joins the node's label with a space
     * and the localized word for history.
     */
    private fun navigateToSolarHistory() {
        val solarNode = dashboardViewModel.solarNode
        solarNode?.let {
            nav.pushScreen(
                screen(EnergyHistoryFragment::class.java) {
                    activity = BaseFragmentSlidingActivity::class.java
                    arguments = EnergyHistoryArgs(
                        units = EnergyTimeUnits.DAY,
                        nodeId = solarNode.id,
                        nodeLabel = solarNode.label,
                        title = solarNode.label + " " + getString(R.string.history),
                        isSingleNode = true
                    )
                }
            )
        }
    }

    /**
     * The label comes from a string resource instead of the node, so the grid screen is always
     * named by the app's own text.
     */
    private fun navigateToGridHistory() {
        val gridNode = dashboardViewModel.gridNode
        gridNode?.let {
            nav.pushScreen(
                screen(EnergyHistoryFragment::class.java) {
                    activity = BaseFragmentSlidingActivity::class.java
                    arguments = EnergyHistoryArgs(
                        units = EnergyTimeUnits.DAY,
                        nodeId = gridNode.id,
                        nodeLabel = getString(R.string.grid),
                        title = getString(R.string.grid) + " " + getString(R.string.history),
                        isSingleNode = true
                    )
                }
            )
        }
    }

    /**
     * Unlike solar and grid, the title is only the node label, with no history suffix.
     */
    private fun navigateToGeneratorHistory() {
        val generatorNode = dashboardViewModel.generatorNode
        generatorNode?.let {
            nav.pushScreen(
                screen(EnergyHistoryFragment::class.java) {
                    activity = BaseFragmentSlidingActivity::class.java
                    arguments = EnergyHistoryArgs(
                        units = EnergyTimeUnits.DAY,
                        nodeId = it.id,
                        nodeLabel = it.label,
                        title = it.label,
                        isSingleNode = true
                    )
                }
            )
        }
    }

    /**
     * Uses the battery percentage node, and screen details come from BatteryHistoryScreenBuilder
     * instead of an inline block.
     */
    private fun navigateToBatteryHistory() {
        val batteryNode = dashboardViewModel.batteryPercentageNode
        batteryNode?.let {
            nav.pushScreen(screen(EnergyHistoryFragment::class.java, BatteryHistoryScreenBuilder(it)))
        }
    }

    /**
     * When this tab is selected, the sliding container can be dragged by the toolbar.
     */
    override fun onTabSelected() {
        slider.setDragView(toolbar)
        slider.setDragEnabled(true)
    }

    /**
     * The left down-arrow icon and any toolbar event close the whole screen through nav.finish().
     */
    private fun setupToolbar() {
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true)
        toolbar.withTitle(R.string.overview)
        toolbar.withSurTitle(R.string.energy)
        toolbar.setListener { _, _ -> nav.finish() }
    }

    /**
     * Index 0 to 3 is grid, generator, battery, solar in all three lists. This order must match
     * the level list built in onCreate.
     */
    private fun setupPowerMix() {
        powerMixDial.colors = (
            listOf(
                ContextCompat.getColor(requireContext(), R.color.energy_powermix_grid),
                ContextCompat.getColor(requireContext(), R.color.energy_powermix_generator),
                ContextCompat.getColor(requireContext(), R.color.energy_powermix_battery),
                ContextCompat.getColor(requireContext(), R.color.energy_powermix_solar)
            )
        )

        powerMixDial.mutedColors = (
            listOf(
                ContextCompat.getColor(requireContext(), R.color.energy_powermix_grid_muted),
                ContextCompat.getColor(requireContext(), R.color.energy_powermix_generator_muted),
                ContextCompat.getColor(requireContext(), R.color.energy_powermix_battery_muted),
                ContextCompat.getColor(requireContext(), R.color.energy_powermix_solar_muted)
            )
        )

        powerMixDial.circuitLabels = ((listOf(
            getString(R.string.energy_powermix_grid),
            getString(R.string.energy_powermix_generator),
            getString(R.string.energy_powermix_battery),
            getString(R.string.energy_powermix_solar)
        )))
    }

    /**
     * Tapping the current tab again scrolls the dashboard back to the top.
     */
    override fun onTabReselected() {
        scrollView.smoothScrollTo(0, 0)
    }

    /**
     * For each receiver, sets the flow frequency from the origin to that receiver's position,
     * using its relative power. Positions that are not in the list are not touched by this method,
     * and an empty list changes nothing.
     */
    private fun updateFlow(origin: EnergyPowerFlowView.Position, receivers: List<PowerFlowReceiver>) {
        receivers.forEach {
            powerFlowView.setFrequency(it.relativePower, origin, it.type.flowPosition)
        }
    }

    // Where each item sits in the power flow view
    private val PowerFlowItemType.flowPosition: EnergyPowerFlowView.Position
        get() = when (this) {
            // The when has no else branch, so a new item type will not compile until it is given a
            // position here. HOME receivers are drawn toward BOTTOM.
            PowerFlowItemType.GRID -> EnergyPowerFlowView.Position.TOP
            PowerFlowItemType.HOME -> EnergyPowerFlowView.Position.BOTTOM
            PowerFlowItemType.BATTERY -> EnergyPowerFlowView.Position.RIGHT
            PowerFlowItemType.SOLAR -> EnergyPowerFlowView.Position.LEFT
            // Generator is shown in the grid slot, so a producing generator's flow starts from the
            // same TOP position as the grid's.
            PowerFlowItemType.GENERATOR -> EnergyPowerFlowView.Position.TOP
        }
}
