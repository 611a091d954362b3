/*
 * Shows energy-mode behaviors in a vertical list and lets the user pick one. In onCreate it
 * subscribes to the view model's items, which go to the adapter, and to its loading flag, which
 * shows or hides the progress bar. onViewCreated then sets up the toolbar, list and pinned Done
 * button, and pushes the current items straight in. Row taps come back as the row's label, and
 * Done saves the selection before navigating back.
 */
package com.selrono.controlapp.dev.energy.mode.behavior

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.view.*

class EnergyModeBehaviorFragment: BaseFragment(), OnEditBehaviorClickListener {

    private val viewModel: EditModeBehaviorViewModel by viewModel()
    // The fragment fills both constructor arguments, and as OnEditBehaviorClickListener it
    // receives row taps.
    private val adapter = EditModeBehaviorAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectSubscribe(viewModel, EditModeBehaviorViewState::items, adapter::updateData)
        selectSubscribe(viewModel, EditModeBehaviorViewState::loading) {
            if (it) {
                view!!.progressBar.show()
            } else {
                view!!.progressBar.hide()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        background.disableHomeImage()
        background.imageView.setImageResource(R.drawable.energy_background)
        slider.setDragEnabled(false)
        setupToolbar()

        setupRecyclerView()

        this.view!!.pinnedButtonContainer.visibility = View.VISIBLE
        this.view!!.positiveButton.setText(R.string.done)
        // Saving is requested before goBack, so the chosen label reaches the view model before the
        // screen is left.
        this.view!!.positiveButton.setOnClickListener {
            viewModel.saveSelectedBehavior()
            nav.goBack()
        }

        this.view!!.negativeButton.visibility = View.GONE

        // Reads the current state once, so rows that are already loaded fill the list now rather
        // than waiting for the next items change.
        withState(viewModel) {
            adapter.updateDataImmediate(it.items)
        }
    }

    private fun setupToolbar() {
        view!!.toolbar.withSurTitle(R.string.edit_behavior)
        view!!.toolbar.withTitle(R.string.energy_mode_critical_load)
        view!!.toolbar.withLeftIcon(R.drawable.ic_close_48, true)
        view!!.toolbar.setListener { _, _ ->
            nav.goBack()
        }
    }

    private fun setupRecyclerView() {
        view!!.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view!!.recyclerView.adapter = adapter

        val dividerItemDecoration = SimpleDividerItemDecoration(
            context = requireContext(),
            colorRes = R.color.color01shade06,
            thicknessRes = R.dimen.row00025
        )
        view!!.recyclerView.addItemDecoration(dividerItemDecoration)
    }

    override fun onBehaviorModeClicked(item: EnergyModeBehaviorListItem) {
        // Only the label is passed on, so the view model tells the chosen row apart by its text.
        viewModel.updateSelectedBehavior(item.label)
    }
}
