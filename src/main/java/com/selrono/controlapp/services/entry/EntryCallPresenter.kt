/*
 * Drives a door entry call screen by loading the entry group model and then taking one of two call
 * paths: a bound EntryCallService connection for 2n devices, or a RingCall handle for Ring partner
 * devices. Call state, mute state and a status subject are combined into EntryCallViewState
 * values, which updateViewState compares with the view's last state to set buttons, status text
 * and the screen-on flag. Entry updates for ringing, motion, noise, tampering, call config, the
 * on-call device and device linking feed that status subject and the call side. A camera stream
 * subject chooses the RTSP media player for Ring and a host stream otherwise, and media player
 * notify codes return through a second subject to update the player state. onCreate must load the
 * model before observers register; onStop unregisters them, onStart registers them again once
 * loaded, and onDestroy stops the model and unbinds the service.
 */
package com.selrono.controlapp.services.entry

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager

import androidx.core.app.NotificationManagerCompat

import com.selrono.Savant
import com.selrono.controlapp.R
import com.selrono.controlapp.entry.EntryCall
import com.selrono.controlapp.entry.EntryCallAudioHelper
import com.selrono.controlapp.entry.EntryCallService
import com.selrono.controlapp.entry.EntryCallServiceConnection
import com.selrono.controlapp.entry.RingCall
import com.selrono.controlapp.utilities.TriggerUtils
import com.selrono.controlapp.view.CameraFeedView
import com.selrono.controlapp.view.CameraStreamState
import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.cloud.resource.home.HomeRequest
import com.selrono.elements.presenters.PushRequest
import com.selrono.uielements.SavantToolbar

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL
import java.io.UnsupportedEncodingException
import java.nio.ByteBuffer

import kotlin.LazyThreadSafetyMode

import nucleus5.presenter.Factory

import savant.savantmvp.model.environmental.camera.CameraLoad
import savant.savantmvp.model.environmental.entry.EntryCallConfig
import savant.savantmvp.model.environmental.entry.EntryGroupModel
import savant.savantmvp.model.environmental.entry.EntryLoad
import savant.savantmvp.model.environmental.entry.EntryStateUpdate

import org.json.JSONObject
import veg.mediaplayer.sdk.MediaPlayer

/**
 * Presenter for EntryCallFragment; view work goes through executeOnView or the view argument
 * handed to each restartable's BiConsumer.
 */
class EntryCallPresenter : EntryFragmentPresenter<EntryCallFragment>() {

    private val TAG: String = EntryCallPresenter::javaClass.get(this).simpleName

    /**
     * Assigned only in setup2n, so only 2n paths may read it; onDestroy checks isInitialized
     * before unbinding.
     */
    private lateinit var serviceConnection: EntryCallServiceConnection

    /**
     * Null until loadModel's Single succeeds in onCreate; entryLoad, cameraLoad and the lazy
     * device flags all read through it.
     */
    private var entryGroupModel: EntryGroupModel? = null
    /**
     * Set by serviceModelLoaded or ringServiceModelLoaded; until then onStart registers nothing,
     * because the load path registers the observers itself.
     */
    private var serviceModelHasLoaded = false
    /**
     * True when the screen was opened with auto_launch; while true, the end of ringing finishes
     * the activity. attemptToMakeCall and pushHistoryFragment clear it.
     */
    private var shouldAutoClose = false
    /**
     * Copied from shouldAutoClose on a fresh create, and hangup finishes the activity while it is
     * set. Only pushHistoryFragment clears it, so placing a call keeps close-on-hangup.
     */
    private var shouldCloseOnHangup = false

    /**
     * Lazy with no locking, so it must be read on one thread, and it caches what the first read
     * sees; that first read has to come after entryGroupModel is set, or a missing partner fixes
     * it at false.
     */
    val isRingDevice: Boolean by lazy(LazyThreadSafetyMode.NONE) { entryLoad?.getEntity()?.partner == PARTNER_TYPE_RING }
    /**
     * The exact complement of isRingDevice, so any partner other than ring, including a missing
     * one, counts as 2n.
     */
    val is2nDevice: Boolean by lazy(LazyThreadSafetyMode.NONE) { !isRingDevice }

    /**
     * Created for every device but used only on the Ring branches.
     */
    private val entryRingCall: RingCall = RingCall()

    /**
     * Home id and camera id joined by a dot, with "local" when there is no current home; e.g. home
     * "h1" and camera "c2" give "h1.c2". Passed to the service connection.
     */
    private val deviceId by lazy(LazyThreadSafetyMode.NONE) {
        (Savant.control.currentHome?.homeID ?: "local") + "." + cameraId
    }

    /**
     * Restartable ids, where -1 means not registered. Each start method registers only at -1 and
     * each stop resets to -1, so start and stop can repeat across onStart and onStop.
     */
    private var callStateUpdatesId: Int = -1
    private var ringCallStateUpdatesId: Int = -1
    private var cameraFeedStateUpdatesId: Int = -1
    private var mediaPlayerCodeUpdatesId: Int = -1

    private var isRemoteStream = Savant.control.isRemote()

