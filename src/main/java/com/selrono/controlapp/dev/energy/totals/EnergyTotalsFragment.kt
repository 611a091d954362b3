/*
 * Shows energy usage totals for one group in a recycler list that follows the state of
 * EnergyTotalsViewModel. The adapter sends its date, sort and entry clicks back to this fragment,
 * which passes them to the view model. When the view model's state changes, the new items flow
 * back to the adapter. Tapping an entry pushes another instance of this same fragment, built from
 * that entry and the current units, interval and sort method, so the user can drill down level by
 * level.
 */
package com.selrono.controlapp.dev.energy.totals

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyTimeUnits
import com.selrono.controlapp.dev.energy.model.EnergyTotalsSortMethod
import com.selrono.controlapp.dev.energy.totals.viewholders.OnEnergyTotalEntryItemClickListener
import com.selrono.controlapp.dev.energy.totals.viewholders.OnEnergyTotalsDateSelectorClickListener
import com.selrono.controlapp.dev.energy.totals.viewholders.OnEnergyTotalsSortSelectorClickListener
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.bottomsheet.SimpleListBottomSheetDialog
import com.selrono.controlapp.framework.nav.screen
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.*

class EnergyTotalsFragment : BaseFragment(),
    OnEnergyTotalsDateSelectorClickListener,
    OnEnergyTotalEntryItemClickListener,
    OnEnergyTotalsSortSelectorClickListener
{
    private val viewModel: EnergyTotalsViewModel by viewModel()

    // The fragment itself fills every listener slot of the adapter, so all clicks from list rows
    // end up in the overrides below.
    private val adapter = EnergyTotalsAdapter(this, this, this, this)
    private val totalsArgs: EnergyUsageTotalsArgs by args()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The subscription is made in onCreate rather than with the view, and feeds each new items
        // list to updateData.
        selectSubscribe(viewModel, EnergyTotalsViewState::items) { adapter.updateData(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        background.disableHomeImage()
        background.imageView.setImageResource(R.drawable.energy_background)
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
        // Pushes the current items at once through updateDataImmediate, so a newly created view
        // shows the list without waiting for the next state emission.
        withState(viewModel) { adapter.updateDataImmediate(it.items) }
    }

    private fun setupToolbar() {
        with(toolbar) {
            withSurTitle(R.string.total_usage)
            withTitle(totalsArgs.groupLabel)
            setListener(object: SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View?, type: SavantToolbar.ButtonType?) {
                    nav.goBack()
                }
            })

            // Only the first screen on the back stack can be dragged down by its toolbar
            if (requireFragmentManager().backStackEntryCount > 1) {
                // With more than one back stack entry this screen is nested, so dragging is turned
                // off and the icon shows back rather than close; in both cases a toolbar click
                // calls nav.goBack.
                slider.setDragEnabled(false)
                withLeftIcon(R.drawable.ic_left_48, true)
            } else {
                // The toolbar becomes the drag handle of the slider, so only the root screen can
                // be dragged down this way.
                slider.setDragView(this)
                slider.setDragEnabled(true)
                withLeftIcon(R.drawable.ic_close_48, true)
            }
        }
    }

    // OnEnergyTotalsDateSelectorClickListener
    override fun onDateSelectorNextClicked() {
        viewModel.switchToNextTimeInterval()
    }

    override fun onDateSelectorPrevClicked() {
        viewModel.switchToPreviousTimeInterval()
    }

    override fun onDateSelectorTimespanClicked() {
        SimpleListBottomSheetDialog(requireContext(), intArrayOf(R.string.day, R.string.week, R.string.month, R.string.year)) { which, _ ->
            val units: EnergyTimeUnits = when (which) {
                // which is the index into the string array above, so the order day, week, month,
                // year must match these branches; for example, index 2 picks MONTH, and any
                // unexpected index also falls back to MONTH.
                0 -> EnergyTimeUnits.DAY
                1 -> EnergyTimeUnits.WEEK
                2 -> EnergyTimeUnits.MONTH
                3 -> EnergyTimeUnits.YEAR
                else -> EnergyTimeUnits.MONTH
            }
            viewModel.switchTimeUnits(units)
        }.show()
    }

    // OnEnergyTotalsSortSelectorClickListener
    override fun onSortSelectorClicked() {
        SimpleListBottomSheetDialog(requireContext(), intArrayOf(R.string.sort_method_alphabetical, R.string.sort_method_power)) { which, _ ->
            val sort = when (which) {
                // Same index mapping as the list of sort strings: 0 is alphabetical, and 1 or any
                // unexpected index gives POWER.
                0 -> EnergyTotalsSortMethod.ALPHABETICAL
                1 -> EnergyTotalsSortMethod.POWER
                else -> EnergyTotalsSortMethod.POWER
            }
            viewModel.updateSortMethod(sort)
        }.show()
    }

    // OnEnergyTotalEntryItemClickListener
    override fun onEnergyTotalItemClicked(item: EnergyTotalsEntryItem) {
        // Each withState call reads the current state, so the pushed screen starts with the same
        // units, interval and sort method the user sees here.
        val units = withState(viewModel) { it.units }
        val interval = withState(viewModel) { it.interval }
        val sortMethod = withState(viewModel) { it.sortMethod }

        nav.pushScreen(screen(EnergyTotalsFragment::class.java) {
            // The interval is passed as its start and end millis, so the new screen covers exactly
            // the period shown on this one.
            arguments = EnergyUsageTotalsArgs(item.circuitId, item.label, units, interval.startMillis, interval.endMillis, sortMethod)
        })
    }
}
