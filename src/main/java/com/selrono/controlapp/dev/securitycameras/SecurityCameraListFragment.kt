/*
 * Lists security cameras in a grid inside a sliding panel and opens a tapped camera full screen,
 * or hands cameras whose partner is "ring" to the entry service. The fragment subscribes to the
 * view model's cameras state to fill the adapter and drive the progress bar, and to its messages
 * to show credential dialogs. The tagged all-devices dialog finishes the activity when confirmed.
 * Video tracks are enabled only between onStart and onStop. In remote mode the list stream is
 * stopped before the full-screen screen is pushed for a result, and restarted for MJPEG cameras
 * once that result arrives.
 */
package com.selrono.controlapp.dev.securitycameras

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.dev.cameras.fullscreen.CameraFullScreenArgs
import com.selrono.controlapp.dev.cameras.fullscreen.CameraFullScreenFragment
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.BaseFragmentSlidingActivity
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.framework.nav.screen
import com.selrono.controlapp.utilities.ServicesUtils
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.service.Service
import com.selrono.itemDecoration.SpacesItemDecoration
import com.selrono.uielements.SavantToolbar
import com.evrino.mvi.MviArgs
import com.evrino.mvi.Success
import com.evrino.mvi.extensions.viewModel
import com.evrino.mvi.withState
import kotlinx.android.synthetic.main.fragment_recycler.*
import kotlin.LazyThreadSafetyMode

class SecurityCameraListFragment : BaseFragment(), OnCameraFeedClickListener {

    private val securityCameraViewModel: SecurityCameraViewModel by viewModel()

    /**
     * Built on first access, which comes from the main-thread subscription or view setup, so no
     * lazy locking is used.
     */
    private val adapter: SecurityCameraListAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SecurityCameraListAdapter(this, securityCameraViewModel, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Opaque navigation bar on this screen
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)

        // Only a Success value replaces the adapter data, so loading or failed states keep the
        // items already shown. The progress bar stays visible until the value reports complete.
        selectSubscribe(securityCameraViewModel, SecurityCameraViewState::cameras) {
            when (it) {
                is Success<List<CameraListItem>> -> adapter.updateData(it())
            }

            if (it.complete) progressBar.hide()
            else progressBar.show()
        }

