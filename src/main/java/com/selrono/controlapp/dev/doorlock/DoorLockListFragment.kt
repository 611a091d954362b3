/*
 * Shows the door locks from DoorLockViewModel in a RecyclerView, with a toolbar for leaving the
 * screen and a progress bar tied to loading. State changes reach the adapter through a
 * subscription made in onCreate, and onViewCreated also pushes the current list directly. Video
 * tracks are enabled in onStart and disabled in onStop. Camera-feed clicks and unlinked-device
 * notices that the adapter reports come back to this fragment, which opens an entry service, a
 * full-screen camera screen or an alert dialog.
 */
package com.selrono.controlapp.dev.doorlock

import com.selrono.controlapp.dev.securitycameras.OnCameraFeedClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.common.ItemOffsetDecoration
import com.selrono.controlapp.dev.cameras.fullscreen.CameraFullScreenArgs
import com.selrono.controlapp.dev.cameras.fullscreen.CameraFullScreenFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.utilities.ServicesUtils
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.service.Service
import com.selrono.itemDecoration.SpacesItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.view.*

class DoorLockListFragment : BaseFragment(), OnCameraFeedClickListener, OnDeviceLinkedListener {
    private val doorLockViewModel: DoorLockViewModel by viewModel()

    // Created on first access with no locking, so it must only be touched from the main thread;
    // the fragment fills three of the adapter's parameters as its listener.
    private val adapter: DoorLockListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DoorLockListAdapter(this, doorLockViewModel, this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().apply {
            (window.clearFlags(0x08000000))
        }

        // The callback runs on changes to doorLocks or loading and dereferences view with !!, so
        // it must only fire once the view exists.
        selectSubscribe(
            doorLockViewModel,
            DoorLockViewState::doorLocks,
            DoorLockViewState::loading
        ) { doorLocks, loading ->
            adapter.updateData(doorLocks)
            if (loading) {
                view!!.progressBar.show()
            } else if (!loading) {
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

        // Sliding the screen is driven by dragging the toolbar.
        slider.setDragView(this.view!!.toolbar)

        this.view!!.toolbar.apply {
            withLeftIcon(R.drawable.ic_action_bar_down_48, true)
            withTitle(doorLockViewModel.getToolbarTitle())
            withSurTitle(getString(R.string.door_lock))
            setListener(object : SavantToolbar.OnToolbarItemClickedListener {
                override fun onToolbarItemClicked(view: View?, type: SavantToolbar.ButtonType?) {
                    // Only the left icon is handled; every other button type is ignored.
                    when (type) {
                        SavantToolbar.ButtonType.LEFT -> nav.goBack()
                        else -> {}
                    }
                }
            })
        }

        setupGridLayoutManager()

        this.view!!.recyclerView.apply {
            adapter = this@DoorLockListFragment.adapter

            isVerticalFadingEdgeEnabled = false
        }

        // Puts the current list into the adapter at once, so a new view is filled without waiting
        // for the subscription in onCreate to emit.
        withState(doorLockViewModel) { state ->
            adapter.updateDataImmediate(state.doorLocks)
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so video tracks stay enabled only while the fragment is started.
        doorLockViewModel.enableVideoTracks()
    }

    override fun onStop() {
        super.onStop()
        doorLockViewModel.disableVideoTracks()
    }

    override fun showUnlinkedDeviceDialog() {
        SimpleMessageDialogArgs(
            getString(R.string.device_not_linked),
            getString(R.string.device_not_linked_message),
            positiveButtonText = getString(R.string.ok)
        ).also {
            // A dialog already present under this tag is reused and not shown again; only a newly
            // created one gets the args under "mvi:arg" and is shown synchronously.
            childFragmentManager.findFragmentByTag(SimpleMessageDialogFragment::class.java.simpleName) as SimpleMessageDialogFragment?
                ?: (Class.forName(SimpleMessageDialogFragment::class.java.name).newInstance() as SimpleMessageDialogFragment).apply {
                    arguments = Bundle().apply { putParcelable("mvi:arg", it) }
                }.showNow(
                    childFragmentManager,
                    SimpleMessageDialogFragment::class.java.simpleName
                )
        }
    }

    override fun onCameraFeedClicked(camera: SavantEntities.CameraEntity) {
        // Cameras with this partner value open an entry service instead of the in-app full-screen
        // view.
        if (camera.partner == "ring") {
            val service =
                Service.fromServiceID("SVC_ENV_ENTRY").also {
                    it.component = camera.service.component
                    it.logicalComponent = camera.service.logicalComponent
                    it.edmComponentID = camera.service.edmComponentID
                    it.alias = camera.service.alias
                }

            ServicesUtils.launchEntryService(requireContext(), service, true, true)
        } else {
            // Any other camera opens the full-screen view in a sliding activity, with the camera
            // passed as its arguments.
            nav.pushScreen(
                screen(CameraFullScreenFragment::class.java) {
                    setActivity(BaseFragmentSlidingActivity::class.java)
                    setArguments(CameraFullScreenArgs(camera))
                }
            )
        }
    }

    private fun setupGridLayoutManager() {
        // Landscape tablets get a two-column staggered grid spaced with ItemOffsetDecoration;
        // every other case gets a vertical list spaced with SpacesItemDecoration. For example, a
        // tablet in portrait gets the list.
        val mLayoutManager: RecyclerView.LayoutManager =
            if (shouldUseStaggeredGridManager()) {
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
        view!!.recyclerView.layoutManager = mLayoutManager
    }

    // True only in landscape on a large or regular tablet.
    private fun shouldUseStaggeredGridManager() =
        Control.isLandscape() && (Control.isLargeTablet() || Control.isTablet())
}
