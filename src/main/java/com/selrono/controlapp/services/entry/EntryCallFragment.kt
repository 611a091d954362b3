/*
 * Runs the call screen for a door entry device: a live camera feed, accept, talk, decline and
 * hang-up buttons, mute and volume controls, door status text and an optional child fragment of
 * custom door buttons. EntryCallPresenter drives the screen by calling the public show*, update*
 * and setup* methods, and button clicks go straight back to the presenter. Label and drawable
 * resource ids are cached in fields, and a change to a label id schedules one posted update that
 * sets button visibility under a transition. For the camera, initializeCameraView prepares the
 * layout for a CameraStreamState, then setupStreamInformation configures the feed and usually
 * starts it, and onStop pauses it. In demo mode a looping local video replaces the feed; it is
 * created in onViewCreated, started and stopped with the lifecycle, and released in onDestroy.
 */
package com.selrono.controlapp.services.entry

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.transition.TransitionManager

import com.google.android.exoplayer2.Player
import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.common.ToolbarFragment
import com.selrono.controlapp.dialogs.MessageDialogFragment
import com.selrono.controlapp.entry.EntryCallAudioHelper
import com.selrono.controlapp.nowplaying.volume.RoomsVolumeViewController
import com.selrono.controlapp.view.CameraFeedView
import com.selrono.controlapp.view.CameraStreamState
import com.selrono.core.data.entry.VideoClip
import com.selrono.core.data.simulation.SavantDemoAssets
import com.selrono.uielements.dialog.BottomSheet
import com.selrono.uielements.views.exoplayer.PlayerView
import com.selrono.uielements.views.imagestream.StreamingImageView

import java.net.MalformedURLException
import java.net.URI
import java.net.URL

import nucleus5.factory.RequiresPresenter

import savant.savantmvp.model.customscreens.CustomScreenControlModel
import savant.savantmvp.model.environmental.entry.EntryLoad
import savant.savantmvp.model.environmental.camera.CameraLoad

import veg.mediaplayer.sdk.MediaPlayer

/**
 * The nucleus factory reads this annotation to create the EntryCallPresenter that backs the
 * inherited presenter property.
 */
@RequiresPresenter(value = EntryCallPresenter::class)
class EntryCallFragment : ToolbarFragment<EntryCallPresenter>() {
    /**
     * Inflated once in onCreateContentView, and every other lateinit view is looked up from it, so
     * no method that touches these views may run before that call.
     */
    private lateinit var rootView: View
    private lateinit var cameraFeedView: CameraFeedView
    private lateinit var endCallCtr: View
    /**
     * Cross-fades between drawables; setImageResource only works once the factory set in
     * onCreateContentView has built its two child views.
     */
    private lateinit var endCallImage: ImageSwitcher
    private lateinit var endCallLabel: TextView
    private lateinit var buttonSpacer: View
    private lateinit var initiateCallCtr: View
    private lateinit var volumeButton: ImageView

    private lateinit var micButton: ImageSwitcher

    private lateinit var initiateCallImage: ImageSwitcher
    private lateinit var initiateCallLabel: TextView
    private lateinit var doorStatus: TextView
    private lateinit var entryButtonList: View
    private lateinit var demoCameraLayout: FrameLayout
    private lateinit var demoPlayerView: PlayerView

    /**
     * Reset to null in onViewCreated, so a recreated view starts with no stored state.
     */
    var currentViewState: EntryCallPresenter.EntryCallViewState? = null
    /**
     * Cleared in onStop together with pausing the stream.
     */
    var currentCameraStreamState: CameraStreamState? = null

    /**
     * Last drawable ids applied to each switcher, with 0 meaning none yet. Android resource ids
     * are never 0, so the first update after a reset always applies an image.
     */
    private var micDrawableId = 0
    private var callDrawableId = 0
    private var endCallDrawableId = 0

    /**
     * Label ids for the two call buttons. 0 means the button is hidden, and updateCallButtonsUI
     * derives visibility from these values alone.
     */
    private var initiateCallTextId = 0
    private var endCallTextId = 0

    /**
     * Audio stream type from setCallAudioStream. It becomes the volume-key stream during an active
     * call and is handed to the volume sheet controller.
     */
    private var callAudioStream = 0
    /**
     * Non-null only in demo mode, from onViewCreated until it is released.
     */
    private var demoVideoPlayerController: EntryVideoPlayerController? = null

