/*
 * Shows a list of volume rows and turns each row's events into view-model calls. Items reach the
 * adapter in two ways. The subscription set up in onCreate passes every change of items to
 * updateData. onViewCreated also pushes the current items straight away through
 * updateDataImmediate. The fragment is both the adapter's lifecycle owner and its listener, so
 * mute, step, slider and release events come back to the callbacks below, which pass the item's
 * room id and active service on. A pinned Close button returns to the previous screen.
 */
package com.selrono.controlapp.volume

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
import kotlinx.android.synthetic.main.fragment_recycler.*

class DeviceVolumeControlFragment : BaseFragment(), OnDistributedVolumeListener {

    private val viewModel: VolumeDistributionViewModel by viewModel()

    // Built on first use without locking, so it should only be touched on the main thread; the
    // subscription in onCreate is what first creates it.
    private val volumeAdapter by lazy(LazyThreadSafetyMode.NONE) {
        VolumeDistributionAdapter(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectSubscribe(viewModel, VolumeDistributionViewState::items, volumeAdapter::updateData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setupToolbar()
        setupButtons()
        withState(viewModel) {
            // Fills the list from the current state at once rather than waiting for the next
            // change of items.
            volumeAdapter.updateDataImmediate(it.items)
        }
    }

    override fun onMutePressed(item: VolumeDistributionListItem, muteStatus: Boolean) {
        viewModel.setMuteState(item.room.id, item.activeService, muteStatus)
    }

    override fun onVolumeIncremented(item: VolumeDistributionListItem) {
        viewModel.incrementVolume(item.activeService)
    }

    override fun onVolumeDecremented(item: VolumeDistributionListItem) {
        viewModel.decrementVolume(item.activeService)
    }

    override fun onVolumeChanged(item: VolumeDistributionListItem, progress: Int) {
        viewModel.setDiscreteVolume(item.room.id, item.activeService, progress)
    }

    override fun onRelativeButtonReleased(item: VolumeDistributionListItem) {
        // Called when a relative row's button is released; only the active service is passed to
        // the view model, not the room id.
        viewModel.repeatStop(item.activeService)
    }

    private fun setupRecyclerView() {
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = volumeAdapter
            addItemDecoration(
                SimpleDividerItemDecoration(
                    context = requireContext(),
                    colorRes = R.color.color01shade06,
                    thicknessRes = R.dimen.row00025,
                    drawAfterLast = false
                )
            )
        }
    }

    private fun setupToolbar() {
        toolbar.withTitle(R.string.volume)
        toolbar.withSurTitle(R.string.savant_music)
    }

    private fun setupButtons() {
        pinnedButtonContainer.visibility = View.VISIBLE
        positiveButton.text = getString(R.string.close)
        positiveButton.setOnClickListener {
            nav.goBack()
        }
        // Only the Close action is shown; the second button is removed from the layout.
        negativeButton.visibility = View.GONE
    }
}