        subscribeMessages(securityCameraViewModel) {
            when (it) {
                is SecurityCameraViewModel.Message.NoCredentialsSomeRingDevices -> {
                    showSimpleMessageDialog(SimpleMessageDialogArgs(
                        title = getString(R.string.unable_to_access_ring_device),
                        message = getString(R.string.cannot_access_ring_message),
                        positiveButtonText = getString(R.string.ok)
                    ))
                }
                is SecurityCameraViewModel.Message.NoCredentialsAllRingDevices -> {
                    // The tag lets getDialogListener attach the finish-activity listener. Making
                    // the dialog non-cancelable means it can only be left through its
                    // return-to-home button.
                    val dialog = showSimpleMessageDialog(SimpleMessageDialogArgs(
                        title = getString(R.string.unable_to_access_ring_device),
                        message = getString(R.string.cannot_access_ring_message),
                        positiveButtonText = getString(R.string.return_to_home)
                    ), NO_CREDENTIALS_ALL_RING_DEVICES_TAG)
                    dialog.isCancelable = false
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recycler, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Dragging the toolbar moves the sliding panel.
        slider.setDragView(toolbar)

        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true)
        toolbar.withTitle(securityCameraViewModel.getToolbarTitle())
        toolbar.withSurTitle(
            getString(R.string.cameras)
        )
        toolbar.setListener { _, type ->
            when (type) {
                SavantToolbar.ButtonType.LEFT -> nav.goBack()
                else -> {}
            }
        }

        // A tablet in landscape gets 2 columns. A phone, or a tablet in portrait, gets 1.
        val spanCount = if (Control.isTablet() && Control.isLandscape()) 2 else 1
        recyclerView.layoutManager = GridLayoutManager(requireContext(), spanCount)
        recyclerView.adapter = adapter
        recyclerView.isVerticalFadingEdgeEnabled = false
        recyclerView.addItemDecoration(
            SpacesItemDecoration(
                resources.getDimensionPixelSize(
                    R.dimen.row02
                )
            )
        )

        // Fills a recreated view at once from the current state instead of waiting for the next
        // emission. This path uses updateDataImmediate, while emissions use updateData.
        withState(securityCameraViewModel) {
            if (it.cameras is Success) adapter.updateDataImmediate(it.cameras())
        }
    }

    override fun onStart() {
        super.onStart()
        // Tracks run only while the fragment is started and are turned off again in onStop.
        securityCameraViewModel.enableVideoTracks()
    }

    override fun onStop() {
        super.onStop()
        securityCameraViewModel.disableVideoTracks()
    }

    override fun onScreenResult(requestCode: Int, result: Parcelable) {
        super.onScreenResult(requestCode, result)

        // Restart the remote MJPEG stream shortly after returning from full screen
        recyclerView.postDelayed({
            // Restarts only in remote mode and only for an MJPEG entity. A result that is not
            // CameraFullScreenArgs is ignored by the safe cast.
            if (Savant.control.isRemote) {
                val args = result as? CameraFullScreenArgs
                if (args != null && args.entity.isMJPEG()) {
                    securityCameraViewModel.streamModel.startRemoteStream(
                        args.entity,
                        isFullScreen = false
                    )
                }
            }
        }, START_STREAM_DELAY)
    }

    /**
     * Only the all-devices dialog has a listener, and confirming it closes the activity. The
     * some-devices dialog is shown without a tag, so it falls through to null.
     */
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? = when (dialog.tag) {
        NO_CREDENTIALS_ALL_RING_DEVICES_TAG -> object : SimpleMessageDialogFragment.Listener {
            override fun dialogPositiveClicked(extras: MviArgs?) {
                requireActivity().finish()
            }
        }
        else -> null
    }

    override fun onCameraFeedClicked(camera: SavantEntities.CameraEntity) {
        // A camera whose partner is "ring" opens an entry service instead. That service copies the
        // camera service's component, logical component, EDM component ID and alias, so it targets
        // the same device.
        if (camera.partner == "ring") {
            val entryService = Service.fromServiceID("SVC_ENV_ENTRY")
            val cameraService = camera.service
            entryService.component = cameraService.component
            entryService.logicalComponent = cameraService.logicalComponent
            entryService.edmComponentID = cameraService.edmComponentID
            entryService.alias = cameraService.alias
            ServicesUtils.launchEntryService(requireContext(), entryService, true, true)
        }
        else {
            // In remote mode the list's stream is stopped and the screen is pushed for a result,
            // so onScreenResult can restart the stream afterwards. Locally the screen is just
            // pushed.
            if (Savant.control.isRemote) {
                securityCameraViewModel.streamModel.stopRemoteStream(camera, isFullScreen = false)
                nav.pushScreenForResult(screen<CameraFullScreenFragment> {
                    setActivity(BaseFragmentSlidingActivity::class.java)
                    setArguments(CameraFullScreenArgs(
                        entity = camera
                    ))
                })
            } else {
                nav.pushScreen(screen<CameraFullScreenFragment> {
                    setActivity(BaseFragmentSlidingActivity::class.java)
                    setArguments(CameraFullScreenArgs(
                        entity = camera
                    ))
                })
            }
        }
    }

    /**
     * Shows a message dialog, or returns the one already shown under [tag]. A dialog without a
     * tag gets no listener from getDialogListener.
     */
    private fun showSimpleMessageDialog(args: SimpleMessageDialogArgs, tag: String? = null): SimpleMessageDialogFragment {
        // Looking up the tag first means a repeated message with the same tag returns the existing
        // dialog instead of stacking a second one. An untagged call always creates a new dialog.
        tag?.let { childFragmentManager.findFragmentByTag(it) }?.let { return it as SimpleMessageDialogFragment }

        val dialog = Class.forName(SimpleMessageDialogFragment::class.java.name).newInstance()
                as SimpleMessageDialogFragment
        dialog.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
        // showNow commits the transaction immediately, so a later findFragmentByTag lookup already
        // sees this dialog.
        dialog.showNow(childFragmentManager, tag)
        return dialog
    }

    companion object {
        /**
         * Delay in milliseconds between getting the full-screen result and restarting the remote
         * stream.
         */
        private const val START_STREAM_DELAY = 100L
        private const val NO_CREDENTIALS_ALL_RING_DEVICES_TAG =
            "no_credentials_all_ring_dialog"
    }
}
