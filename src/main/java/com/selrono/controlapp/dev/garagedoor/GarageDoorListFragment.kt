/*
 * Shows the garage doors as a list. The view model's door list and loading flag are watched from
 * onCreate and passed to the adapter and the progress bar. onViewCreated sets up the toolbar,
 * picks the layout and fills the adapter from the current state. Video tracks are enabled in
 * onStart and disabled in onStop. A camera tap opens the entry service for cameras whose partner
 * is "ring", and pushes a full-screen camera screen for any other camera.
 */
package com.selrono.controlapp.dev.garagedoor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.common.ItemOffsetDecoration
import com.selrono.controlapp.dev.cameras.fullscreen.CameraFullScreenArgs
import com.selrono.controlapp.dev.cameras.fullscreen.CameraFullScreenFragment
import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.utilities.ServicesUtils
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.service.Service
import com.selrono.itemDecoration.SpacesItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.view.*

/**
 * The garage doors of the current room (or of the whole home), each with its open/close controls
 * and, where the door has a camera, a live preview of it.
 */
class GarageDoorListFragment : BaseFragment(), OnCameraFeedClickListener {
    private val garageDoorViewModel: GarageDoorViewModel by viewModel()

    // Created on first use, with no locking. The fragment is passed as both the first and the
    // third argument; as the third, it is the OnCameraFeedClickListener whose onCameraFeedClicked
    // gets the taps.
    private val adapter: GarageDoorListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        GarageDoorListAdapter(this, garageDoorViewModel, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is drawn above an opaque navigation bar, as on the door lock screen.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // The callback runs when the door list or the loading flag changes. It hands the adapter
        // the new list and shows or hides the progress bar to match.
        selectSubscribe(
            garageDoorViewModel,
            GarageDoorViewState::garageDoors,
            GarageDoorViewState::loading
        ) { garageDoors, loading ->
            adapter.updateData(garageDoors)
            if (loading) {
                view!!.progressBar.show()
            } else {
                view!!.progressBar.hide()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(
        R.layout.fragment_recycler,
        container, false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dragging the toolbar moves the slider panel.
        slider.setDragView(this.view!!.toolbar)

        this.view!!.toolbar.apply {
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            withTitle(garageDoorViewModel.toolbarTitle)
            withSurTitle(getString(R.string.garage))
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View?, type: SavantToolbar.ButtonType?) {
                    // Only the left, down-arrow button is handled, and it goes back.
                    if (type == SavantToolbar.ButtonType.LEFT) {
                        nav.goBack()
                    }
                }
            })
        }

        setupGridLayoutManager()

        this.view!!.recyclerView.apply {
            adapter = this@GarageDoorListFragment.adapter

            isVerticalFadingEdgeEnabled = false
        }

        // Reads the state once when the view is created and gives its door list to the adapter, in
        // addition to the subscription made in onCreate.
        withState(garageDoorViewModel) { state ->
            adapter.updateDataImmediate(state.garageDoors)
        }
    }

    // Video tracks run only while the fragment is started.
    override fun onStart() {
        super.onStart()
        garageDoorViewModel.enableVideoTracks()
    }

    override fun onStop() {
        super.onStop()
        garageDoorViewModel.disableVideoTracks()
    }

    override fun onCameraFeedClicked(camera: SavantEntities.CameraEntity) {
        // Ring cameras open the entry service for the camera's own device instead of the
        // full-screen feed.
        if (camera.partner == "ring") {
            // A new SVC_ENV_ENTRY service takes the camera service's component, logical component,
            // component ID and alias, so the entry screen addresses the same device.
            val service =
                Service.fromServiceID("SVC_ENV_ENTRY").also {
                    it.component = camera.service.component
                    it.logicalComponent = camera.service.logicalComponent
                    it.edmComponentID = camera.service.edmComponentID
                    it.alias = camera.service.alias
                }

            ServicesUtils.launchEntryService(requireContext(), service, true, true)
        } else {
            // Every other camera opens full screen in a sliding activity, with the camera as the
            // screen's arguments.
            nav.pushScreen(
                screen(CameraFullScreenFragment::class.java) {
                    setActivity(BaseFragmentSlidingActivity::class.java)
                    setArguments(CameraFullScreenArgs(camera))
                }
            )
        }
    }

    // Each call adds another decoration to the list. Landscape tablets get two staggered columns
    // with an equal offset on every side of each card; everything else gets a vertical list spaced
    // by SpacesItemDecoration.
    private fun setupGridLayoutManager() {
        val layoutManager: RecyclerView.LayoutManager =
            if (shouldUseStaggeredGridManager()) {
                // getDimension(...).toInt() truncates, while the list branch uses
                // getDimensionPixelSize, which rounds. For example, 15.7 px becomes 15 here.
                view!!.recyclerView.addItemDecoration(
                    ItemOffsetDecoration(resources.getDimension(R.dimen.row02).toInt())
                )
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            } else {
                view!!.recyclerView.addItemDecoration(
                    SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.row02))
                )
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            }
        view!!.recyclerView.layoutManager = layoutManager
    }

    // Two-column staggered grid only for landscape tablets.
    private fun shouldUseStaggeredGridManager() =
        Control.isLandscape() && (Control.isLargeTablet() || Control.isTablet())
}
