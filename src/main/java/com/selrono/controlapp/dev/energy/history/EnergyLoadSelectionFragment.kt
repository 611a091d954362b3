/*
 * Shows a selectable list of energy loads and sends the choice back to the caller when the screen
 * closes. The view model's nodes are pushed into the adapter, and each item click goes back to the
 * view model through toggleSelection. The toolbar icon, the Done button and the back press all
 * finish with the same result, built from the current selected ids and the group id passed in.
 */
package com.selrono.controlapp.dev.energy.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.dev.energy.model.EnergyTreeNode
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.views.SelectableListItem
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.*

class EnergyLoadSelectionFragment : BaseFragment(), OnEnergyLoadItemClickListener {

    private val viewModel: EnergyLoadSelectionViewModel by viewModel()

    // Built lazily, so the view model's totalNodeId is read only on first use, which is the
    // subscription set up in onCreate.
    private val adapter by lazy { EnergyLoadSelectionAdapter(this, viewModel.totalNodeId, this) }

    private val arguments: EnergyLoadSelectionArgs by args()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each new nodes value from the state is handed to the adapter; this is subscribed once
        // per fragment instance, not per view.
        viewModel.selectSubscribe(EnergyLoadSelectionViewState::nodes) { result ->
            adapter.updateData(result)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupButtons()
        slider.setDragEnabled(false)
        background.disableHomeImage()
        background.imageView.setImageResource(R.drawable.energy_background)
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@EnergyLoadSelectionFragment.context, RecyclerView.VERTICAL, false)
            this.adapter = this@EnergyLoadSelectionFragment.adapter
            addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = true))
        }
    }

    private fun setupToolbar() {
        toolbar.apply {
            withTitle(R.string.six_max)
            withSurTitle(R.string.select_loads)
            withLeftIcon(R.drawable.ic_left_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(toolbar: View?, type: SavantToolbar.ButtonType?) {
                    // The button type is ignored, so any toolbar item click closes the screen with
                    // the current result.
                    nav.finishWithResult(results)
                }
            })
        }
    }

    override fun onBackPressed(): Boolean {
        // Back leaves the same way as Done, so selections made here are returned rather than
        // discarded.
        nav.finishWithResult(results)
        return true
    }

    private fun setupButtons() {
        pinnedButtonContainer.visibility = View.VISIBLE
        positiveButton.text = getString(R.string.done)
        positiveButton.setOnClickListener {
            nav.finishWithResult(results)
        }
        negativeButton.visibility = View.GONE
    }

    // Recomputed on every read: snapshots selectedNodeIds at that moment and pairs them with the
    // incoming groupId, so the caller gets its own group id back unchanged.
    private val results: EnergyLoadSelectionArgs
        get() = EnergyLoadSelectionArgs(
            withState(viewModel) {
                it.selectedNodeIds
            },
            arguments.groupId
        )

    // The position is unused; the view model toggles by the item itself.
    override fun toggleSelection(position: Int, item: SelectableListItem<EnergyTreeNode>) {
        viewModel.toggleSelection(item)
    }
}
