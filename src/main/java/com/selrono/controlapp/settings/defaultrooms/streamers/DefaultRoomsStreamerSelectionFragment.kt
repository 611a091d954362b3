/*
 * Lists streamers for picking default rooms: the fragment observes a view model's state to fill
 * the list and toggle a progress bar, and opens a room selection screen when a row is tapped. That
 * screen's result returns through onScreenResult and goes to the view model, whose streamers then
 * reach the adapter through the subscription made in onCreate.
 */
package com.selrono.controlapp.settings.defaultrooms.streamers

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.selrono.controlapp.R
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.settings.defaultrooms.rooms.DefaultRoomsSelectionFragment
import com.selrono.itemDecoration.SimpleDividerItemDecoration
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.progressbars.SavantContentLoadingProgressBar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState

class DefaultRoomsStreamerSelectionFragment: BaseFragment(),
        DefaultRoomsStreamerSelectionAdapter.OnStreamerClickedListener {

    private val viewModel: DefaultRoomsStreamerSelectionViewModel by viewModel()
    /**
     * Built with the fragment as both owner and click listener, so row taps arrive in
     * onStreamerClicked.
     */
    private val streamersAdapter = DefaultRoomsStreamerSelectionAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Subscribed in onCreate, before a view exists; later changes to the streamers field go
        // through updateData.
        viewModel.selectSubscribe(DefaultRoomsStreamerSelectionViewState::streamers, { streamers ->
            streamersAdapter.updateData(streamers)
        })

        viewModel.selectSubscribe(DefaultRoomsStreamerSelectionViewState::isLoading, { isLoading ->
            requireView().findViewById<SavantContentLoadingProgressBar>(R.id.progressBar).isLoading = isLoading
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_default_rooms_streamers, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).also { recycler ->
            recycler.layoutManager = LinearLayoutManager(recycler.context, LinearLayoutManager.VERTICAL, false)
            recycler.adapter = streamersAdapter
            // Draws a divider after every row, including the last one.
            recycler.addItemDecoration(SimpleDividerItemDecoration(requireContext(), R.color.color01shade06, R.dimen.row00025, drawAfterLast = true))
        }

        requireView().findViewById<TextView>(R.id.defaultRoomsInfoText).setText(R.string.music_streamers_default_rooms_info)
        // The pinned button container is not used on this screen, so it is hidden.
        requireView().findViewById<LinearLayout>(R.id.pinnedButtonContainer).visibility = View.GONE

        setupToolbar()

        // Applies the current streamers at once when the view is built, so the list is filled even
        // if no new state arrives after the view is recreated.
        withState(viewModel) {
            streamersAdapter.updateDataImmediate(it.streamers)
        }
    }

    override fun onStreamerClicked(device: StreamerItem) {
        // The tapped item becomes the arguments of the pushed screen, and the changed item is
        // expected back in onScreenResult.
        nav.pushScreenForResult(screen(DefaultRoomsSelectionFragment::class.java) {
            arguments = device
        })
    }

    private fun setupToolbar() {
        slider.setDragEnabled(false)

        val toolbar = requireView().findViewById<SavantToolbar>(R.id.toolbar)
        toolbar.withTitle(R.string.default_rooms)
        toolbar.withLeftIcon(R.drawable.ic_left_48, true)

        // The listener ignores both callback values, so any toolbar tap goes back.
        toolbar.setListener { _, _ ->
            nav.goBack()
        }
    }

    override fun onScreenResult(requestCode: Int, result: Parcelable) {
        // Only a StreamerItem result updates the view model; any other result type is ignored.
        when(result) {
            is StreamerItem -> {
                viewModel.updateStreamer(result)
            }
            else -> {}
        }
    }
}
