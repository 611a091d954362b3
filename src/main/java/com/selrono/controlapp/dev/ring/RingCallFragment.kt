/*
 * Runs the call screen for an entry device. It renders the device's live WebRTC video and its
 * snapshots, and maps call and connection state onto talk, accept, decline and hang-up buttons. In
 * onCreate the fragment subscribes to slices of RingCallViewState held by RingCallViewModel, and
 * it forwards user taps back to that view model. Each onStart checks the microphone permission,
 * and the view model is asked to connect only once the permission is granted. onStop disconnects
 * and restores the screen-on and volume-stream settings. Dialogs are looked up by tag, and
 * getDialogListener routes their buttons by that same tag.
 */
package com.selrono.controlapp.dev.ring

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.hardware.SensorManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.core.content.ContextCompat
import com.selrono.controlapp.R
import com.selrono.controlapp.application.Control
import com.selrono.controlapp.dev.cameras.webrtc.EglBaseFactory
import com.selrono.controlapp.framework.BaseFragment
import com.selrono.controlapp.framework.dialog.BaseDialogFragment
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogArgs
import com.selrono.controlapp.framework.dialog.SimpleMessageDialogFragment
import com.selrono.controlapp.nowplaying.volume.RoomsVolumeViewController
import com.selrono.controlapp.services.entry.EntryActivity
import com.selrono.controlapp.services.entry.EntryButtonConfigFragment
import com.selrono.controlapp.services.entry.EntryVideoHistoryFragment
import com.selrono.core.data.SavantEntities
import com.selrono.elements.presenters.PushRequest
import com.selrono.uielements.SavantToolbar
import com.selrono.uielements.dialog.BottomSheet
import com.squareup.picasso.Picasso
import com.evrino.mvi.MviArgs
import com.evrino.mvi.extensions.args
import com.evrino.mvi.extensions.viewModel
import kotlinx.android.synthetic.main.fragment_ring_call.*
import org.webrtc.RendererCommon
import savant.savantmvp.model.customscreens.CustomScreenControlModel

class RingCallFragment : BaseFragment() {

    /**
     * Holds the call, client, mute, light, entity and snapshot state that this fragment renders;
     * the fragment also reads and writes its shouldAutoClose and buttonControlModel fields
     * directly.
     */
    private val viewModel: RingCallViewModel by viewModel()
    /**
     * Launch arguments: the service whose alias or component labels the screen, and isCameraFeed,
     * which picks the toolbar titles and turns on rotation on phones.
     */
    private val ringArgs by args<RingCallArgs>()
    /**
     * Built on first use, which is the enable call in onViewCreated; enable and disable both sit
     * behind the same phone-and-camera-feed check, so on tablets the listener is never created.
     */
    private val rotationHelper by lazy(LazyThreadSafetyMode.NONE) {
        // Turns the live view and the snapshot with the phone, so the picture stays upright
        // while the screen itself stays in portrait. Turned sideways, the picture is scaled to
        // fit the view's other side.
        object : OrientationEventListener(requireContext(), SensorManager.SENSOR_DELAY_NORMAL) {
            /**
             * Last angle applied to the views, in degrees; it starts at 0 to match their unrotated
             * layout.
             */
            private var targetRotation = 0f

            override fun onOrientationChanged(orientation: Int) {
                // -1 (lying flat) and the ranges' edges keep the current rotation.
                val newTargetRotation = when (orientation) {
                    in 0..30, in 330..359 -> 0f
                    in 60..120 -> -90f
                    in 240..300 -> 90f
                    else -> targetRotation
                }
                // Readings repeat within a band, so a new animation starts only when the band
                // changes: 95 and then 100 both map to -90, and the second reading is dropped
                // here.
                if (newTargetRotation == targetRotation) return
                targetRotation = newTargetRotation

                // For a quarter turn each view shrinks by its short side over its long side so the
                // turned content fits: a 1080 by 600 view gets 600 / 1080 ≈ 0.56. A view not yet
                // laid out keeps scale 1, which avoids dividing by zero.
                listOf<View>(cameraStreamView, snapshotImageView).forEach { view ->
                    val scale = if (newTargetRotation == 0f || view.width == 0 || view.height == 0) 1f
                        else minOf(view.width, view.height).toFloat() / maxOf(view.width, view.height)
                    view.animate()
                        .rotation(newTargetRotation)
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(ROTATION_ANIMATION_DURATION)
                        .start()
                }
            }

            /**
             * Stops any rotation still running on both views when the view is torn down.
             */
            fun cancelAnimations() {
                cameraStreamView.animate().cancel()
                snapshotImageView.animate().cancel()
            }
        }
    }

