/*
 * Shows the rooms selected in the shared SpotifyEndpointCreationViewModel as a list and lets the
 * user set each room's volume type. Room state reaches the adapter through the selectSubscribe
 * call in onCreate, filtered to selected rooms. A row tap comes back through onVolumeTypeSelected,
 * which opens a bottom sheet and writes the choice to the view model. Next pushes the endpoint
 * name screen, while Cancel emits the finish key registered in onCreate.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.bottomsheet.SimpleListBottomSheetDialog
import com.selrono.controlapp.framework.nav.screen
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.activityViewModel
import kotlinx.android.synthetic.main.fragment_recycler.*

class SpotifyEndpointRoomsVolumesFragment : BaseFragment(), EndpointVolumeTypeListener {

    private val viewModel: SpotifyEndpointCreationViewModel by activityViewModel()

    // Created on first access and kept for the fragment's life, so the subscription and a
    // recreated view use the same adapter.
    private val volumesAdapterEndpoint by lazy { SpotifyEndpointRoomsVolumesAdapter(this, viewModel, this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers the key that Cancel later emits, using the streamers screen's constant rather
        // than a key of its own.
        autoFinish.registerKey(SpotifyEndpointStreamersFragment.SPOTIFY_ROOMS_FINISH_KEY)

        // Runs on each change of endpointRooms; for example, four rooms with two selected yield
        // two rows.
        selectSubscribe(viewModel, SpotifyEndpointCreationViewState::endpointRooms) { rooms ->
            volumesAdapterEndpoint.updateData(rooms.filter { it.isSelected })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = volumesAdapterEndpoint
        // drawAfterLast also puts a divider under the final row.
        recyclerView.addItemDecoration(
            SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = true)
        )

        pinnedButtonContainer.visibility = View.VISIBLE
        positiveButton.visibility = View.VISIBLE
        negativeButton.visibility = View.VISIBLE
        positiveButton.text = getString(R.string.next)
        negativeButton.text = getString(R.string.cancel)
        negativeButton.setOnClickListener {
            autoFinish.emitKey(SpotifyEndpointStreamersFragment.SPOTIFY_ROOMS_FINISH_KEY) }
        positiveButton.setOnClickListener { nav.pushScreen(screen(SpotifyConnectEndpointNameFragment::class.java)) }

        setupToolbar()
    }

    private fun setupToolbar() {
        toolbar.withTitle(R.string.volume_settings)
        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        toolbar.setListener { _, type ->
            when (type) {
                SavantToolbar.ButtonType.LEFT -> nav.goBack()
                else -> {}
            }
        }
    }

    override fun onVolumeTypeSelected(endpointRoom: SpotifyEndpointRoom) {
        val volumeTypes = intArrayOf(
            R.string.default_volume,
            R.string.adjust_volume
        )

        SimpleListBottomSheetDialog(requireContext(), volumeTypes) { _, title ->
            if (title == getString(R.string.default_volume)) {
                viewModel.updateVolumeTypeForRoom(endpointRoom, SpotifyEndpointVolumeType.DEFAULT)
            } else {
                viewModel.updateVolumeTypeForRoom(endpointRoom, SpotifyEndpointVolumeType.ADJUST)
            }
        }.show()
    }
}
