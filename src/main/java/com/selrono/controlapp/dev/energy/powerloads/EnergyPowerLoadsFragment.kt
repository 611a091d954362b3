/*
 * Shows the power loads, lets the user filter them by group with tabs, and switches a single load,
 * or every load in the current filter, on or off after a confirmation dialog. In onCreate the
 * fragment subscribes to parts of EnergyPowerLoadsViewModel state. Items go to the adapter, groups
 * and the filter rebuild and select the tabs, and the filter and off count set the power-on
 * button's text and visibility. User actions flow back into the view model: a tab tap sets the
 * filter, which then selects the matching tab again. A dialog's positive click is routed by
 * whether it carries an EnergyPowerLoadsArgs extra.
 */
package com.selrono.controlapp.dev.energy.powerloads

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.tabs.TabLayout
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyGroup
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.views.FadingEdgeRecyclerView
import com.evrino.mvi.MviArgs
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.fragment_energy_power_loads.*

class EnergyPowerLoadsFragment : BaseFragment(), OnPowerLoadItemClickListener {

    private val viewModel: EnergyPowerLoadsViewModel by viewModel()
    private val adapter = EnergyPowerLoadsAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectSubscribe(viewModel, PowerLoadsViewState::items, adapter::updateData)
        selectSubscribe(viewModel, PowerLoadsViewState::groups, PowerLoadsViewState::groupFilter) { groups, filter ->
            buildGroupTabs(groups)
            updateSelectedGroup(filter)
        }
        // A null filter means no group is chosen, so the button covers all loads; otherwise the
        // text names the selected group's label.
        selectSubscribe(viewModel, PowerLoadsViewState::groupFilter) { group ->
            val buttonText = if (group == null) getString(R.string.power_loads_all_on) else getString(R.string.power_loads_group_on, group.label)
            allLoadsButton.text = buttonText
        }
        // The button is hidden when no load is off, for example a count of 0 gives GONE; the
        // bottom fading edge below also reads this visibility.
        selectSubscribe(viewModel, PowerLoadsViewState::offCount) { count ->
            allLoadsButton.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_energy_power_loads, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        allLoadsButton.setOnClickListener {
            onPowerOnAllLoadsClicked()
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The extra untagged tab yields null through the safe cast, which clears the group
                // filter.
                viewModel.setGroupFilter(tab.tag as? EnergyGroup)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            SimpleDividerItemDecoration(
                context = requireContext(),
                colorRes = R.color.color01shade06,
                thicknessRes = R.dimen.row00025
            )
        )
        // The top edge fades at 0.25 only after the list has scrolled. The bottom edge fades fully
        // while the power-on button is shown and at 0.25 otherwise.
        recyclerView.strengthProvider = object : FadingEdgeRecyclerView.FadingEdgeStrengthProvider {
            override fun getTopFadingEdgeStrength(): Float? =
                if (recyclerView.computeVerticalScrollOffset() > 0) 0.25f else 0f
            override fun getBottomFadingEdgeStrength(): Float? =
                if (allLoadsButton.visibility == View.VISIBLE) 1f else 0.25f
        }
        // Reads the current items once and hands them to the adapter, so a recreated view shows
        // the list without waiting for a state change.
        withState(viewModel) { state ->
            adapter.updateDataImmediate(state.items)
        }
    }

    override fun onTabSelected() {
        slider.setDragView(toolbar)
        slider.setDragEnabled(true)
    }

    override fun onTabReselected() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun onPowerLoadClicked(load: EnergyPowerLoadItem) {
        // The requested state is the opposite of the load's current one, and it picks both the
        // dialog strings and the turnOn flag sent in the extras.
        val turnOn = !load.isActive
        val title = if (turnOn) R.string.power_loads_on_dialog_title else R.string.power_loads_off_dialog_title
        val message = if (turnOn) R.string.power_loads_on_dialog_message else R.string.power_loads_off_dialog_message
        showDialog<SimpleMessageDialogFragment>(
            args = SimpleMessageDialogArgs(
                title = getString(title),
                message = getString(message),
                positiveButtonText = getString(R.string.yes),
                negativeButtonText = getString(R.string.cancel),
                extras = EnergyPowerLoadsArgs(load.label, !load.isActive)
            )
        )
    }

