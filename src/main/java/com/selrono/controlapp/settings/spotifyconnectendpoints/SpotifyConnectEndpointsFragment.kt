/*
 * Shows the saved Spotify Connect endpoints in a list and lets the user add, edit or delete them,
 * with the view model holding the endpoint list and a loading flag. onCreate subscribes to those
 * two state values, onViewCreated builds the toolbar and list and renders the current state once,
 * and onResume asks the view model to refresh. Editing opens a room selection screen for that
 * endpoint, deleting goes to the view model, and both the toolbar plus icon and the add button
 * open the streamer selection screen.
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
import com.selrono.controlapp.framework.BaseFragmentActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_spotify_connect_endpoints.*

class SpotifyConnectEndpointsFragment : BaseFragment(), SpotifyRoomsListAdapter.OnSpotifyRoomItemClickedListener {

    private val viewModel: SpotifyConnectEndpointsViewModel by viewModel()
    // The fragment passes itself as the click listener, so the adapter's edit and delete callbacks
    // land in the overrides below.
    private val roomsListAdapter = SpotifyRoomsListAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs whenever the endpoints change: zero endpoints show the add button, while one or
        // more hide it.
        viewModel.selectSubscribe(SpotifyConnectEndpointsViewState::endpoints) { endpointList ->
            roomsListAdapter.updateData(endpointList)
            addButtonTextView.visibility = if (endpointList.isEmpty()) View.VISIBLE else View.GONE
        }

        viewModel.selectSubscribe(SpotifyConnectEndpointsViewState::isLoading) {
            progressBar.isLoading = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The last two arguments ensure LayoutParams are inflated
        // properly.
        return inflater.inflate(R.layout.fragment_spotify_connect_endpoints, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
        setupRecyclerView()

        // Reads the current state once and uses the immediate update, so a recreated view fills
        // its list without waiting for the next change to the endpoints.
        viewModel.withState { state ->
            addButtonTextView.visibility = if (state.endpoints.isEmpty()) View.VISIBLE else View.GONE
            roomsListAdapter.updateDataImmediate(state.endpoints)
        }

        addButtonTextView.setOnClickListener {
            pushStreamersSelectionFragment()
        }
    }

    //region Room list item click listeners
    override fun onRoomEditClicked(spotifyConnectEndpoint: SpotifyConnectEndpoint) {
        pushEndpointRoomsSelectionFragment(spotifyConnectEndpoint)
    }

    // The list is not changed here; the row goes away only when the view model publishes a new
    // endpoint list through the subscription in onCreate.
    override fun onRoomDeleteClicked(spotifyConnectEndpoint: SpotifyConnectEndpoint) {
        // Delete the endpoint
        viewModel.deleteSpotifyEndpoint(spotifyConnectEndpoint)
    }
    //endregion

    override fun onResume() {
        // The refresh toggles isLoading, which drives the progress bar through the second
        // subscription.
        super.onResume()

        // Refresh the endpoints each time this view is shown.
        viewModel.refreshSpotifyEndpoints()
    }

    private fun setupToolbar() {
        slider.setDragEnabled(false)

        toolbar.apply {
            withTitle(R.string.endpoints)
            withLeftIcon(R.drawable.ic_left_48, true)
            withRightIcon(R.drawable.ic_plus_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View, type: SavantToolbar.ButtonType?) {
                    // The type is nullable; null and any other button type are ignored.
                    when (type) {
                        SavantToolbar.ButtonType.LEFT -> nav.goBack()
                        SavantToolbar.ButtonType.RIGHT -> pushStreamersSelectionFragment()
                        else -> {}
                    }
                }
            })
        }
    }

    private fun setupRecyclerView() {
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = roomsListAdapter
            // With drawAfterLast set, a divider is drawn below the last row as well.
            addItemDecoration(
                SimpleDividerItemDecoration(
                    context = requireContext(),
                    colorRes = R.color.color01shade06,
                    thicknessRes = R.dimen.row00025,
                    drawAfterLast = true
                )
            )
        }
    }

    private fun pushEndpointRoomsSelectionFragment(spotifyConnectEndpoint: SpotifyConnectEndpoint) {
        // The selected endpoint travels as the screen arguments, so the rooms screen works on that
        // endpoint.
        nav.pushScreen(screen<SpotifyEndpointRoomsFragment> {
            activity = BaseFragmentActivity::class.java
            arguments = spotifyConnectEndpoint
        })
    }

    private fun pushStreamersSelectionFragment() {
        // No arguments are passed; the plus icon and the empty-state add button both lead here.
        nav.pushScreen(screen<SpotifyEndpointStreamersFragment> {
            activity = BaseFragmentActivity::class.java
        })
    }
}
