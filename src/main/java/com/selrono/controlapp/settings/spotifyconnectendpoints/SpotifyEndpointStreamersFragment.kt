/*
 * Shows a selectable list of streamer devices taken from SpotifyEndpointStreamersViewModel state.
 * The adapter is fed in two ways: onCreate subscribes to later changes of the streamers list, and
 * onViewCreated pushes the current list straight away once the RecyclerView exists. A tapped row
 * comes back through onSpotifyEndpointStreamerClicked, which pushes SpotifyEndpointRoomsFragment
 * with arguments the view model builds for that streamer. The Cancel button emits the auto-finish
 * key this fragment registers in onCreate.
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
import com.selrono.controlapp.framework.autofinish.StringAutoFinishKey
import com.selrono.controlapp.framework.nav.screen
import com.selrono.core.data.SavantDevice
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.view.*

class SpotifyEndpointStreamersFragment : BaseFragment(), SpotifyEndpointStreamerClickListener {

    companion object {
        val SPOTIFY_ROOMS_FINISH_KEY = StringAutoFinishKey("spotifyRooms")
    }

    private val viewModel: SpotifyEndpointStreamersViewModel by viewModel()
    // Created when the fields are initialised; the fragment acts as both the adapter's owner and
    // its click listener.
    private val roomsStreamersAdapter = SpotifyEndpointStreamersAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before any view exists; the Cancel button set up in setupPinnedButtonLayout
        // emits this same key.
        autoFinish.registerKey(SPOTIFY_ROOMS_FINISH_KEY)

        selectSubscribe(viewModel, SpotifyEndpointStreamersViewState::streamers) { streamers ->
            roomsStreamersAdapter.updateData(streamers)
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

        // Each setup helper dereferences view!!, so they must run here, after onCreateView has
        // returned the inflated layout.
        setupRecyclerView()
        setupPinnedButtonLayout()
        setupToolbar()

        withState(viewModel) {
            roomsStreamersAdapter.updateDataImmediate(it.streamers)
        }
    }

    override fun onSpotifyEndpointStreamerClicked(streamer: SavantDevice) {
        pushEndpointRoomsFragment(streamer)
    }

    private fun setupToolbar() {
        view!!.toolbar.apply {
            withTitle(R.string.select_streamer)
            withLeftIcon(R.drawable.ic_left_48, true)
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(v: View, button: SavantToolbar.ButtonType) {
                    // Only the left back icon is handled; taps on any other toolbar button are
                    // ignored.
                    if (button == SavantToolbar.ButtonType.LEFT) {
                        nav.goBack()
                    }
                }
            })
        }
    }

    private fun setupPinnedButtonLayout() {
        view!!.pinnedButtonContainer.visibility = View.VISIBLE

        // Only a Cancel action is offered, so the positive button stays hidden.
        view!!.positiveButton.visibility = View.GONE
        view!!.negativeButton.apply {
            visibility = View.VISIBLE
            text = getString(R.string.cancel)
            setOnClickListener {
                autoFinish.emitKey(SPOTIFY_ROOMS_FINISH_KEY)
            }
        }
    }

    private fun setupRecyclerView() {
        view!!.recyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = roomsStreamersAdapter
            // With drawAfterLast set, a divider is also drawn under the final row.
            addItemDecoration(
                SimpleDividerItemDecoration(
                    requireContext(),
                    R.color.color01shade06,
                    R.dimen.row00025,
                    drawAfterLast = true
                )
            )
        }
    }

    private fun pushEndpointRoomsFragment(streamer: SavantDevice) {
        nav.pushScreen(
            screen(SpotifyEndpointRoomsFragment::class.java) {
                setActivity(BaseFragmentActivity::class.java)
                // The next screen's arguments come from the view model, which builds them from the
                // tapped streamer.
                setArguments(viewModel.buildNewSpotifyEndpoint(streamer))
            })
    }
}
