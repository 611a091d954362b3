/*
 * Shows a selectable room list for the Spotify endpoint being created, driven by a view model
 * shared across the activity. Subscriptions made in onCreate keep the adapter in step with
 * endpointRooms. They also enable Next only while selectedRooms is non-empty and open a dialog
 * when the view model reports the room limit. Next pushes the room volumes screen, Cancel emits
 * the finish key registered in onCreate, and the toolbar's left icon navigates back.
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
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.activityViewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.*

class SpotifyEndpointRoomsFragment : BaseFragment() {

    // Scoped to the activity, so every fragment of the activity that asks for this view model gets
    // the same selection state.
    internal val viewModel: SpotifyEndpointCreationViewModel by activityViewModel()

    // Lazy, so the adapter is built on first use with this fragment and the view model it shares.
    private val roomsSelectionAdapter: SpotifyEndpointRoomsAdapter by lazy { SpotifyEndpointRoomsAdapter(this, viewModel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registers the same key that the Cancel button emits later.
        autoFinish.registerKey(SpotifyEndpointStreamersFragment.SPOTIFY_ROOMS_FINISH_KEY)

        selectSubscribe(viewModel, SpotifyEndpointCreationViewState::endpointRooms) { rooms ->
            roomsSelectionAdapter.updateData(rooms)
        }

        subscribeMessages(viewModel) { message ->
            if (message is SpotifyEndpointCreationViewModel.Message.RoomLimitReached) {
                showRoomLimitReachedDialog()
            }
        }

        // Next stays disabled while no room is selected.
        selectSubscribe(viewModel, SpotifyEndpointCreationViewState::selectedRooms) {
            positiveButton.isEnabled = it.isNotEmpty()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = roomsSelectionAdapter

            addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = true))
        }

        pinnedButtonContainer.visibility = View.VISIBLE
        positiveButton.visibility = View.VISIBLE
        negativeButton.visibility = View.VISIBLE
        positiveButton.text = getString(R.string.next)
        negativeButton.text = getString(R.string.cancel)

        negativeButton.setOnClickListener {
            autoFinish.emitKey(SpotifyEndpointStreamersFragment.SPOTIFY_ROOMS_FINISH_KEY)
        }

        positiveButton.setOnClickListener {
            viewModel.withState {
                // Re-checks the selection at click time, so an empty selection pushes no screen
                // even if the button were enabled.
                if (it.selectedRooms.isNotEmpty()) {
                    nav.pushScreen(screen(SpotifyEndpointRoomsVolumesFragment::class.java))
                }
            }
        }

        // Fills the adapter from the current state right away rather than waiting for the next
        // state emission.
        viewModel.withState { roomsSelectionAdapter.updateData(it.endpointRooms) }

        setupToolbar()
    }

    private fun showRoomLimitReachedDialog() {
        val args = SimpleMessageDialogArgs(
                title = getString(R.string.spotify_room_limit_reached),
                message = getString(R.string.spotify_room_limit_reached_info),
                positiveButtonText = getString(R.string.ok)
        )
        val dialog = SimpleMessageDialogFragment::class.java
        val tag = dialog.simpleName
        // Only show a new dialog when none is already attached under this tag
        (childFragmentManager.findFragmentByTag(tag) as SimpleMessageDialogFragment?) ?: run {
            // Instantiated from its class name, with the arguments stored under the key the dialog
            // reads. showNow commits at once, so a second limit message arriving right after finds
            // this dialog by tag instead of stacking another.
            val fragment = Class.forName(dialog.name).newInstance() as SimpleMessageDialogFragment
            fragment.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
            fragment.showNow(childFragmentManager, tag)
            fragment
        }
    }

    private fun setupToolbar() {
        toolbar.withTitle(R.string.select_rooms)
        toolbar.withLeftIcon(R.drawable.ic_left_48, true)
        toolbar.setListener { _, which ->
            when (which) {
                // Only the left button is handled; other buttons are ignored.
                SavantToolbar.ButtonType.LEFT -> nav.goBack()
                else -> {}
            }
        }
    }
}
