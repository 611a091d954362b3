/*
 * Shows a room's services so the user can pick which ones get an equalizer preset, then save or
 * cancel. View model state drives the screen: the service list feeds the adapter, the loading flag
 * shows or hides the progress bar, and the selection count enables the save button. Subscriptions
 * are registered in onCreate, while the toolbar, buttons and list are set up in onViewCreated.
 * Both save and cancel pop back to the preset list screen.
 */
package com.selrono.controlapp.settings.equalizer.services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.settings.equalizer.presets.EQPresetsListFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.style.text.SavantFontButton
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState

class EQApplyPresetSelectServiceFragment : BaseFragment() {
    private val viewModel: EQApplyPresetToServiceViewModel by viewModel()

    /**
     * Built lazily without locking. It gets the same view model instance, so row taps change the
     * selection state this screen observes.
     */
    private val adapter: EQApplyPresetServicesAdapter by lazy(LazyThreadSafetyMode.NONE) {
        EQApplyPresetServicesAdapter(this, viewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pushes each new service list into the adapter.
        viewModel.selectSubscribe(EQRoomServiceState::zoneToServiceList) {
            adapter.updateData(it)
        }
        viewModel.selectSubscribe(EQRoomServiceState::loading) {
            if (it) {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).show()
            } else {
                requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).hide()
            }
        }
        // Save is enabled only while at least one service is selected, so a count of 0 disables
        // it.
        viewModel.selectSubscribe(EQRoomServiceState::selectionCount) { selectionCount ->

            val saveButton = requireView().findViewById<SavantFontButton>(R.id.positiveButton)
            saveButton.isEnabled = selectionCount > 0
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupButtons()
        // The layout manager is set before the adapter is attached, and the divider is also drawn
        // after the last row.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            SimpleDividerItemDecoration(
                requireContext(),
                R.color.color01shade06,
                R.dimen.row00025,
                drawAfterLast = true
            )
        )
        // Seeds the newly attached adapter with the list already in state. It uses the immediate
        // update rather than the one the subscription uses.
        withState(viewModel) { state ->
            adapter.updateDataImmediate(state.zoneToServiceList)
        }
    }

    private fun setupToolbar() {
        val toolbar = requireView().findViewById<SavantToolbar>(R.id.toolbar)
        // The title joins the room name and the services label with a space; the preset name goes
        // above it as the surtitle.
        toolbar.withTitle("${viewModel.roomName} ${getString(R.string.services)}")
        toolbar.withSurTitle(viewModel.presetName)
        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        // The listener ignores the button type, so a click on any toolbar item navigates back one
        // step.
        toolbar.setListener(object : SavantToolbar.OnToolbarItemClickedListener {
            override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType) {
                nav.goBack()
            }
        })
    }

    private fun setupButtons() {
        requireView().findViewById<LinearLayout>(R.id.pinnedButtonContainer).setVisibility(View.VISIBLE)
        requireView().findViewById<SavantFontButton>(R.id.positiveButton).text = getString(R.string.save)
        requireView().findViewById<SavantFontButton>(R.id.positiveButton).setOnClickListener {
            // Save applies the preset before popping back to the preset list, found by its simple
            // class name. Cancel pops to the same place without calling the view model.
            viewModel.updateServicePreset()
            nav.goBack(EQPresetsListFragment::class.java.simpleName)
        }
        requireView().findViewById<SavantFontButton>(R.id.negativeButton).text = getString(R.string.cancel)
        requireView().findViewById<SavantFontButton>(R.id.negativeButton).setOnClickListener {
            nav.goBack(EQPresetsListFragment::class.java.simpleName)
        }
    }
}
