/*
 * Lets the user choose default rooms for a streamer and returns the edited StreamerItem to the
 * previous screen. The view model's roomItems feed the adapter, and the adapter reports room
 * clicks and volume changes back to this fragment, which passes them to the view model. An
 * unselected room with more than one service opens a bottom sheet to choose a service instead of
 * toggling. Done reads selectedRooms at click time and returns a copy of the incoming item, while
 * Cancel goes back with no result.
 */
package com.selrono.controlapp.settings.defaultrooms.rooms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.bottomsheet.TypedSimpleListBottomSheetDialog
import com.selrono.controlapp.settings.defaultrooms.streamers.StreamerItem
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_default_rooms_streamers.*

class DefaultRoomsSelectionFragment : BaseFragment(), DefaultRoomsSelectionAdapter.OnRoomClickedListener {

    val viewModel: DefaultRoomsSelectionViewModel by viewModel()

    // The incoming streamer, read only when Done is pressed to build the result copy.
    private val arguments: StreamerItem by args()

    // Created with the fragment rather than the view, so the same adapter instance is reattached
    // if the view is rebuilt while the fragment lives.
    private val roomsAdapter = DefaultRoomsSelectionAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so that each later change to roomItems calls updateData on the
        // adapter.
        viewModel.selectSubscribe(DefaultRoomsSelectionViewState::roomItems) { roomItems ->
            roomsAdapter.updateData(roomItems)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_default_rooms_streamers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = roomsAdapter
        recyclerView.addItemDecoration(
            SimpleDividerItemDecoration(
                requireContext(),
                R.color.color01shade06,
                R.dimen.row00025,
                drawAfterLast = true
            )
        )
        defaultRoomsInfoText.setText(R.string.music_streamers_default_rooms_selection_info)
        pinnedButtonContainer.visibility = View.VISIBLE

        negativeButton.text = getString(R.string.cancel)
        positiveButton.text = getString(R.string.done)
        negativeButton.setOnClickListener {
            nav.goBack()
        }
        positiveButton.setOnClickListener {
            // Reads the selection at click time and returns the incoming StreamerItem with only
            // defaultRooms replaced by the selection. Cancel goes back with no result.
            withState(viewModel) { state ->
                nav.goBackWithResult(arguments.copy(defaultRooms = state.selectedRooms))
            }
        }

        setupToolbar()
        // Fills the list once with the current roomItems as soon as the view is built, separately
        // from the subscription set up in onCreate.
        withState(viewModel) {
            roomsAdapter.updateDataImmediate(it.roomItems)
        }
    }

    override fun onRoomClicked(room: DefaultRoomItem) {
        // For example, an unselected room with two services opens the bottom sheet. A room with
        // one service, or one that is already selected, is toggled directly, so a selected
        // multi-service room is deselected without a prompt.
        if (room.services.size > 1 && !room.isSelected) {
            showBottomSheet(room)
        } else {
            viewModel.toggleRoomSelection(room)
        }
    }

    override fun onRoomVolumeChanged(room: DefaultRoomItem, volume: Int) {
        viewModel.updateRoomVolume(room, volume)
    }

    private fun showBottomSheet(room: DefaultRoomItem) {
        // Lists the room's services by alias, and the chosen service is passed with its room to
        // updateSelectedService.
        TypedSimpleListBottomSheetDialog(requireContext(), room.services, { service ->
            service.alias
        }, { _, service ->
            viewModel.updateSelectedService(room, service)
        }).show()
    }

    private fun setupToolbar() {
        slider.setDragEnabled(false)
        toolbar.withSurTitle(R.string.settings)
        toolbar.withTitle(R.string.default_rooms)
    }
}
