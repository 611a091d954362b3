/*
 * Shows a selectable list of days and hands the chosen days back to the caller. The view model
 * owns the days; onCreate subscribes so each change to that list is pushed into the adapter, and
 * row toggles return through toggleSelection to the view model. The toolbar reads an optional
 * title and surtitle from the fragment arguments, and the done button reads the current state once
 * and finishes navigation with it.
 */
package com.selrono.controlapp.dev.daylight.days

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.evrino.mvi.extensions.optionalArgs
import com.evrino.mvi.extensions.removeItem
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.*

class DaysSelectionFragment : BaseFragment(), DaysSelectionAdapter.OnDaySelectedListener {
    private val viewModel: DaySelectionViewModel by viewModel()
    private val selectionArgs: DaysSelectionArgs? by optionalArgs()

    // The fragment implements the adapter's day-selected listener, so row taps reach
    // toggleSelection.
    private val adapter: DaysSelectionAdapter = DaysSelectionAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter exists before the view, so state updates can arrive early; the recycler view
        // attaches the adapter later in onViewCreated.
        viewModel.selectSubscribe(DaySelectionViewState::days, action = {
            adapter.updateData(it)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(
        R.layout.fragment_recycler, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        slider.setDragEnabled(false)
        setupToolbar()
        setupButtons()

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = adapter
    }

    private fun setupToolbar() = with(toolbar) {
        // Falls back to the days string when there are no arguments or they carry no title.
        val title = selectionArgs?.title ?: getString(R.string.days)
        val surTitle = selectionArgs?.surtitle
        withTitle(title)
        surTitle?.let { withSurTitle(it) }
    }

    override fun toggleSelection(index: Int) {
        viewModel.toggleSelection(index)
    }

    private fun setupButtons() {
        pinnedButtonContainer.visibility = View.VISIBLE

        positiveButton.let {
            it.text = getString(R.string.done)
            it.setOnClickListener {
                // The state is read once, at click time, so the result reflects the selection at
                // that moment.
                val results = withState(viewModel) {
                    // Drop the first entry when the list holds eight items
                    val days = if (it.days.size == 8) it.days.removeItem(0) else it.days
                    DaySelectionResults(days)
                }
                nav.finishWithResult(results)
            }
        }

        // Only the done action is offered.
        negativeButton.visibility = View.GONE
    }
}