    /**
     * Starts at EMPTY so the combined view streams never wait on a status; setStatusState decides
     * which later values get through.
     */
    private val statusState = BehaviorSubject.createDefault(EntryCallStatusState.EMPTY)
    /**
     * Has no initial value; setupView pushes RTSP for Ring or HOST_STREAM otherwise, and the
     * refresh listener pushes RTSP again.
     */
    private val cameraStreamStatusState: BehaviorSubject<CameraStreamState> = BehaviorSubject.create()
    /**
     * Busy while the media player is closing or after failures, ReadyForUse otherwise; close paths
     * check it so the player is not closed twice.
     */
    private var playerState: PlayerStates = PlayerStates.ReadyForUse
    private var cameraStreamStarted = false
    /**
     * Carries notify codes from the media player's Status callback to the restartable that handles
     * them; as a PublishSubject it drops codes that arrive while nothing is subscribed.
     */
    private val mediaPlayerStreamCodesObs: PublishSubject<MediaPlayerStreamCodes> = PublishSubject.create()
    /**
     * -1 while the remote camera feed restartable is not registered.
     */
    private var streamRestartableId: Int = -1
    /**
     * Set by the fragment through setRecordAudioPermissions; makeCall does nothing while it is
     * false.
     */
    private var hasAudioPermissions = false

    /**
     * Events that are still active. getEventString lists all of them, so two events show together,
     * in hash set order rather than the order they arrived.
     */
    private val currentEvents = hashSetOf<EntryCallStatusState>()

    /**
     * Only the first load of the group is used, and serviceModelLoaded finishes the activity
     * unless the group holds exactly one.
     */
    private val entryLoad: EntryLoad?
        get() = entryGroupModel?.entryLoads?.firstOrNull()

    /**
     * Null when there is no entry load or the load has no camera.
     */
    internal val cameraLoad: CameraLoad?
        get() = entryLoad?.cameraLoad