    /**
     * Held as one instance so requestUpdateCallButtonsUI can cancel a pending post of it before
     * posting again.
     */
    private val updateUIRunnable = Runnable { updateCallButtonsUI() }
    /**
     * Constant true, so the admin check alone decides the history icon outside demo mode.
     */
    private val canAccessCloud: Boolean = true

    /**
     * Binds every view, shares fade animations across the three switchers, installs their
     * factories and wires clicks to presenter actions.
     */
    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.entry_service, container, false)

        cameraFeedView = rootView.findViewById(R.id.entry_camera_feed)

        endCallCtr = rootView.findViewById(R.id.entry_sip_end_call_container)
        endCallImage = rootView.findViewById(R.id.entry_sip_end_call)
        endCallLabel = rootView.findViewById(R.id.entry_sip_end_call_label)
        buttonSpacer = rootView.findViewById(R.id.entry_sip_call_buttons_spacer)

        initiateCallCtr = rootView.findViewById(R.id.entry_sip_initiate_call_container)
        initiateCallImage = rootView.findViewById(R.id.entry_sip_initiate_call)
        initiateCallLabel = rootView.findViewById(R.id.entry_sip_initiate_call_label)

        volumeButton = rootView.findViewById(R.id.entry_sip_volume)
        micButton = rootView.findViewById(R.id.entry_sip_microphone)

        doorStatus = rootView.findViewById(R.id.entry_door_status)

        entryButtonList = rootView.findViewById(R.id.entry_button_list)

        demoCameraLayout = rootView.findViewById(R.id.demo_camera_layout)
        demoPlayerView = rootView.findViewById(R.id.demo_player_view)

        // The same two Animation objects serve all three switchers, so each swap fades the old
        // image out and the new one in.
        val inAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
        val outAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out)

        micButton.setInAnimation(inAnimation)
        micButton.setOutAnimation(outAnimation)
        initiateCallImage.setInAnimation(inAnimation)
        initiateCallImage.setOutAnimation(outAnimation)
        endCallImage.setInAnimation(inAnimation)
        endCallImage.setOutAnimation(outAnimation)

        // ViewSwitcher calls the factory twice to build the pair of centred, full-size ImageViews
        // it alternates between.
        micButton.setFactory {
            return@setFactory ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        initiateCallImage.setFactory {
            return@setFactory ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
        endCallImage.setFactory {
            return@setFactory ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }


        endCallCtr.setOnClickListener { hangup() }
        initiateCallCtr.setOnClickListener { pickup() }
        volumeButton.setOnClickListener { showVolumeControlScreen() }
        // The isClickable check ignores taps while updateMuteButtonClickableState has disabled the
        // microphone.
        micButton.setOnClickListener { if (it.isClickable) toggleMute() }

        return rootView
    }

    /**
     * Clears the cached ids so this new view gets its labels and images written again. With both
     * text ids at 0, the posted update hides both call buttons and the spacer until the presenter
     * shows one.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        currentViewState = null
        endCallTextId = 0
        initiateCallTextId = 0
        micDrawableId = 0
        callDrawableId = 0
        endCallDrawableId = 0

        // Make sure that the call buttons are in a valid state.
        requestUpdateCallButtonsUI()

        showLeftIcon(R.drawable.ic_action_bar_down_48, true)
        // Shows the presenter's alias together with the entry string in the toolbar centre.
        showCenterText(presenter.alias, getString(R.string.entry), false)
        // The history icon appears for admin users or in demo mode; otherwise no right icon is
        // shown.
        if (presenter.isUserAdmin() && canAccessCloud) {
            showRightIcon(R.drawable.ic_entry_history, true)
        } else if (Savant.control.isDemoMode) {
            showRightIcon(R.drawable.ic_entry_history, true)
        }

        // Demo mode swaps the camera feed for the demo layout. Any earlier controller is released
        // before a new one is made, so only one player exists per fragment.
        if (Savant.control.isDemoMode) {
            cameraFeedView.visibility = View.GONE
            demoCameraLayout.visibility = View.VISIBLE
            demoVideoPlayerController?.release()
            demoVideoPlayerController = createDemoPlayerController()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The presenter starts first, then the demo player if there is one; outside demo mode the
     * controller is null and the call is skipped.
     */
    override fun onStart() {
        super.onStart()
        presenter.onStart()
        demoVideoPlayerController?.start()
    }

    /**
     * Pauses the feed, forgets the stream state, stops the demo video and the presenter, then
     * clears keep-screen-on so the window can sleep after leaving.
     */
    override fun onStop() {
        super.onStop()
        stopCameraStream()
        currentCameraStreamState = null
        demoVideoPlayerController?.stop()
        presenter.onStop()
        allowScreenToSleep()
    }

    override fun onDestroy() {
        // The current demo player is released here, so that start and stop can pair across restarts.
        demoVideoPlayerController?.release()
        super.onDestroy()
    }

    /**
     * Matches only the record-audio request code. A grant stores the permission and places the
     * call. A denial, or an empty result such as a cancelled request, stores false and places no
     * call. Only index 0 is read because checkPermissions asks for one permission at a time.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            MY_PERMISSIONS_REQUEST_RECORD_AUDIO -> {
                if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    presenter.setRecordAudioPermissions(true)
                    presenter.makeCall()
                } else {
                    presenter.setRecordAudioPermissions(false)
                }
            }
        }
    }

    /**
     * Picks the accept label, listen_in when presenter.isRingDevice is true, or 0 to hide. It
     * shares initiateCallTextId with showPressToTalk, so the last call wins, and it posts an
     * update only when the id changes.
     */
    fun showAcceptCall(show: Boolean) {
        val textId = if (show) {
            if (presenter.isRingDevice) {
                R.string.listen_in
            } else {
                R.string.entry_accept
            }
        } else 0
        if (initiateCallTextId != textId) {
            initiateCallTextId = textId
            requestUpdateCallButtonsUI()
        }
    }

    /**
     * Shares endCallTextId with showEndCall. For example, showDeclineCall(false) sets 0 and hides
     * the end-call button unless showEndCall sets it again later.
     */
    fun showDeclineCall(show: Boolean) {
        val textId = if (show) R.string.entry_decline else 0
        if (endCallTextId != textId) {
            endCallTextId = textId
            requestUpdateCallButtonsUI()
        }
    }

    /**
     * Same slot as showAcceptCall, but it shows the talk label for devices where isRingDevice is
     * false.
     */
    fun showPressToTalk(show: Boolean) {
        val textId = if (show) {
            if (presenter.isRingDevice) {
                R.string.listen_in
            } else R.string.entry_talk
        } else 0
        if (initiateCallTextId != textId) {
            initiateCallTextId = textId
            requestUpdateCallButtonsUI()
        }
    }

    /**
     * Same slot as showDeclineCall. The label is stop_listening when isRingDevice is true,
     * otherwise hang-up.
     */
    fun showEndCall(show: Boolean) {
        val textId = if (show) {
            if (presenter.isRingDevice) {
                R.string.stop_listening
            } else R.string.entry_hangup
        } else 0
        if (endCallTextId != textId) {
            endCallTextId = textId
            requestUpdateCallButtonsUI()
        }
    }

    /**
     * Only configures the image-stream side of the feed view; streaming begins later through
     * startCameraStream. backupUrl may be null.
     */
    private fun setupCameraStream(
        cameraId: String,
        streamUrl: URL,
        backupUrl: URL?,
        username: String,
        cPassword: String,
        streamFormat: Int,
        frameRate: Float,
        isMediaPlayerLoad: Boolean
    ) {

        cameraFeedView.setIsMediaPlayer(isMediaPlayerLoad)
        cameraFeedView.setStreamingImageStreamId(cameraId)
        cameraFeedView.setStreamingImageURLs(streamUrl, backupUrl)
        cameraFeedView.setUsername(username)
        cameraFeedView.setClearTextPassword(cPassword)
        cameraFeedView.setStreamingImageFormat(streamFormat)
        cameraFeedView.setStreamingImageFrameRate(frameRate)
    }

    /**
     * Configures the media-player side of the feed view with a URI and format; it does not start
     * playback.
     */
    internal fun setupMediaPlayerCameraStream(cameraId: String,
                                              streamUri:URI, streamFormat: Int, isMediaPlayerLoad: Boolean) {

        cameraFeedView.setIsMediaPlayer(isMediaPlayerLoad)
        cameraFeedView.setMediaPlayerStreamId(cameraId)
        cameraFeedView.setMediaPlayerURI(streamUri)
        cameraFeedView.setMediaPlayerFormat(streamFormat)

    }

    /**
     * Resumes whichever side of the feed view was configured; stopCameraStream pauses it again and
     * is called from onStop.
     */
    internal fun startCameraStream(){
        cameraFeedView.resumeStreaming()
    }

    private fun stopCameraStream() {
        cameraFeedView.pauseStreaming()
    }

    /**
     * Pushes one decoded frame straight into the streaming image view.
     */
    fun setCameraBitmap(update: Bitmap) {
        cameraFeedView.setStreamingImageBitmap(update)
    }

    /**
     * Hides the loading spinner before revealing the feed, so the two are never shown together.
     */
    fun displayCameraFeed(isMediaPlayerLoad : Boolean) {
        setSpinnerVisibility(View.GONE)
        setCameraFeedVisible(isMediaPlayerLoad)
    }

    fun updateStatus(stateUpdate : String) {
        doorStatus.text = stateUpdate
    }

    /**
     * Returns early when the fragment is detached. If the permission is missing, it either shows a
     * rationale dialog whose OK button sends the request, or sends the request directly; the
     * answer arrives in onRequestPermissionsResult. If the permission is already granted, only
     * RECORD_AUDIO has an action: it is stored and the call is placed. Other granted names do
     * nothing.
     */
    fun checkPermissions(permissionName: String, permissionId: Int, messageResId : Int) {
        val context = this.context ?: return

        val permissionCheck = ContextCompat.checkSelfPermission(context, permissionName)

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(permissionName)) {
                val alertBuilder = AlertDialog.Builder(context)
                alertBuilder.setTitle(resources.getString(R.string.permissions_required))
                alertBuilder.setMessage(
                    resources.getString(messageResId)
                )
                // Without a cancel path, dismissing the rationale always goes through OK and
                // therefore always sends the permission request.
                alertBuilder.setCancelable(false)
                alertBuilder.setPositiveButton(
                    resources.getString(R.string.ok),
                    DialogInterface.OnClickListener { dialog, which -> //Prompt the user once explanation has been shown
                        requestPermissions(
                            arrayOf(permissionName),
                            permissionId
                        )
                    })

                val alert = alertBuilder.create()
                alert.show()
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                    arrayOf(permissionName),
                    permissionId
                )
            }
        } else {
            // if permission is already granted, set as true and make call
            when (permissionName) {
                android.Manifest.permission.RECORD_AUDIO -> {
                    presenter.setRecordAudioPermissions(true)
                    presenter.makeCall()
                }
            }
        }

    }

    /**
     * Entry point for placing a call; the call is made at once if audio recording is already
     * allowed, otherwise after the permission grant.
     */
    fun requestRecordAudioPermission() {
        checkPermissions(android.Manifest.permission.RECORD_AUDIO, MY_PERMISSIONS_REQUEST_RECORD_AUDIO, R.string.record_audio_access_required)
    }

    /**
     * Shows the entry device's custom door buttons, or hides the list when it has none.
     */
    fun setupEntryLoad(load: EntryLoad) {
        val buttonModel = load.buttonControlModel
        if (buttonModel != null) {
            showCustomButtonConfig(buttonModel)
            updateCustomButtonVisibility()
        } else {
            hideCustomButtonConfig()
        }
    }

    /**
     * Looks up the child fragment by its class-name tag, so repeated calls reuse one fragment
     * instead of adding duplicates. Found and newly created fragments alike get the model passed
     * to their presenter.
     */
    fun showCustomButtonConfig(customModel: CustomScreenControlModel) {
        var fragment =
            childFragmentManager.findFragmentByTag(EntryButtonConfigFragment::class.java.simpleName) as? EntryButtonConfigFragment
        if (null == fragment) {
            fragment = EntryButtonConfigFragment()
            childFragmentManager.beginTransaction()
                .add(com.selrono.controlapp.pro.R.id.entry_button_list, fragment, EntryButtonConfigFragment::class.java.simpleName)
                .commit()
        }

        (fragment.presenter as EntryButtonConfigPresenter).setCustomScreenControlModel(customModel)
    }

    /**
     * Builds the call-failed dialog with the presenter alias in its message. Positive retries
     * through attemptToMakeCall and negative does nothing. If newInstance returns null, no
     * listener is attached.
     */
    @SuppressLint("StringFormatInvalid")
    fun showCallError() {
        val dialog = EntryCallErrorMessageDialogFragment.newInstance(
            activity,
            getString(R.string.call_failed),
            getString(R.string.call_failed_message, presenter.alias),
            getString(R.string.contact_installer)
            )
        dialog?.setMessageDialogListener(object :MessageDialogFragment.MessageDialogFragmentClickListener{
            override fun positiveClick() {
                presenter.attemptToMakeCall()
            }

            override fun negativeClick() {

            }
        })
    }

    /**
     * Removes the button fragment only if one is attached under the tag, and hides the list
     * container either way.
     */
    fun hideCustomButtonConfig() {
        val fragment =
            childFragmentManager.findFragmentByTag(EntryButtonConfigFragment::class.java.simpleName)
        fragment?.also {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
        entryButtonList.visibility = View.GONE
    }

    fun updateCustomButtonVisibility() {
        // In landscape the custom buttons fade in.
        if (Control.isLandscape()) {
            // Alpha is reset to 0 before showing, so the 500 ms fade always starts from invisible,
            // even if the list was already visible.
            entryButtonList.alpha = 0f
            entryButtonList.visibility = View.VISIBLE
            entryButtonList.animate().alpha(1f).setDuration(500)
        } else {
            entryButtonList.visibility = View.VISIBLE
        }
    }

    /**
     * During a call, hardware volume keys adjust callAudioStream. Otherwise the system picks the
     * stream. Does nothing when detached.
     */
    fun handleAudioStreamActive(isCallActive: Boolean) {
        activity?.volumeControlStream = if (isCallActive) callAudioStream
                                        else AudioManager.USE_DEFAULT_STREAM_TYPE
    }

    /**
     * Prepares the layout for the stream kind before setupStreamInformation runs. RTSP gets row08
     * side margins in landscape (0 in portrait), a spinner and a size reset. MJPEG and HOST_STREAM
     * get zero margins, a spinner, and a listener that sizes and reveals the feed once it is
     * prepared. Any other state leaves the view unchanged.
     */
    fun initializeCameraView(feedState:CameraStreamState) {

        when(feedState){
            CameraStreamState.RTSP -> {

                val mediaPlayer = cameraFeedView.getMediaPlayerView()
                mediaPlayer.streamState = feedState
                val mediaPlayerLayoutParams =
                    mediaPlayer.layoutParams as ViewGroup.MarginLayoutParams
                val horizontalPadding = if (Control.isLandscape())
                    resources.getDimensionPixelSize(R.dimen.row08)
                else
                    0

                mediaPlayerLayoutParams.setMargins(horizontalPadding, 0, horizontalPadding, 0)
                mediaPlayer.layoutParams = mediaPlayerLayoutParams
                setSpinnerVisibility(View.VISIBLE)
                cameraFeedView.resetSize(true)


            }
            CameraStreamState.MJPEG, CameraStreamState.HOST_STREAM -> {

                val streamingImageView = cameraFeedView.getStreamingFeed()
                val layoutParams = streamingImageView.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.setMargins(0, 0, 0, 0)
                streamingImageView.layoutParams = layoutParams
                setSpinnerVisibility(View.VISIBLE)

                // The feed is revealed only after the first preparation, so the spinner stays up
                // until the image stream can be drawn.
                cameraFeedView.setOnStreamingImageFeedPreparedListener(object:StreamingImageView.OnFeedPreparedListener{
                    override fun onFeedPrepared() {
                        if (Control.isLandscape())
                            cameraFeedView.setFeedForLandscapeMode()
                        else
                            cameraFeedView.resetSize(false)

                            // The else branch covers only resetSize, so this runs in both
                            // orientations and hides the spinner.
                            displayCameraFeed(false)
                    }
                })
            }
            else -> {

            }
        }

    }

    /**
     * Configures the feed for the given state, always using the camera's full-screen settings, and
     * does nothing when activeCamera is null. A null cameraID becomes an empty id. RTSP is
     * asynchronous: the proxy URI is fetched first, and only a successful result configures and
     * starts the media player with highMultiCastFormat. A failed result leaves the feed as it is.
     */
    fun setupStreamInformation(activeCamera: CameraLoad?, state : CameraStreamState){
       when(state) {

            CameraStreamState.MJPEG -> {
            if (activeCamera != null) {
                val proxyUrl = presenter.getProxyURI()
                // A null proxy URI gives a null cameraURL, and the elvis below then uses
                // fullScreenUrl. A URI that URI.toURL rejects, as malformed or not absolute, falls
                // back to fullScreenUrl through the catch blocks.
                val cameraURL: URL? = try {
                    proxyUrl?.toURL()
                } catch (err: MalformedURLException) {
                    activeCamera.fullScreenUrl
                } catch (err: IllegalArgumentException) {
                    activeCamera.fullScreenUrl
                }

                // The direct full-screen URL is always passed as the backup. cameraEntity must be
                // non-null here, because its credentials are read with !!.
                setupCameraStream(
                    activeCamera.cameraID ?: "",
                    cameraURL ?: activeCamera.fullScreenUrl,
                    activeCamera.fullScreenUrl,
                    activeCamera.cameraEntity!!.username,
                    activeCamera.cameraEntity!!.cPassword, activeCamera.fullScreenFormat, activeCamera.fullScreenFrameRate,
                    false
                )
                    startCameraStream()

            }
        }
            CameraStreamState.HOST_STREAM -> {

                if(activeCamera != null) {
                    // Exceptions thrown while building the arguments or configuring the feed are
                    // caught, which leaves the feed unconfigured. Unlike MJPEG, no
                    // startCameraStream call is made here.
                    try {
                        setupCameraStream(
                            activeCamera.cameraID ?: "",
                            activeCamera.fullScreenUrl ?: URL(""),
                            activeCamera.fullScreenUrl,
                            activeCamera.cameraEntity!!.username, activeCamera.cameraEntity!!.cPassword, activeCamera.fullScreenFormat,
                            activeCamera.fullScreenFrameRate, false
                        )
                    } catch (err: MalformedURLException) {

                    } catch (err: IllegalArgumentException) {

                    }
                }
            }
            CameraStreamState.RTSP ->{
                if(activeCamera != null){
                    presenter.getProxyThirdPartyURI {
                        if (it.isSuccessful) {
                            val streamURI:URI = URI(it.viewUrl)
                            setupMediaPlayerCameraStream(activeCamera.cameraID ?: "", streamURI, activeCamera.highMultiCastFormat, true)
                            startCameraStream()
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Cancels any pending update before posting, so several show* calls in one frame produce a
     * single update. When the fragment has no view, nothing is scheduled.
     */
    private fun requestUpdateCallButtonsUI() {
        view?.removeCallbacks(updateUIRunnable)
        view?.post(updateUIRunnable)
    }

    /**
     * The delayed transition on the buttons' parent animates the visibility changes below.
     * Example: a hang-up label with initiate id 0 shows only end-call, and the spacer stays gone;
     * with both ids set, both buttons and the spacer show. Hidden buttons keep their previous
     * label text.
     */
    private fun updateCallButtonsUI() {
        val root = endCallCtr.parent as ViewGroup
        TransitionManager.beginDelayedTransition(root)
        endCallCtr.visibility = if (endCallTextId != 0) View.VISIBLE else View.GONE
        initiateCallCtr.visibility = if (initiateCallTextId != 0) View.VISIBLE else View.GONE
        buttonSpacer.visibility =
            if (endCallTextId == 0 || initiateCallTextId == 0) View.GONE else View.VISIBLE


        if (endCallTextId != 0) {
            endCallLabel.setText(endCallTextId)
        }
        if (initiateCallTextId != 0) {
            initiateCallLabel.setText(initiateCallTextId)
        }
    }

    /**
     * Acts only when presenter.is2nDevice is true; calls for other devices are ignored.
     */
    fun update2nCallButtonClickableState(isCallDisabled: Boolean) {
        if (presenter.is2nDevice) {
            updateCallButtonClickableState(isCallDisabled)
        }
    }

    /**
     * Acts only when presenter.isRingDevice is true, so the same clickable logic serves a
     * different presenter signal.
     */
    fun updateRingCallButtonClickableState(isStreamDisabled: Boolean) {
        if (presenter.isRingDevice) {
            updateCallButtonClickableState(isStreamDisabled)
        }
    }

    /**
     * A disabled button stops taking clicks at once and fades to half opacity over one second;
     * enabling reverses both.
     */
    private fun updateCallButtonClickableState(isCallDisabled: Boolean) {
        if (isCallDisabled) {
            initiateCallCtr.isClickable = false
            initiateCallCtr.animate().alpha(.5f).setDuration(1000L)
        } else {
            initiateCallCtr.isClickable = true
            initiateCallCtr.animate().alpha(1f).setDuration(1000L)
        }
    }

    /**
     * The mute button is enabled only during an active call and only when isRingDevice is false.
     */
    fun updateMuteButtonClickableState(isCallActive: Boolean) {
        if (isCallActive && !presenter.isRingDevice) {
            micButton.isClickable = true
            micButton.animate().alpha(1f).setDuration(1000L)
        } else {
            micButton.isClickable = false
            micButton.animate().alpha(.5f).setDuration(1000L)
        }
    }


    /**
     * When isRingDevice is true, the mute state goes to the feed's media player and the icon stays
     * the plain microphone. Otherwise the icon reflects the state. The switcher cross-fades only
     * when the id actually changes, so repeated updates cause no flicker.
     */
    fun updateMuteButtonResource(state: EntryCallAudioHelper.MuteState) {
        val resourceId = when {
            presenter.isRingDevice -> {
                setMediaPlayerMuteStatus(state)
                R.drawable.ic_microphone
            }
            else -> when (state) {
                EntryCallAudioHelper.MuteState.MUTED -> R.drawable.ic_muted_microphone
                EntryCallAudioHelper.MuteState.UNMUTED -> R.drawable.ic_microphone
            }
        }
        if (micDrawableId != resourceId) {
            micDrawableId = resourceId
            micButton.setImageResource(resourceId)
        }
    }

    /**
     * Third-party devices get the listen-in drawable, others the call drawable; it is applied only
     * on change, like the mute icon.
     */
    fun updateCallButtonResource(fromThirdPartyDevice : Boolean){
        val resourceId = if(fromThirdPartyDevice){
            R.drawable.listen_in_button_solo
        }else{
            R.drawable.ic_entry_initiate_call
        }
        if (callDrawableId != resourceId) {
            callDrawableId = resourceId
            initiateCallImage.setImageResource(resourceId)
        }
    }

    fun updateEndCallButtonResource(fromThirdPartyDevice : Boolean){
        val resourceId = if (fromThirdPartyDevice) {
            R.drawable.disconnect
        } else {
            R.drawable.ic_entry_end_call
        }
        if (endCallDrawableId != resourceId) {
            endCallDrawableId = resourceId
            endCallImage.setImageResource(resourceId)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so neighbouring controls do not shift
     * when it toggles.
     */
    fun showVolumeControlButton(visible: Boolean) {
        volumeButton.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setRefreshListener(listener : CameraFeedView.RefreshStreamListener){
        cameraFeedView.setRefreshStreamListener(listener)
    }

    private fun setSpinnerVisibility(visibility: Int) {
        cameraFeedView.setSpinnerVisibility(visibility)
    }

    private fun setCameraFeedVisible(isMediaPlayerLoad: Boolean) {
        cameraFeedView.setCameraFeedVisible(isMediaPlayerLoad)
    }

    private fun hangup() {
        presenter.hangup()
    }

    private fun pickup() {
        presenter.attemptToMakeCall()
    }

    /**
     * Opens a bottom sheet volume controller for callAudioStream. Its key listener sends hardware
     * volume keys to the controller while the sheet is shown.
     */
    private fun showVolumeControlScreen() {
        val sheetViewController =
            RoomsVolumeViewController(callAudioStream, presenter.service)
        val builder = BottomSheet.Builder(activity, R.style.Savant_Theme_DarkDialog)
        builder.setOnKeyListener { _, i, keyEvent ->
            handleDialogKeyEvent(sheetViewController, i, keyEvent)
        }
        builder.setSheetViewController(sheetViewController)
        builder.showDownButton(true)
        builder.show()
    }

    private fun toggleMute() {
        presenter.toggleMute()
    }

    /**
     * Returns true when the key was consumed. Key-up is ignored. ACTION_DOWN counts as one step
     * and ACTION_MULTIPLE as repeatCount steps. Example: volume-up with ACTION_MULTIPLE and
     * repeatCount 3 calls onVolumeUp three times and returns true, while a repeatCount of 0 steps
     * nothing and returns false. Mute toggles once whatever the count.
     */
    private fun handleDialogKeyEvent(
        volumeViewController: RoomsVolumeViewController?,
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        volumeViewController ?: return false
        val action = event.action
        if (action == KeyEvent.ACTION_UP) {
            return false
        }
        val isVolumeUp = keyCode == KeyEvent.KEYCODE_VOLUME_UP
        val isVolumeDown = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        val isMute = keyCode == KeyEvent.KEYCODE_MUTE
        val repeat = when (action) {
            KeyEvent.ACTION_DOWN -> {
                1
            }
            KeyEvent.ACTION_MULTIPLE -> {
                event.repeatCount
            }
            else -> {
                0
            }
        }
        if (isVolumeUp) {
            for (i in 0 until repeat) {
                volumeViewController.onVolumeUp()
            }
            return repeat > 0
        } else if (isVolumeDown) {
            for (i in 0 until repeat) {
                volumeViewController.onVolumeDown()
            }
            return repeat > 0
        } else if (isMute && repeat > 0) {
            volumeViewController.onVolumeMuteToggle()
            return true
        }
        return false
    }

    /**
     * Read when the volume sheet opens and when a call becomes active, so it should be set before
     * either happens.
     */
    fun setCallAudioStream(callAudioStream: Int) {
        this.callAudioStream = callAudioStream
    }

    fun setMediaPlayerCallback(callback:MediaPlayer.MediaPlayerCallback){
        cameraFeedView.setMediaPlayerCallback(callback)
    }

    fun closeMediaPlayer(){

        cameraFeedView.closeMediaPlayer()
    }

    /**
     * Shows the refresh overlay with its message text before switching the media player into its
     * disconnected look.
     */
    fun setMediaPlayerUIDisconnected(){
        cameraFeedView.setRefreshTextString(getString(R.string.ring_refresh_feed))
        cameraFeedView.setRefreshTextOverlaysVisibilty(View.VISIBLE)
        cameraFeedView.setMediaPlayerUIDisconnected()
    }


    private fun setMediaPlayerMuteStatus(muteState : EntryCallAudioHelper.MuteState){
        cameraFeedView.setMediaPlayerMuteStatus(muteState)
    }

    /**
     * Builds a one-clip playlist whose only filled field is the asset URL of the default demo
     * entry video, with a fresh PlayerState, playing into demoPlayerView from index 0.
     */
    private fun createDemoPlayerController():EntryVideoPlayerController{
        val url = "file:///android_asset/${SavantDemoAssets.DEFAULT.entryVideo}"

        val playerState = PlayerState()
        val videoClips = mutableListOf(VideoClip(
            "",
            "",
            "",
            0L,
            "",
            url,
            "",
            "",
            "",
            "",
            false,
            ""
            ))

         val displayInterface = EntryVideoPlayerController(this.context, playerState, demoPlayerView, videoClips, 0)
         // REPEAT_MODE_ONE makes the player loop the single clip for as long as it runs.
         displayInterface.videoPlayer.repeatMode = Player.REPEAT_MODE_ONE

        return displayInterface

    }

    /**
     * Keeps the window awake while set; allowScreenToSleep clears the flag and is called from
     * onStop. Both do nothing when detached.
     */
    fun keepScreenOn(){
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun allowScreenToSleep(){
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * A non-cancelable dialog in which either button finishes the hosting activity, so the user
     * can only leave this screen. If newInstance returns null, nothing is configured.
     */
    fun showUnlinkedDialogBox(){

        val fragment = MessageDialogFragment.newInstance(activity, context?.getString(R.string.device_not_linked), context?.getString(
            R.string.device_not_linked_message))
        fragment?.setMessageDialogListener(object : MessageDialogFragment.MessageDialogFragmentClickListener {
            override fun positiveClick() {
                fragment?.activity?.finish()
            }

            override fun negativeClick() {
                fragment?.activity?.finish()
            }
        })
        fragment?.isCancelable = false
    }

    /**
     * Request code shared by requestRecordAudioPermission and onRequestPermissionsResult; its
     * private setter leaves it read-only outside, and JvmStatic exposes the getter statically to
     * Java.
     */
    companion object {

        @JvmStatic
        var MY_PERMISSIONS_REQUEST_RECORD_AUDIO = 1001
            private set
    }
}