    /**
     * One full spin per second, repeated until updateClientState calls clearAnimation; the pivot
     * at the icon's centre makes it turn in place.
     */
    private val refreshAnimation by lazy(LazyThreadSafetyMode.NONE) {
        RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            duration = 1000
            repeatCount = Animation.INFINITE
            interpolator = LinearInterpolator()
        }
    }

    /**
     * Shown for a DeviceNotLinked or InvalidComponent disconnect; its OK button finishes the
     * activity through getDialogListener.
     */
    private fun showDeviceNotLinkedDialog() {

        val args = SimpleMessageDialogArgs(
            getString(R.string.ring_device_not_linked_title),
            getString(R.string.ring_device_not_linked_message),
            positiveButtonText = getString(R.string.ok))

        showDialogFragmentIfNeeded(args, DEVICE_NOT_LINKED_DIALOG_TAG)
    }

    /**
     * Shown for a DeviceOffline disconnect; OK finishes the activity, as it does for the
     * not-linked dialog.
     */
    private fun showDeviceOfflineDialog() {

        val args = SimpleMessageDialogArgs(
            getString(R.string.ring_device_offline_title),
            getString(R.string.ring_device_offline_message),
            positiveButtonText = getString(R.string.ok))

        showDialogFragmentIfNeeded(args, DEVICE_OFFLINE_DIALOG_TAG)
    }

    /**
     * Only this dialog has a cancel button. OK asks for the microphone permission again, and
     * cancel falls back to the listener's default handling.
     */
    private fun showPermissionRationaleDialog() {

        val dialogArgs = SimpleMessageDialogArgs(
            getString(R.string.permissions_required),
            getString(R.string.record_audio_access_required),
            positiveButtonText = getString(R.string.ok),
            negativeButtonText = getString(R.string.cancel))

        showDialogFragmentIfNeeded(dialogArgs, PERMISSION_RATIONALE_DIALOG_TAG)
    }

    // Reuses a dialog already shown under the tag, otherwise creates and shows a new one
    private fun showDialogFragmentIfNeeded(args: SimpleMessageDialogArgs, tag: String): SimpleMessageDialogFragment {

        // Client state can be emitted again while a dialog is still up; the tag lookup keeps one
        // dialog per tag instead of stacking copies.
        val existing = childFragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            return existing as SimpleMessageDialogFragment
        }

        val dialog = Class.forName(SimpleMessageDialogFragment::class.java.name).newInstance()
                as SimpleMessageDialogFragment
        // The args go into the fragment's arguments bundle, so they survive the dialog being
        // recreated.
        dialog.arguments = Bundle().apply { putParcelable("mvi:arg", args) }
        // showNow commits at once, so the very next call finds this dialog by its tag rather than
        // waiting on a pending transaction.
        dialog.showNow(childFragmentManager, tag)
        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Receive changes to call state
        selectSubscribe(viewModel, RingCallViewState::callState, RingCallViewState::clientState) { call, client ->
            updateButtons(call, client)
            // The microphone is usable only while connected, so it is reset on every change of
            // call state.
            setupMicrophoneButton(call)
        }

        selectSubscribe(viewModel, RingCallViewState::callState, RingCallViewState::motionDetected) { call, motion ->
            updateStatus(call, motion)
        }

        selectSubscribe(viewModel, RingCallViewState::clientState) { client ->
            updateClientState(client)
        }

        // Child 1 of the switcher shows the muted icon and child 0 the unmuted one.
        selectSubscribe(viewModel, RingCallViewState::isMuted) { muted ->
            microphoneButton.displayedChild = if (muted) 1 else 0
        }

        selectSubscribe(viewModel, RingCallViewState::hasLights) { hasLight ->
            ringLightButtonContainer.visibility = if (hasLight) View.VISIBLE else View.GONE
        }

        // While a call is connected the volume keys adjust the voice-call stream. The screen stays
        // on while ringing or connected, and any other state restores both settings.
        selectSubscribe(viewModel, RingCallViewState::callState) { call ->

            updateVolumeStream(call is RingCallState.Connected)

            val updateScreen = call is RingCallState.Connected || call is RingCallState.Ringing
            updateScreen(updateScreen)
        }

        // One-shot messages, unlike state: AutoClose ends the screen, and NoCloudCredentials shows
        // a dialog that cannot be dismissed.
        subscribeMessages(viewModel) {
            when (it) {
                is RingCallViewModel.Message.AutoClose -> {
                    requireActivity().finish()
                }

                is RingCallViewModel.Message.NoCloudCredentials -> {

                    val args = SimpleMessageDialogArgs(
                        title = getString(R.string.unable_to_access_ring_device),
                        message = getString(R.string.cannot_access_ring_message),
                        positiveButtonText = getString(R.string.return_to_home))

                    // Not cancelable, so back and outside taps leave it open; the only way out is
                    // its positive button, which finishes the activity.
                    showDialogFragmentIfNeeded(args, NO_CLOUD_CREDENTIAL_TAG).isCancelable = false
                }
            }
        }

        // The custom buttons need the entry entity, which arrives asynchronously;
        // setupCustomButtons reuses one cached control model across emissions.
        asyncSubscribe(viewModel, RingCallViewState::entity) { setupCustomButtons(it) }

        // Asynchronously load new snapshot, if needed
        asyncSubscribe(viewModel, RingCallViewState::snapshot) { file ->

            if (file.exists()) {

                // Replace current snapshot view if new File is different
                if (snapshotImageView.tag != file.lastModified()) {
                    Picasso.get().load(file).into(snapshotImageView)
                    // A loaded snapshot shows the toolbar's history icon.
                    showVideoHistoryButton(true)
                    // The tag stores the file's modification time. A file rewritten at the same
                    // path reloads, while the same snapshot emitted again does not. The tag starts
                    // as null, so the first snapshot always loads.
                    snapshotImageView.tag = file.lastModified()
                }
            }
        }
    }

    /**
     * Example: Ringing with a Ready client gives a clickable Accept button and a visible Decline
     * button. Idle while the client is still connecting shows a Talk button faded to half opacity
     * that cannot be clicked, and no negative button.
     */
    private fun updateButtons(call: RingCallState, client: RingClientState) {

        val isConnected = client is RingClientState.Ready
        // InUse means the device is busy, so the positive action stays disabled even when the
        // client is ready.
        val isEnabled = isConnected && call !is RingCallState.InUse
        val alpha = if (isEnabled) 1.0f else 0.5f

        positiveButton.isClickable = isEnabled

        positiveButton.animate().alpha(alpha).apply {
            duration = 500
        }

        // Null keeps the current text: for Connected the button is hidden anyway, and for InUse
        // the previous label stays, greyed out.
        val positiveStringId = when (call) {
            RingCallState.Idle -> R.string.entry_talk
            RingCallState.Ringing -> R.string.accept
            RingCallState.Connected -> null
            is RingCallState.InUse -> null
        }?.let { getString(it) }

        val negativeStringId = when (call) {
            RingCallState.Idle -> null
            RingCallState.Ringing -> R.string.decline
            RingCallState.Connected -> R.string.entry_hangup
            is RingCallState.InUse -> null
        }?.let { getString(it) }

        // Connected leaves only the hang-up button; the positive button is visible in every other
        // state.
        positiveButton.visibility =
            if (call is RingCallState.Connected) View.GONE else View.VISIBLE

        negativeButton.visibility =
            if (call is RingCallState.Ringing || call is RingCallState.Connected) View.VISIBLE else View.GONE

        // Text is written only to visible buttons, and a null label keeps the text already there.
        if (positiveButton.visibility == View.VISIBLE) {
            positiveButton.text = positiveStringId ?: positiveButton.text
        }
        if (negativeButton.visibility == View.VISIBLE) {
            negativeButton.text = negativeStringId ?: negativeButton.text
        }
    }

    private fun showVideoHistoryButton(isVisible: Boolean) {

        val visibility = when (isVisible) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        // This sets only visibility; whether the icon exists at all is decided once in
        // setupToolbar.
        toolbar.rightIcon.visibility = visibility
    }

    /**
     * Runs on every client-state change. It first attaches or detaches video through
     * updateStreamView, then sets the refresh button's visibility and spin.
     */
    private fun updateClientState(clientState: RingClientState) {

        updateStreamView(clientState)

        refreshButton.visibility = when (clientState) {

            is RingClientState.Connecting,
            is RingClientState.Disconnected -> View.VISIBLE

            else -> View.GONE
        }

        // Every state other than Connecting stops the spin.
        when (clientState) {

            RingClientState.Connecting -> {
                refreshButton.startAnimation(refreshAnimation)
            }

            is RingClientState.Disconnected -> {

                refreshButton.clearAnimation()

                // Only these reasons open a dialog; any other disconnect just leaves the refresh
                // button showing for a retry.
                when (clientState.reason) {

                    DisconnectReason.DeviceNotLinked,
                    DisconnectReason.InvalidComponent -> {
                        showDeviceNotLinkedDialog()
                    }

                    DisconnectReason.DeviceOffline -> {
                        showDeviceOfflineDialog()
                    }

                    else -> Unit
                }
            }

            else -> {
                refreshButton.clearAnimation()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ring_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        setupToolbar()

        // Rotation follows the phone only for camera feeds on phones; onDestroyView disables it
        // behind the same check.
        if ((!Control.isTablet()) && ringArgs.isCameraFeed) {

            rotationHelper.enable()
        }

        microphoneButton.setOnClickListener {
            viewModel.toggleMute()
        }

        // Frame events are not used
        cameraStreamView.init(EglBaseFactory.getEglBase().eglBaseContext, object : RendererCommon.RendererEvents {
            override fun onFirstFrameRendered() {}

            override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {}
        })
        // Aspect-fit keeps the whole frame visible, letterboxing it instead of cropping.
        cameraStreamView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        // Tapping the video reconnects through the same permission check that onStart uses.
        cameraStreamView.setOnClickListener {
            restartConnection()
        }

        volumeButton.setOnClickListener {

            showVolumeControl()
        }

        refreshButton.setOnClickListener {

            restartConnection()
        }
        negativeButton.setOnClickListener {

            // The negative button covers both decline and hang-up. Afterwards the screen closes
            // only while shouldAutoClose is still set; talking, accepting or opening video history
            // clears it.
            viewModel.endCall()

            if (viewModel.shouldAutoClose) {
                requireActivity().finish()
            }
        }
        positiveButton.setOnClickListener {

            // Cleared before starting, so the screen stays open after this call ends.
            viewModel.shouldAutoClose = false
            viewModel.startCall()
        }

        lightOnButton.setOnClickListener { viewModel.turnLightOn() }
        lightOffButton.setOnClickListener { viewModel.turnLightOff() }
    }

    override fun onStart() {
        super.onStart()
        // The permission is checked on every start, so a grant made in system settings while the
        // screen was stopped takes effect on return.
        checkAudioPermission()
    }

    override fun onStop() {
        super.onStop()

        // Leaving the screen drops the connection and undoes the voice-stream and keep-screen-on
        // settings; onStart connects again.
        viewModel.stopConnection()

        updateVolumeStream(false)
        updateScreen(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The renderer's track and EGL resources go with the view; onViewCreated initialises them
        // again.
        cameraStreamView.removeTrack()
        cameraStreamView.release()

        if ((!Control.isTablet()) && ringArgs.isCameraFeed) {

            rotationHelper.disable()
            rotationHelper.cancelAnimations()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {

            REQUEST_AUDIO_ACCESS -> {

                // An empty grant array, as when the request is interrupted, gives null here and is
                // handled as a denial.
                when (grantResults.getOrNull(0)) {
                    PackageManager.PERMISSION_GRANTED -> viewModel.startConnection()
                    else -> {
                        // After a denial the rationale appears only when the system advises one.
                        // Otherwise nothing happens and the screen stays unconnected.
                        if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                            showPermissionRationaleDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * Dialog buttons are routed by the tag given in showDialogFragmentIfNeeded; an unknown tag
     * returns null.
     */
    override fun getDialogListener(dialog: BaseDialogFragment<*>): Any? {
        return when (dialog.tag) {
            PERMISSION_RATIONALE_DIALOG_TAG -> {

                object : SimpleMessageDialogFragment.Listener {

                    override fun dialogNegativeClicked(args: MviArgs?) {
                        super.dialogNegativeClicked(args)
                    }

                    override fun dialogPositiveClicked(extras: MviArgs?) {
                        requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO_ACCESS)
                    }
                }
            }
            // All three error dialogs leave the screen when OK is pressed.
            NO_CLOUD_CREDENTIAL_TAG, DEVICE_OFFLINE_DIALOG_TAG, DEVICE_NOT_LINKED_DIALOG_TAG -> {

                object : SimpleMessageDialogFragment.Listener {

                    override fun dialogNegativeClicked(args: MviArgs?) {
                        super.dialogNegativeClicked(args)
                    }

                    override fun dialogPositiveClicked(extras: MviArgs?) {
                        requireActivity().finish()
                    }
                }
            }
            else -> null
        }
    }

    /**
     * USE_DEFAULT_STREAM_TYPE hands volume-key routing back to the system once no call is active.
     */
    private fun updateVolumeStream(isConnected: Boolean) {

        val action = when (isConnected) {
            true -> AudioManager.STREAM_VOICE_CALL
            false -> AudioManager.USE_DEFAULT_STREAM_TYPE
        }

        requireActivity().volumeControlStream = action
    }

    private fun updateScreen(keepOn: Boolean) {

        // The window can be null, and the keep-screen-on flag is then left untouched.
        requireActivity().window?.let {

            if (keepOn) {
                it.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                it.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
    }

    private fun updateStatus(call: RingCallState, motionDetected: Boolean) {

        // The alias is used when it is non-null, otherwise the component names the device in the
        // status text.
        val label = ringArgs.service.alias ?: ringArgs.service.component
        val status = when (call) {

            is RingCallState.Ringing -> getString(R.string.incoming_call_from, label)
            RingCallState.Connected -> getString(R.string.call_in_progress)
            is RingCallState.InUse -> getString(R.string.device_in_use, label)
            else -> when (motionDetected) {
                // When Idle, text shows only while motion is detected; otherwise the status is
                // null.
                true -> getString(R.string.detected_at, getString(R.string.motion), label)
                else -> null
            }
        }

        // A null status blanks the label instead of leaving stale text.
        statusTextView.text = status ?: ""
    }

    private fun updateStreamView(clientState: RingClientState) {

        when (clientState) {

            is RingClientState.Ready -> {

                // Only the first video track is rendered; a Ready state with no tracks leaves the
                // view as it is.
                val track = clientState.videoTracks.firstOrNull()

                track?.let { videoTrack ->

                    if (cameraStreamView.setTrack(videoTrack)) {

                        // The track is enabled, and the history icon shown, only when setTrack
                        // reports that it attached the track.
                        cameraStreamView.enableTrack()
                        showVideoHistoryButton(true)
                    }
                }
            }

            else -> {

                // Any state other than Ready detaches the video and hides the history icon.
                cameraStreamView.removeTrack()
                showVideoHistoryButton(false)
            }
        }
    }

    /**
     * Nothing happens until both the entity's button screen and the child fragment's presenter
     * exist. The control model is then built at most once and cached on the view model, so later
     * entities and a recreated fragment reuse it.
     */
    private fun setupCustomButtons(entry: SavantEntities.EntryEntity) {

        val store = entry.buttonConfigurationScreen

        val presenter = (childFragmentManager.findFragmentById(R.id.customButtonsFragment)
                as? EntryButtonConfigFragment)?.presenter

        if (store != null && presenter != null) {

            val controlModel = viewModel.buttonControlModel
                ?: CustomScreenControlModel(presenter.models.homeModel, store)

            presenter.setCustomScreenControlModel(controlModel)
            viewModel.buttonControlModel = controlModel
        }
    }

    private fun setupMicrophoneButton(call: RingCallState) {

        // Only a connected call can be muted; otherwise the unmuted icon fades to half opacity.
        val isEnabled = call is RingCallState.Connected

        microphoneButton.isEnabled = isEnabled

        val alpha = if (isEnabled) 1.0f else 0.5f

        unMutedMicrophoneButton.animate().alpha(alpha).apply {
            duration = 500
        }
    }

    private fun showVolumeControl() {

        // A volume sheet for this service; its key listener forwards the hardware volume keys to
        // the controller while the sheet has focus.
        val controller = RoomsVolumeViewController(0, ringArgs.service)

        val builder = BottomSheet.Builder(activity, R.style.Savant_Theme_DarkDialog)

        builder.setOnKeyListener { _, keyCode, event ->

            when (event.action) {
                KeyEvent.ACTION_UP -> false // Return false for events to be handled by framework
                else -> {

                    val volumeUp = keyCode == KeyEvent.KEYCODE_VOLUME_UP
                    val volumeDown = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    val mute = keyCode == KeyEvent.KEYCODE_MUTE

                    // ACTION_DOWN counts as one step. ACTION_MULTIPLE carries its count in
                    // repeatCount, so a repeatCount of 3 gives three volume steps.
                    val events = when (event.action) {
                        KeyEvent.ACTION_DOWN -> 1
                        KeyEvent.ACTION_MULTIPLE -> event.repeatCount
                        else -> 0
                    }

                    when {

                        volumeUp -> {
                            repeat(events) { controller.onVolumeUp() }
                            events > 0 // Propagate if repeat count is zero
                        }

                        volumeDown -> {
                            repeat(events) { controller.onVolumeDown() }
                            events > 0 // Propagate if repeat count is zero
                        }

                        // Mute toggles once however many events arrived, and only if at least one
                        // did.
                        mute && events > 0 -> {
                            controller.onVolumeMuteToggle()
                            true
                        }

                        else -> false
                    }
                }
            }
        }

        builder.setSheetViewController(controller)
        builder.showDownButton(true)
        builder.show()
    }

    /**
     * One of three outcomes: connect if granted, explain first if the system advises it, or else
     * ask directly. The answer to a request arrives in onRequestPermissionsResult.
     */
    private fun checkAudioPermission() {

        when {

            Manifest.permission.RECORD_AUDIO.isGranted() -> viewModel.startConnection()

            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO) -> {
                showPermissionRationaleDialog()
            }

            else -> {

                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_AUDIO_ACCESS)
            }
        }
    }

    // Easy restart from viewer tap or refresh button
    private fun restartConnection() {

        checkAudioPermission()
    }

    /**
     * Extension on a permission name, so the check reads as a predicate.
     */
    private fun String.isGranted(): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), this) == PackageManager.PERMISSION_GRANTED
    }

    private fun setupToolbar() {

        // A null or blank alias falls through to the component for camera feeds, or to the generic
        // entry string otherwise.
        val title = ringArgs.service.alias.takeIf { !it.isNullOrBlank() }

        val desiredTitle = title
                ?: if (ringArgs.isCameraFeed) ringArgs.service.component else resources.getString(R.string.entry)


        toolbar.withTitle(desiredTitle)
        toolbar.withSurTitle(if (ringArgs.isCameraFeed) R.string.cameras else R.string.entry)
        toolbar.withLeftIcon(R.drawable.ic_action_bar_down_48, true)

        when {

            // The history icon is added only for admins with cloud access, and it starts hidden
            // until video or a snapshot arrives.
            viewModel.isAdminUser() && viewModel.canAccessCloud -> {

                toolbar.withRightIcon(R.drawable.ic_entry_history, true)
            }
        }

        showVideoHistoryButton(false)

        toolbar.setListener(object : SavantToolbar.OnToolbarItemClickedListener {

            override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType?) {
                when (buttonType) {
                    SavantToolbar.ButtonType.LEFT -> requireActivity().finish()
                    SavantToolbar.ButtonType.RIGHT -> {

                        // Opening history must not close the screen when the call later ends.
                        viewModel.shouldAutoClose = false

                        val entryActivity = activity as EntryActivity
                        val builder = PushRequest.create()
                        builder.setFragment(EntryVideoHistoryFragment.newInstance(false))
                        builder.animateTransition(true, true)
                        builder.addToBackStack()
                        // The push is added to the host activity's back stack, so going back
                        // returns to this call screen.
                        entryActivity.pushFragment(builder.build())
                    }
                    else -> Unit
                }
            }
        })
    }

    companion object {
        const private val DEVICE_NOT_LINKED_DIALOG_TAG = "device_not_linked_dialog"
        const private val DEVICE_OFFLINE_DIALOG_TAG = "device_offline_dialog"
        const private val NO_CLOUD_CREDENTIAL_TAG = "no_cloud_credentials_dialog"
        const private val PERMISSION_RATIONALE_DIALOG_TAG = "permission_rationale_dialog"
        const private val REQUEST_AUDIO_ACCESS = 0xAAAA
        private const val ROTATION_ANIMATION_DURATION = 300L
    }
}