    private enum class PlayerStates {
        Busy, ReadyForUse
    }
    /**
     * On a failed load the activity finishes. The auto_launch flag is read only when not
     * restoring, and a missing key counts as false.
     */
    override fun onCreate(savedState: Bundle?, isRestoring: Boolean) {
        super.onCreate(savedState, isRestoring)
        // setupView runs before the branch and reads isRingDevice, which is safe because the model
        // has just been assigned.
        var observable = loadModel().subscribe({ it ->
            entryGroupModel = it
            setupView()
            if(isRingDevice){
                this.setupRing()
            }
            else{
                this.setup2n()
            }
        }, { throwable ->
            Log.d(TAG, "Could not load entry group model.", throwable)
            executeOnView { it.activity?.finish() }
        })

        this.add(observable)

        if (!isRestoring) {
            shouldAutoClose = arguments.getBoolean("auto_launch", false)
            shouldCloseOnHangup = shouldAutoClose
        }
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. Only the completion of serviceLoaded
     * matters, since its element is ignored; a failure is only logged, which leaves the screen
     * without call observers.
     */
    private fun setup2n(){
        serviceConnection = EntryCallServiceConnection(deviceId).also {
            context.bindService(Intent(context, EntryCallService::class.java), it, Context.BIND_AUTO_CREATE)
        }

        serviceConnection
                .serviceLoaded()
                .ignoreElement()
                .subscribe({
                    serviceModelLoaded()
                }, { throwable ->
                    Log.d(TAG, "Could not establish service connection.", throwable)
                })
                .also { this.add(it) }
    }

    /**
     * Ring needs no service binding, so its model setup runs at once.
     */
    private fun setupRing(){
        ringServiceModelLoaded()
    }

    /**
     * Re-registers what onStop removed, but only after the model has loaded. Media player codes
     * are observed only for Ring, and setupView registers the camera feed again and pushes the
     * stream kind.
     */
    fun onStart() {
        if (serviceModelHasLoaded){

            if(isRingDevice){
                startObservingRingCallStates()
                startObservingMediaPlayerCodeStates()
            }
            else{
                startObservingCallStates()
            }

            setupView()
        }
    }

    fun onStop() {
        // Nothing is registered before the model is set, and isRingDevice must not be read yet.
        if (entryGroupModel == null) return

        // For Ring, the ring call is also told that the stream stopped.
        if(isRingDevice){
            stopObservingRingCallStates()
            stopObservingMediaPlayerCodeStates()
            entryRingCall.streamStopped()
        }else{
            stopObservingCallStates()
        }

        // Both device kinds drop the camera feed here; setupView in onStart brings it back.
        stopObservingCameraFeedStates()
        stopRemoteCameraFeed()
    }

    /**
     * isInitialized is checked first, so the lazy device flags are not read when setup2n never
     * ran.
     */
    override fun onDestroy() {
        super.onDestroy()

        entryGroupModel?.stop()
        if (this::serviceConnection.isInitialized && is2nDevice) {
            context.unbindService(serviceConnection)
            serviceConnection.dispose()
        }
    }

    /**
     * The left button closes the screen and the right one opens the history.
     */
    override fun onToolbarItemClicked(view: View, buttonType: SavantToolbar.ButtonType) {
        super.onToolbarItemClicked(view, buttonType)

        when (buttonType) {
            SavantToolbar.ButtonType.LEFT -> executeOnView { it.activity?.finish() }
            SavantToolbar.ButtonType.RIGHT -> pushHistoryFragment()
            else -> Unit
        }
    }

    fun isUserAdmin(): Boolean {
        return Savant.control.isUserAdmin
    }

    /**
     * Ends the call on whichever side owns it and clears the incoming call notification. The
     * screen closes only for an auto launched screen whose history was not opened.
     */
    fun hangup() {
        if(is2nDevice)
            serviceConnection.endCall()
        else
            entryRingCall.endRingCall()
        removeIncomingCallNotification()

        if (shouldCloseOnHangup) {
            executeOnView { it.activity?.finish() }
        }
    }

    fun setRecordAudioPermissions(hasPermission: Boolean) {
        hasAudioPermissions = hasPermission
    }

    /**
     * For 2n, no call starts here: the fragment is asked for record audio permission. Ring calls
     * at once without that request. In both cases the screen no longer closes when ringing ends.
     */
    fun attemptToMakeCall() {
        shouldAutoClose = false

        if(is2nDevice)
            executeOnView { it.requestRecordAudioPermission() }
        else
            entryRingCall.makeRingCall()
    }

    /**
     * Does nothing without audio permission. If the connection can't make a call, the view shows
     * an error; otherwise the load is put into answering state before the call starts, and the
     * notification is cleared afterwards.
     */
    fun makeCall() {
        if (hasAudioPermissions) {
            if (serviceConnection.canMakeCall()) {
                entryLoad?.setAnsweringState()

                serviceConnection.makeCall()
                removeIncomingCallNotification()
            } else {
                executeOnView { it.showCallError() }
            }
        }
    }

    /**
     * Only the 2n connection is muted here; Ring ignores the toggle.
     */
    fun toggleMute(){
        if(is2nDevice)
            serviceConnection.toggleMute()
    }

    /**
     * Dashes in the camera id become dots before the cloud request, e.g. "a-b" becomes "a.b".
     * Without a camera load no request is made and the callback never runs.
     */
    fun getProxyThirdPartyURI(callback: (ThirdPartyUriResponse) -> Unit) {
        cameraLoad?.also {
            val request = HomeRequest()
            request.getVideoCameraLiveViewUrl(Savant.control.currentHome.homeID, it.cameraID.replace("-", "."), object : ResourceRequest.RequestCallback {
                // The answer carries the live view address as "viewUrl"; without one the
                // response counts as unsuccessful.
                override fun onSuccess(payload: JSONObject?) {
                    val viewUrl = payload?.optString("viewUrl").orEmpty()
                    callback(ThirdPartyUriResponse(viewUrl, viewUrl.isNotEmpty()))
                }

                override fun onFailure(errorCode: Int, errorString: String?) {
                    // A failure gives a default ThirdPartyUriResponse; the error code and message
                    // are ignored.
                    callback(ThirdPartyUriResponse())
                }
            })
        }
    }

    fun getProxyURI(): URI? {
        val urlString = "http://" + (Savant.states.globalValues.hostIPAddress ?: "") + ":9090/cameras/" + cameraId + ".Fullscreen"
        // Falls back to the camera's multicast URI when the proxy URL can't be built.
        return try {
            val url = URL(urlString)
            URI(url.protocol, url.userInfo, url.host, url.port, url.path, url.query, url.ref)
        } catch (e: URISyntaxException) {
            cameraLoad?.highMultiCastURI
        } catch (e: UnsupportedEncodingException) {
            cameraLoad?.highMultiCastURI
        } catch (e: MalformedURLException) {
            cameraLoad?.highMultiCastURI
        }
    }

    /**
     * Reuses a model that is already loaded and fetches the group for the service otherwise, so a
     * repeated onCreate skips the fetch.
     */
    private fun loadModel(): Single<EntryGroupModel> {
        val model = entryGroupModel
        return when (model) {
            null -> models.entryModel.fetchLoadGroup(service)
            else -> Single.just(model)
        }
    }

    /**
     * Needs exactly one entry load; otherwise it asks the activity to finish and returns before
     * registering call observers. If the model is null, only the flag is set and the combined view
     * restartable still registers.
     */
    private fun serviceModelLoaded() {
        serviceModelHasLoaded = true
        entryGroupModel?.also { entryGroupModel ->
            val load = entryGroupModel.entryLoads.getOrNull(0)
            if (entryGroupModel.entryLoads.count() == 1 && load != null) {
                serviceConnection.initializeEntryLoad(load)

                // Entry updates are subscribed before the model starts, and call state is then
                // routed into updateCallState, which feeds the status subject.
                entryGroupModel.observeEntryUpdates()
                    .subscribe { this.updateEntryState(it) }
                    .let { this.add(it) }

                entryGroupModel.start()

                serviceConnection.observeCallState()
                        .subscribe { this.updateCallState(it) }
                        .also { this.add(it) }

            } else {
                executeOnView { it.activity?.finish() }
                return
            }

        }
        startObservingCallStates()
    }

    /**
     * Mirrors serviceModelLoaded for Ring: call state comes from the ring call, and there is no
     * connection to initialize.
     */
    private fun ringServiceModelLoaded() {

        serviceModelHasLoaded = true
        entryGroupModel?.also { entryGroupModel ->

            val load = entryGroupModel.entryLoads.getOrNull(0)

            if (entryGroupModel.entryLoads.count() == 1 && load != null) {

                entryGroupModel.observeEntryUpdates()
                        .subscribe { this.updateEntryState(it) }
                        .let { this.add(it) }

                entryGroupModel.start()

                entryRingCall.observeRingCallState()
                        .subscribe { this.updateCallState(it) }
                        .also { this.add(it) }

            } else {
                executeOnView { it.activity?.finish() }
                return
            }

        }
        startObservingRingCallStates()
    }

    /**
     * Chooses the audio stream (music for Ring, voice call for 2n), hands the entry load to the
     * view and registers the camera feed restartable once, except in demo mode.
     */
    private fun setupView() {
        executeOnView {
            it.setCallAudioStream(if (isRingDevice) AudioManager.STREAM_MUSIC else AudioManager.STREAM_VOICE_CALL)
        }

        entryLoad?.let { load ->
            executeOnView { it.setupEntryLoad(load) }
        }
        if (!Savant.control.isDemoMode && cameraFeedStateUpdatesId == -1) {
            cameraFeedStateUpdatesId = getNextID()
            // BehaviorSubject replays the latest stream kind, so a re-registered restartable gets
            // it at once.
            restartableLatestCache(cameraFeedStateUpdatesId, Factory<Observable<CameraStreamState>> { cameraStreamStatusState }, BiConsumer { view, state ->
                updateCameraViewState(view, state)
            })
            start(cameraFeedStateUpdatesId)
        }

        executeOnView {
            // A null currentViewState means updateViewState has not run for this view yet, so the
            // idle defaults are shown: press to talk, no end call, and mute and call buttons
            // unclickable.
            if(it.currentViewState == null){
                it.showPressToTalk(true)
                it.showEndCall(false)

                it.updateMuteButtonClickableState(false)
                it.update2nCallButtonClickableState(false)

                it.handleAudioStreamActive(false)

                it.showVolumeControlButton(true)

                it.updateMuteButtonResource(EntryCallAudioHelper.MuteState.UNMUTED)

                it.updateCallButtonResource(this.isRingDevice)

                it.updateEndCallButtonResource(this.isRingDevice)


            }
        }


        // Pushed on every setupView call; once the view has a stream kind, getTransitionState
        // treats it as MEDIA_PLAYER_TO_MEDIA_PLAYER and only reinitializes the camera view.
        when(isRingDevice) {
            true -> cameraStreamStatusState.onNext(CameraStreamState.RTSP)
            else -> cameraStreamStatusState.onNext(CameraStreamState.HOST_STREAM)
        }
    }

    /**
     * The id guard means the calls from serviceModelLoaded and onStart register only once.
     */
    private fun startObservingCallStates() {

        if (callStateUpdatesId == -1) {
            callStateUpdatesId = getNextID()
            restartableLatestCache(callStateUpdatesId, Factory { observe2nViewState() }, BiConsumer { view, state -> updateViewState(view, state) })
            start(callStateUpdatesId)
        }
    }

    private fun startObservingRingCallStates() {

        if (ringCallStateUpdatesId == -1) {
            ringCallStateUpdatesId = getNextID()
            restartableLatestCache(ringCallStateUpdatesId, Factory { observeRingViewState() }, BiConsumer { view, state -> updateViewState(view, state) })
            start(ringCallStateUpdatesId)
        }
    }

    /**
     * combineLatest emits only after every source has emitted once. statusState does so at once
     * because of its default, so the first view state waits on call state and mute state;
     * ringStreamState stays false.
     */
    private fun observe2nViewState(): Observable<EntryCallViewState> {
        return Observable.combineLatest(
                    serviceConnection.observeCallState(),
                    serviceConnection.observeMuteState(),
                    statusState,
                    Function3<EntryCall.State, EntryCallAudioHelper.MuteState, EntryCallStatusState, EntryCallViewState> { callState, muteState, statusState ->
                        EntryCallViewState(callState, muteState, statusState)
                    }
            )
    }

    /**
     * Adds the ring stream flag as a fourth input, passed to the constructor as ringStreamState.
     */
    private fun observeRingViewState(): Observable<EntryCallViewState> {
        return Observable.combineLatest(
                entryRingCall.observeRingCallState(),
                entryRingCall.observeRingMuteState(),
                statusState,
                entryRingCall.observeRingStreamState(),
                Function4<EntryCall.State, EntryCallAudioHelper.MuteState, EntryCallStatusState, Boolean, EntryCallViewState>(::EntryCallViewState)
        )
    }

    /**
     * Codes are moved to the main thread before they reach updateMediaPlayerState.
     */
    private fun startObservingMediaPlayerCodeStates(){
        if (mediaPlayerCodeUpdatesId == -1) {
            mediaPlayerCodeUpdatesId = getNextID()
            restartableLatestCache(mediaPlayerCodeUpdatesId, Factory { mediaPlayerStreamCodesObs.observeOn(schedulers.mainThread()) }, BiConsumer { view, codes -> updateMediaPlayerState(view, codes) })
            start(mediaPlayerCodeUpdatesId)
        }
    }

    /**
     * Each stop does nothing when not registered and resets the id, so the matching start can
     * register again.
     */
    private fun stopObservingCallStates() {
        if (callStateUpdatesId != -1) {
            stop(callStateUpdatesId)
            callStateUpdatesId = -1
        }
    }

    private fun stopObservingRingCallStates() {
        if (ringCallStateUpdatesId != -1) {
            stop(ringCallStateUpdatesId)
            ringCallStateUpdatesId = -1
        }
    }

    private fun stopObservingCameraFeedStates() {
        if (cameraFeedStateUpdatesId != -1) {
            stop(cameraFeedStateUpdatesId)
            cameraFeedStateUpdatesId = -1
        }
    }

    private fun stopObservingMediaPlayerCodeStates() {
        if (mediaPlayerCodeUpdatesId != -1) {
            stop(mediaPlayerCodeUpdatesId)
            mediaPlayerCodeUpdatesId = -1
        }
    }

    /**
     * Calling and Connecting both show CONNECTING, and every status goes through setStatusState's
     * guard. Idle passes the status currently shown with show false, so it always resets to EMPTY,
     * e.g. ACTIVE then Idle gives EMPTY.
     */
    private fun updateCallState(state: EntryCall.State) {
        when (state) {
            is EntryCall.State.Ringing -> setStatusState(EntryCallStatusState.INCOMING)
            is EntryCall.State.Calling -> setStatusState(EntryCallStatusState.CONNECTING)
            is EntryCall.State.Connecting -> setStatusState(EntryCallStatusState.CONNECTING)
            is EntryCall.State.Confirmed -> setStatusState(EntryCallStatusState.ACTIVE)
            is EntryCall.State.InUse -> setStatusState(EntryCallStatusState.INUSE)
            is EntryCall.State.Idle -> setStatusState(statusState.value!!, false) // Clear the current status
            is EntryCall.State.Error -> handleError(state)
            else -> {}
        }
    }

    /**
     * Types 3, 4 and 5 follow one pattern: a set flag adds the event to currentEvents and shows
     * it, and a cleared flag removes it and pushes a CLEAR_ status, so the text is rebuilt from
     * the events that remain. Unlisted types are ignored.
     */
    private fun updateEntryState(update: EntryStateUpdate) {
        when (update.type) {
            1 -> {
                setRingState(update.entryLoad.isRinging)
            }
            3 -> {
                if (update.entryLoad.isMotionDetected) {
                    val motionDetected = EntryCallStatusState.MOTION_DETECTED
                    currentEvents.add(motionDetected)
                    setStatusState(motionDetected)
                }
                else {
                    currentEvents.remove(EntryCallStatusState.MOTION_DETECTED)
                    setStatusState(EntryCallStatusState.CLEAR_MOTION)
                }
            }
            4 -> {
                if (update.entryLoad.isNoiseDetected) {
                    val noiseDetected = EntryCallStatusState.NOISE_DETECTED
                    currentEvents.add(noiseDetected)
                    setStatusState(noiseDetected)
                }
                else {
                    currentEvents.remove(EntryCallStatusState.NOISE_DETECTED)
                    setStatusState(EntryCallStatusState.CLEAR_NOISE)
                }
            }
            5 -> {
                if (update.entryLoad.isTamperingDetected) {
                    val tamperingDetected = EntryCallStatusState.TAMPERING_DETECTED
                    currentEvents.add(tamperingDetected)
                    setStatusState(tamperingDetected)
                }
                else {
                    currentEvents.remove(EntryCallStatusState.TAMPERING_DETECTED)
                    setStatusState(EntryCallStatusState.CLEAR_TAMPERING)
                }
            }
            0 -> {
                setCallConfig(update.entryLoad.callConfig)
            }
            6 -> {
                setOnCallDevice(update.entryLoad.onCallDeviceId)
            }
            8 -> {
                setLinkedState(update.entryLoad.deviceLinkedStatus)
            }
            else -> Unit
        }
    }

    /**
     * INUSE always gets through; INCOMING is blocked only by INUSE; CONNECTING is blocked by
     * ACTIVE or INUSE; every other status, ACTIVE included, is blocked by ACTIVE, INCOMING or
     * INUSE. E.g. while INCOMING shows, MOTION_DETECTED is dropped but CONNECTING replaces it.
     * With show false, the status becomes EMPTY only when it is the one showing.
     */
    private fun setStatusState(state: EntryCallStatusState, show: Boolean = true) {
        val currentState = statusState.value
        if (show) {
            val shouldSet = when (state) {
                EntryCallStatusState.INUSE -> true
                EntryCallStatusState.INCOMING -> currentState != EntryCallStatusState.INUSE
                EntryCallStatusState.CONNECTING -> currentState != EntryCallStatusState.ACTIVE && currentState != EntryCallStatusState.INUSE
                else -> currentState != EntryCallStatusState.ACTIVE && currentState != EntryCallStatusState.INCOMING && currentState != EntryCallStatusState.INUSE
            }
            if (shouldSet)
                statusState.onNext(state)
        } else if (currentState == state) {
            statusState.onNext(EntryCallStatusState.EMPTY)
        }
    }

    /**
     * Ring ignores this. For 2n, in use is reported when the id is neither "0" nor this device's
     * own uid.
     */
    private fun setOnCallDevice(systemId: String) {
        if(is2nDevice){
            /* Indicate somebody else is on the call. */
            serviceConnection.sendInUseState(systemId != "0" && systemId != Savant.control.connectionDevice.uid)
        }
    }

    /**
     * Sends the ring flag to whichever side owns the call; for 2n, a false return ends the ring on
     * the load. When ringing stops while auto close is on, e.g. an auto launched screen where no
     * call was placed, the screen closes.
     */
    private fun setRingState(isRinging: Boolean) {
        if(this.isRingDevice)
            this.entryRingCall.sendRingState(isRinging)
        else{
            if (!serviceConnection.sendRingState(isRinging)) {
                // End the ring when the ring state could not be sent.
                entryLoad?.endRing()
            }
        }


        if (!isRinging && shouldAutoClose) {
            executeOnView { it.activity?.finish() }
        }
    }

    /**
     * Null configs and Ring devices are ignored.
     */
    private fun setCallConfig(config: EntryCallConfig?) {
        if (config != null && is2nDevice)
            serviceConnection.registerCallConfig(config)
    }

    /**
     * Only Ring closes the screen when the device is unlinked; 2n ignores the flag.
     */
    private fun setLinkedState(isDeviceLinked: Boolean) {
        if(isRingDevice)
            if (!isDeviceLinked) executeOnView { it.activity?.finish() }
    }

    /**
     * Error codes 1 to 3 close the screen, and other codes are ignored.
     */
    private fun handleError(state: EntryCall.State.Error) {
        when (state.code) {
            1, 2, 3 -> {
                executeOnView { it.activity?.finish() }
            }
        }
    }

    /**
     * Compares the new state with the view's last one, updates only the parts that changed, and
     * then stores the new state. The static buttons are set on the first call only.
     */
    private fun updateViewState(view: EntryCallFragment, state: EntryCallViewState) {
        if (view.currentViewState == null) {
            view.showVolumeControlButton(true)
            view.updateCallButtonResource(isRingDevice)
            view.updateEndCallButtonResource(isRingDevice)
        }

        if (view.currentViewState?.muteState != state.muteState) {
            view.updateMuteButtonResource(state.muteState)
        }

        if (view.currentViewState?.callState != state.callState) {
            when (state.callState) {
                is EntryCall.State.Connecting, is EntryCall.State.Calling, is EntryCall.State.Confirmed -> {
                    // Moving among Connecting, Calling and Confirmed keeps the in-call layout;
                    // only entering this group from another state switches to it and keeps the
                    // screen on.
                    if (view.currentViewState?.callState != EntryCall.State.Connecting &&
                            view.currentViewState?.callState != EntryCall.State.Calling &&
                            view.currentViewState?.callState != EntryCall.State.Confirmed) {
                        view.showAcceptCall(false)
                        view.showEndCall(true)

                        view.updateMuteButtonClickableState(true)
                        view.update2nCallButtonClickableState(false)

                        view.handleAudioStreamActive(true)
                        keepScreenOn()
                    }
                }
                is EntryCall.State.Ringing -> {
                    // Ringing shows accept and decline with both buttons unclickable, and also
                    // keeps the screen on.
                    view.showAcceptCall(true)
                    view.showDeclineCall(true)

                    view.updateMuteButtonClickableState(false)
                    view.update2nCallButtonClickableState(false)

                    view.handleAudioStreamActive(false)
                    keepScreenOn()
                }
                is EntryCall.State.InUse -> {
                    // InUse leaves only the 2n call button clickable and lets the screen sleep.
                    view.showPressToTalk(true)
                    view.showDeclineCall(false)

                    view.updateMuteButtonClickableState(false)
                    view.update2nCallButtonClickableState(true)

                    view.handleAudioStreamActive(false)
                    allowScreenToSleep()
                }
                else -> {
                    // Idle, errors and any other state bring back the idle layout.
                    view.showPressToTalk(true)
                    view.showEndCall(false)

                    view.updateMuteButtonClickableState(false)
                    view.update2nCallButtonClickableState(false)

                    view.handleAudioStreamActive(false)
                    allowScreenToSleep()
                }
            }
        }

        // Every event status, CLEAR_ ones included, renders the list built from currentEvents, so
        // a clear shows the events that remain, or an empty string when none do.
        if (view.currentViewState?.statusState != state.statusState) {
            val statusString = when (state.statusState) {
                EntryCallStatusState.ACTIVE -> view.getString(R.string.call_in_progress)
                EntryCallStatusState.CONNECTING -> view.getString(R.string.entry_connecting)
                EntryCallStatusState.INCOMING -> view.getString(R.string.incoming_call_from, alias)
                EntryCallStatusState.INUSE -> view.getString(R.string.device_in_use, alias)
                EntryCallStatusState.MOTION_DETECTED, EntryCallStatusState.CLEAR_MOTION,EntryCallStatusState.NOISE_DETECTED, EntryCallStatusState.CLEAR_NOISE,EntryCallStatusState.TAMPERING_DETECTED, EntryCallStatusState.CLEAR_TAMPERING  -> getEventString(alias, view)
                EntryCallStatusState.EMPTY -> ""
            }
            view.updateStatus(statusString)
        }

        // The Ring call button is clickable only while the ring stream flag is false.
        if(view.currentViewState?.ringStreamState != state.ringStreamState){
            view.updateRingCallButtonClickableState(!state.ringStreamState)
        }

        view.currentViewState = state
    }

    /**
     * E.g. with motion and noise active, the two event names are joined using the and_no_spaces
     * string and placed with the alias into detected_at.
     */
    private fun getEventString(alias: String, view: EntryCallFragment): String {
        if (currentEvents.isEmpty())
            return ""

        val events = arrayListOf<String>()
        currentEvents.forEach { state ->
            events.add(getStringValueForStatusState(state, view))
        }

        return view.getString(R.string.detected_at,
                TriggerUtils.getStructuredCommaSeparatedString(events, view.getString(R.string.and_no_spaces), ""),
                alias)
    }

    /**
     * Maps only the three detected values, which are the only values currentEvents ever holds.
     */
    private fun getStringValueForStatusState(state: EntryCallStatusState, view: EntryCallFragment): String =
        when (state) {
            EntryCallStatusState.MOTION_DETECTED -> view.getString(R.string.motion)
            EntryCallStatusState.NOISE_DETECTED -> view.getString(R.string.noise)
            EntryCallStatusState.TAMPERING_DETECTED -> view.getString(R.string.tampering)
            else -> ""
        }

    /**
     * The first stream kind decides the setup: RTSP gets the media player with a refresh listener
     * and a code callback, any other kind gets streaming images, and the remote feed starts only
     * for HOST_STREAM. The view remembers the kind, so later pushes only reinitialize it.
     */
    private fun updateCameraViewState(view: EntryCallFragment, state: CameraStreamState) {
        val transitionState = getTransitionState(view.currentCameraStreamState, state)
        when (transitionState) {
            StreamTransitionState.START_TO_MEDIA_PLAYER -> {
                view.initializeCameraView(state)
                view.setupStreamInformation(cameraLoad, state)
                view.setRefreshListener(object : CameraFeedView.RefreshStreamListener {
                    override fun onRefreshStream() {
                        cameraStreamStarted = false
                        cameraStreamStatusState.onNext(CameraStreamState.RTSP)
                    }
                })
                view.setMediaPlayerCallback(object : MediaPlayer.MediaPlayerCallback {
                    // Codes that forValue can't map are dropped, and each known code is tagged
                    // with the stream kind that set up this callback.
                    override fun Status(arg: Int): Int {
                        MediaPlayer.PlayerNotifyCodes.forValue(arg)?.let {
                            mediaPlayerStreamCodesObs.onNext(MediaPlayerStreamCodes(state, it))
                        }
                        return 0
                    }

                    // Frame data is not used here.
                    override fun OnReceiveData(buffer: ByteBuffer, size: Int, pts: Long): Int {
                        return 0
                    }
                })

                // Codes are observed as soon as the player is set up, not only from onStart.
                startObservingMediaPlayerCodeStates()
            }
            StreamTransitionState.START_TO_STREAMING_IMAGE -> {
                view.initializeCameraView(state)
                view.setupStreamInformation(cameraLoad, state)

                if (state == CameraStreamState.HOST_STREAM) {
                    startRemoteCameraFeed()
                }
            }
            StreamTransitionState.MEDIA_PLAYER_TO_MEDIA_PLAYER -> {
                view.initializeCameraView(state)
                view.setupStreamInformation(cameraLoad, state)
            }
        }
        view.currentCameraStreamState = state
    }

    /**
     * Returns early without a camera load and registers at most once per id. The factory passes
     * on only the cloud stream updates of the current camera load's camera.
     */
    private fun startRemoteCameraFeed() {
        if (cameraLoad == null)
            return
        if (streamRestartableId == -1) {
            streamRestartableId = getNextID()
            restartableLatestCache(streamRestartableId,
                    RemoteCameraFeedFactory(this),
                    CameraFeedDisplay)
            start(streamRestartableId)
            // The cloud fullscreen stream is requested only on first registration, and
            // stopRemoteCameraFeed makes the matching stop call.
            cameraLoad?.startFullscreenStream(true, false)
        }
    }

    /**
     * Does nothing without a camera load or a registered feed; it undoes startRemoteCameraFeed in
     * the same order.
     */
    private fun stopRemoteCameraFeed() {
        if (cameraLoad == null)
            return
        if (streamRestartableId != -1) {
            stop(streamRestartableId)
            streamRestartableId = -1
            cameraLoad?.stopFullscreenStream(true, false)
        }
    }


    private fun pushHistoryFragment() {
        /* Once the history is shown, the screen no longer closes by itself. */
        shouldAutoClose = false
        shouldCloseOnHangup = false
        // The history fragment is told whether the device is 2n, and it goes on the back stack so
        // that back returns to this screen.
        val fragment = EntryVideoHistoryFragment.newInstance(!isRingDevice)
        pushFragment(PushRequest.create()
                .setFragment(fragment)
                .animateTransition(true, true)
                .addToBackStack()
                .build())
    }

    /**
     * Sets the window flag, which stays until allowScreenToSleep clears it or the window goes
     * away.
     */
    private fun keepScreenOn() {
        executeOnView { it.activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    private fun allowScreenToSleep() {
        executeOnView { it.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    private fun usesMediaPlayer(state: CameraStreamState): Boolean {
        return state == CameraStreamState.RTSP
    }

    /**
     * Only a null old state counts as a start: null to RTSP gives START_TO_MEDIA_PLAYER. Any old
     * state that is not null, whatever the new kind, gives MEDIA_PLAYER_TO_MEDIA_PLAYER, e.g.
     * HOST_STREAM to HOST_STREAM.
     */
    private fun getTransitionState(oldStreamState: CameraStreamState?, newStreamState: CameraStreamState): StreamTransitionState {
        return when {
            oldStreamState == null && usesMediaPlayer(newStreamState) -> StreamTransitionState.START_TO_MEDIA_PLAYER
            oldStreamState == null && !usesMediaPlayer(newStreamState) -> StreamTransitionState.START_TO_STREAMING_IMAGE
            else -> StreamTransitionState.MEDIA_PLAYER_TO_MEDIA_PLAYER
        }
    }

    /**
     * Reads the last notification id saved in app settings under a key made of the home id and the
     * service component, e.g. "H.doorEntry.<component>.lastNotificationId". A missing or zero id
     * cancels nothing, and both a view context and app settings must be present.
     */
    private fun removeIncomingCallNotification(){
        executeOnView {
            val context = it.context
            val appSettings = Savant.settings.appSettings
            if (context != null && appSettings != null) {
                val notificationManager = appSettings.get(Savant.control.currentHome?.id + ".doorEntry.${service.component}.lastNotificationId") as Int? ?: 0
                if(notificationManager != 0){
                    NotificationManagerCompat.from(context).cancel(notificationManager)
                }
            }


        }
    }

    /**
     * The local helpers keep playerState in step with the view calls; closeMediaPlayer and the
     * ERR_CANNOT_CODEC and ERR_NOT_INITIALIZED branches skip closing while the player is Busy.
     */
    private fun updateMediaPlayerState(view: EntryCallFragment, mediaPlayerInfo: MediaPlayerStreamCodes) {
        // Leaves the player Busy with its UI marked disconnected; only a later ready code sets
        // ReadyForUse again.
        fun reconnectMediaPlayer(){
            playerState = PlayerStates.Busy
            view.closeMediaPlayer()
            view.setMediaPlayerUIDisconnected()
        }
        // Ends as ReadyForUse once the close has been requested.
        fun setMediaPlayerReadyForUse() {
            playerState = PlayerStates.Busy
            view.closeMediaPlayer()

            playerState = PlayerStates.ReadyForUse
        }
        fun ignoreNotification() {
            // Nothing to do for this notification.
        }
        fun playerReadyForUse() {
            playerState = PlayerStates.ReadyForUse
        }

        fun playerReadyForUseDisplayFeed(){
            playerState = PlayerStates.ReadyForUse
        }

        fun playerDisconnected(){
            playerState = PlayerStates.Busy
            view.setMediaPlayerUIDisconnected()
        }

        fun displayCameraFeed(){
            view.displayCameraFeed(true)
            entryRingCall.streamStarted()
        }

        fun closeMediaPlayer(){
            if(playerState != PlayerStates.Busy ) {
                playerState = PlayerStates.Busy
                view.closeMediaPlayer()
                playerReadyForUse()
            }
        }

        // Tells the ring call the stream stopped, marks the player Busy and asks the JVM for a
        // garbage collection.
        fun logError(){
            entryRingCall.streamStopped()
            playerState = PlayerStates.Busy
            System.gc()
        }
        // Connection and codec failures lead to a reconnect, and resource and picture errors close
        // the player once. NOTIFY_VIDEO_DISPLAYED is the only code that shows the feed and tells
        // the ring call streaming started; codes not listed are ignored.
        when (mediaPlayerInfo.playerNotifyCodes) {

            MediaPlayer.PlayerNotifyCodes.NOTIFY_NETWORK_LOST,
            MediaPlayer.PlayerNotifyCodes.ERR_UNKNOWN,
            MediaPlayer.PlayerNotifyCodes.ERR_CODEC_FAIL,
            MediaPlayer.PlayerNotifyCodes.ERR_COMMAND,
            MediaPlayer.PlayerNotifyCodes.ERR_CANNOT_CONNECT_CAMERA,
            MediaPlayer.PlayerNotifyCodes.ERR_CANNOT_CONNECT_SERVER,
            MediaPlayer.PlayerNotifyCodes.ERR_REFERENCE_ERROR -> reconnectMediaPlayer()

            MediaPlayer.PlayerNotifyCodes.NOTIFY_END_RECORD -> ignoreNotification()
            MediaPlayer.PlayerNotifyCodes.NOTIFY_END_VIDEO -> playerReadyForUse()
            MediaPlayer.PlayerNotifyCodes.ERR_DISK_FULL -> playerReadyForUseDisplayFeed()
            MediaPlayer.PlayerNotifyCodes.NOTIFY_INIT_FAILED -> playerDisconnected()
            MediaPlayer.PlayerNotifyCodes.ERR_INVALID_HANDLE -> logError()
            MediaPlayer.PlayerNotifyCodes.ERR_PASSWORD_FIELD -> playerReadyForUseDisplayFeed()

            MediaPlayer.PlayerNotifyCodes.ERR_CANNOT_CODEC -> {
                if(playerState != PlayerStates.Busy)
                    setMediaPlayerReadyForUse()
            }
            MediaPlayer.PlayerNotifyCodes.ERR_NOT_INITIALIZED -> {
                if(playerState != PlayerStates.Busy)
                    setMediaPlayerReadyForUse()
            }
            MediaPlayer.PlayerNotifyCodes.NOTIFY_CONNECT_SUCCESS -> playerReadyForUseDisplayFeed()

            MediaPlayer.PlayerNotifyCodes.NOTIFY_VIDEO_DISPLAYED -> displayCameraFeed()

            MediaPlayer.PlayerNotifyCodes.ERR_MALLOC_FAIL,
            MediaPlayer.PlayerNotifyCodes.ERR_NO_RESOURCE_GPU,
            MediaPlayer.PlayerNotifyCodes.ERR_PICTURE_SIZE,
            MediaPlayer.PlayerNotifyCodes.ERR_PICTURE_FPS,
            MediaPlayer.PlayerNotifyCodes.ERR_CANNOT_BLUETOOTH -> closeMediaPlayer()

            else -> Unit
        }
    }

    /**
     * What updateViewState compares field by field; ringStreamState defaults to false because the
     * 2n stream has no such input.
     */
    data class EntryCallViewState(
            val callState: EntryCall.State,
            val muteState: EntryCallAudioHelper.MuteState,
            val statusState: EntryCallStatusState,
            val ringStreamState: Boolean = false
    )


    /**
     * Result of getTransitionState; only the first kind pushed leads to a full setup.
     */
    enum class StreamTransitionState {
        START_TO_MEDIA_PLAYER,
        START_TO_STREAMING_IMAGE,
        MEDIA_PLAYER_TO_MEDIA_PLAYER
    }


    /**
     * Statuses shown by updateViewState; in setStatusState the call statuses keep event statuses
     * from replacing them.
     */
    enum class EntryCallStatusState {
        ACTIVE,
        INCOMING,
        CONNECTING,
        NOISE_DETECTED, CLEAR_NOISE,
        MOTION_DETECTED, CLEAR_MOTION,
        TAMPERING_DETECTED, CLEAR_TAMPERING,
        INUSE,
        EMPTY
    }

    /**
     * A notify code paired with the stream kind whose player sent it.
     */
    data class MediaPlayerStreamCodes(val streamState: CameraStreamState, val playerNotifyCodes: MediaPlayer.PlayerNotifyCodes)


    companion object {
        /**
         * The partner value that makes isRingDevice true; it is compared exactly, including case.
         */
        private const val PARTNER_TYPE_RING = "ring"
    }
}