    override fun onPowerLoadZoneClicked(zone: EnergyPowerLoadZoneItem) {
        // Flips the zone's expanded flag by its id. The adapter redraws once the new state
        // arrives.
        viewModel.setExpanded(zone.zoneId, !zone.expanded)
    }

    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        return object : SimpleMessageDialogFragment.Listener {
            override fun dialogPositiveClicked(extras: MviArgs?) {
                // Only single-load dialogs attach EnergyPowerLoadsArgs. A dialog with null or any
                // other extras is handled as the power-on-all confirmation.
                if (extras is EnergyPowerLoadsArgs) {
                    viewModel.setLoadState(extras.label, extras.turnOn)
                } else {
                    viewModel.powerOnLoads()
                }
            }
        }
    }

    private fun setupToolbar() {
        toolbar.withSurTitle(R.string.energy)
        toolbar.withTitle(R.string.energy_power_loads)
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true)
        toolbar.setListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType?) {
                when (type) {
                    SavantToolbar.ButtonType.LEFT -> {
                        // Back goes through the tab navigation first, and the outer navigation is
                        // used only when tabNav.goBack() returns false.
                        if (!tabNav.goBack()) {
                            nav.goBack()
                        }
                    }
                    else -> Unit
                }
            }
        })
    }

    private fun buildGroupTabs(groups: List<EnergyGroup>) {
        // A tab count of one more than the groups is treated as already built, so group tabs are
        // rebuilt only when the count differs; the extra tab has no EnergyGroup tag.
        if (tabLayout.tabCount != groups.size + 1) {
            // Walks backwards so that removing a tab does not shift the indices still to be
            // visited. Only tabs tagged with an EnergyGroup are removed, so the untagged tab stays
            // in place.
            for (i in tabLayout.tabCount - 1 downTo 0) {
                if (tabLayout.getTabAt(i)?.tag is EnergyGroup) {
                    tabLayout.removeTabAt(i)
                }
            }
            // New group tabs are added after the kept untagged tab, in list order.
            groups.forEach { group ->
                val tab = tabLayout.newTab().apply {
                    tag = group
                    text = group.label
                }
                tabLayout.addTab(tab)
            }
        }
    }

    private fun updateSelectedGroup(filter: EnergyGroup?) {
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            // The `===` check means the filter must be the same instance as a tab's tag. A null
            // filter matches the first untagged tab.
            if (tab != null && tab.tag === filter) {
                // Selection is posted to run later. Selecting fires onTabSelected, which sets the
                // same filter again.
                tabLayout.post {
                    tab.select()
                }
                break
            }
        }
    }

    private fun onPowerOnAllLoadsClicked() {
        // Reads the filter at click time, so the dialog text matches the group the button
        // currently names.
        val selectedGroup = withState(viewModel) { it.groupFilter }
        val title = if (selectedGroup == null) getString(R.string.power_loads_all_on) else getString(R.string.power_loads_group_on, selectedGroup.label)
        val message = if (selectedGroup == null) getString(R.string.power_loads_all_on_dialog_message) else getString(R.string.power_loads_group_on_dialog_message, selectedGroup.label)
        showDialog<SimpleMessageDialogFragment>(
            args = SimpleMessageDialogArgs(
                title = title,
                message = message,
                positiveButtonText = getString(R.string.yes),
                negativeButtonText = getString(R.string.cancel)
            )
        )
    }

    // Parcelable so the label and target state can travel as dialog extras and return in
    // dialogPositiveClicked.
    @Parcelize
    data class EnergyPowerLoadsArgs(val label: String, val turnOn: Boolean) : MviArgs

}
