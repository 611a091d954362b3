/*
 * Drives a doorbell call screen by turning device state updates and user actions into a call state
 * machine. The entry entity loaded for the service supplies content states, and routeState maps
 * them to RingCallAction values. consumeAction computes the next RingCallState, and
 * transitionCallState runs the side effects for each change: OnCall and ring-timestamp writes,
 * audio routing, and client call start or end. Alongside this it tracks lighting requests, client
 * connection status, microphone mute and a snapshot refreshed every 30 seconds. startConnection
 * must win audio focus before the client connects, and onCleared ends any active call before
 * disconnecting.
 */
package com.selrono.controlapp.dev.ring

import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.viewModelScope
import com.selrono.controlapp.entry.EntryCallAudioHelper
import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.connection.SavantMessages
import com.selrono.core.data.SavantEntities
import com.selrono.core.data.service.Service
import com.selrono.data.entity.EntityRepository
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.service.ServiceRepository
import com.selrono.data.states.ContentStateModel
import com.selrono.logger.logW
import com.evrino.mvi.Success
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Single
import javax.inject.Provider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import savant.savantmvp.model.customscreens.CustomScreenControlModel

class RingCallViewModel(
    initialState: RingCallViewState,
    arguments: RingCallArgs,
    clientFactory: RingClient.Factory,
    entityRepository: EntityRepository,
    private val serviceRepository: ServiceRepository,
    contentStateModel: ContentStateModel,
    private val control: SavantControlFacade,
    context: Context
) : BaseViewModelArgs<RingCallViewState, RingCallArgs>(initialState, arguments) {

    /**
     * One-off events for the view, delivered through sendMessage rather than stored in the view
     * state.
     */
    sealed class Message {
        object NoCloudCredentials : Message()
        object AutoClose : Message()
    }

    /**
     * Starts from arguments.autoLaunch and is read only when a ringing state ends, so its value at
     * that moment decides whether AutoClose is sent.
     */
    var shouldAutoClose = arguments.autoLaunch
    /**
     * One client per view model, bound to the camera and component from the arguments; onCleared
     * disconnects it and disposes its peer connection.
     */
    private val client = clientFactory.create(arguments.cameraId, arguments.componentId, true)
    /**
     * Written as the OnCall value when this device takes the call, and compared with incoming
     * OnCall values to tell this device's call from another's.
     */
    private val uid = control.connectionDevice.uid
    private val audioHelper = EntryCallAudioHelper(context)
    /**
     * Set by startCallInternal and cleared by endCallInternal; onCleared reads it to end a call
     * that is still running.
     */
    @Volatile private var callActive = false

    /**
     * Note: Currently hardcoded to 'true' for all users.
     */
    val canAccessCloud = true

    /**
     * Holds only SwitchOn and SwitchOff requests, replaced on each emission; the light methods
     * pick from it.
     */
    var ringRequests: List<SavantMessages.ServiceRequest> = emptyList()
    var buttonControlModel: CustomScreenControlModel? = null

    init {
        // Keeps only entry entities and takes the first, so first() throws when the service has
        // none.
        entityRepository.getEntities(null, null, arguments.service)
            .flatMap { Single.just(it.filterIsInstance<SavantEntities.EntryEntity>()) }
            .map { it.first() }
            .execute { copy(entity = it) }

        // Once the entity is loaded, its content states are observed, and each update is routed
        // into the call state machine.
        asyncSubscribe(RingCallViewState::entity) { entity ->
            val observable = contentStateModel.observeContentStates(entity.states)
            disposeOnClear(observable.subscribe(::routeState))
        }

        // Observe only service requests we're interested in
        val service = Service(arguments.service).apply { serviceID = "SVC_ENV_LIGHTING" }
        // The service ID is set to lighting, so only that service's requests arrive here.
        disposeOnClear(serviceRepository.getRequests(service).subscribe { requests ->
            ringRequests = requests.filter { it.request == REQUEST_SWITCH_ON || it.request == REQUEST_SWITCH_OFF }
            // Drives whether light controls are shown; empty when neither switch request exists.
            setState { copy(hasLights = ringRequests.isNotEmpty()) }
        })

        disposeOnClear(client.observeState().subscribe { status ->
            if (status is RingClientState.Disconnected) {
                // A Disconnected status feeds ClientDisconnect into the state machine and gives
                // back the audio focus taken in startConnection.
                consumeAction(RingCallAction.ClientDisconnect)
                audioHelper.releaseAudioFocus()
            }

            setState { copy(clientState = status) }
        })

        // Observe the mute state and set that in the view state
        disposeOnClear(audioHelper.observeMuteState().map {
            it == EntryCallAudioHelper.MuteState.MUTED
        }.subscribe {
                setState { copy(isMuted = it) }
        })

        // Each snapshot the client emits replaces the one in the view state.
        disposeOnClear(client.observeSnapshot().subscribe { snapshot ->
            setState { copy(snapshot = Success(snapshot)) }
        })

        // Every 30 seconds we refresh the cloud snapshot
        viewModelScope.launch {
            // The first refresh runs immediately; the loop stops only when viewModelScope is
            // cancelled on clear.
            while(true) {
                client.updateSnapshot()
                delay(30000L)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // An active call on this device is ended first, so OnCall is reset to 0 and audio is restored
        // before the client disconnects.
        if (callActive) { endCallInternal() }
        // Mirrors startConnection, which connects only under the same flag.
        if (canAccessCloud) { client.disconnect() }
        client.disposePeerConnection()
    }

    fun isAdminUser() = control.isUserAdmin()

    /**
     * Requests audio focus from the OS. If audio focus is granted
     * it will start the [client] connection
     */
    fun startConnection() {
        // Focus is requested before connecting so call audio is not started without it; a denial
        // leaves the client disconnected and only logs.
        if (canAccessCloud) {
            val granted = audioHelper.requestAudioFocus()
            if (granted == EntryCallAudioHelper.AudioFocusResult.GRANTED) {
                client.connect()
            } else {
                logW(tag) { "Audio focus denied, not starting call" }
            }
        }
    }

    fun stopConnection() {
        client.disconnect()
    }

    fun startCall() {
        consumeAction(RingCallAction.StartCall)
    }

    fun endCall() {
        consumeAction(RingCallAction.EndCall)
    }

    fun toggleMute() {
        audioHelper.toggleMicrophoneMute()
    }

    /**
     * The next state is computed inside the setState reducer, and side effects run only when it
     * differs from the current one, so a repeated action such as StartRinging while already
     * ringing sends nothing.
     */
    private fun consumeAction(action: RingCallAction) = setState {
        val newCallState = callState.consumeAction(action)
        if (callState != newCallState) {
            transitionCallState(callState, newCallState)
        }
        copy(callState = newCallState)
    }

    /**
     * Example: Ringing to Connected starts the call, Connected to Idle ends it, and Ringing to
     * Idle with shouldAutoClose true sends AutoClose; any other change runs no side effect.
     */
    private fun transitionCallState(from: RingCallState, to: RingCallState) {
        // If connected/starting call:
        if (to == RingCallState.Connected) {
            startCallInternal()
        }

        // If ending from connected state:
        if (from == RingCallState.Connected && to == RingCallState.Idle) {
            endCallInternal()
        }

        // If we drop from ringing state without connecting, ask to close
        // when auto close is enabled
        if (from == RingCallState.Ringing && to != RingCallState.Connected && shouldAutoClose) {
            sendMessage(Message.AutoClose)
        }
    }

    /**
     * Claiming OnCall with this device's uid makes other devices see the call as in use, and
     * clearing the ring timestamp stops ringing elsewhere before audio is switched and the client
     * call begins.
     */
    private fun startCallInternal() {
        callActive = true
        sendStateUpdate("OnCall", uid)
        sendStateUpdate("EntryRingTimeStamp", 0)
        startAudio()
        client.startCall()
    }

    private fun endCallInternal() {
        callActive = false
        // Resetting OnCall to 0 frees the call for other devices.
        sendStateUpdate("OnCall", 0)
        endAudio()
        client.endCall()
    }

    /**
     * Converts the state name to its type on the entry entity and sends the resulting message; if
     * the entity has not loaded, nothing is sent.
     */
    private fun sendStateUpdate(state: String, value: Any) = withState {
        val doorbell = it.entity() ?: return@withState
        val type = doorbell.typeFromState(state)
        val msg = doorbell.setServiceState(type, value)

        control.sendMessage(msg)
    }

    /**
     * When a [SavantMessages.StateUpdate] is received, check to see if we should consume
     * an action based on the value of the state
     */
    internal fun routeState(update: SavantMessages.StateUpdate) {
        // States without a name, or with a name not matched below, are ignored.
        val stateName = SavantMessages.getStateName(update.state) ?: return
        when(stateName) {
            "EntryRingTimeStamp" -> when {
                // Start ringing if set to a value > 0, otherwise end ringing
                update.longValue > 0 -> consumeAction(RingCallAction.StartRinging)
                else -> consumeAction(RingCallAction.EndRinging)
            }
            "MotionDetectedTimeStamp" -> {
                setState { copy(motionDetected = update.longValue > 0) }
            }
            "OnCall" -> when (update.stringValue) {
                // If set to 0 or our UID, our call is valid
                "0", uid -> consumeAction(RingCallAction.NotInUse)
                // Otherwise someone else is using the call
                else -> consumeAction(RingCallAction.InUse)
            }
        }
    }

    fun turnLightOff() {
        // Sends the first matching request, or does nothing when none was received.
        ringRequests.firstOrNull { it.request == REQUEST_SWITCH_OFF }
            ?.also(serviceRepository::sendServiceRequest)
    }

    fun turnLightOn() {
        ringRequests.firstOrNull { it.request == REQUEST_SWITCH_ON }
            ?.also(serviceRepository::sendServiceRequest)
    }

    private fun startAudio() {
        // Communication mode and speakerphone are set for the call; endAudio undoes them in
        // reverse order.
        audioHelper.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)
        audioHelper.setSpeakerphoneOn(true)
    }

    private fun endAudio() {
        audioHelper.setSpeakerphoneOn(false)
        audioHelper.setAudioMode(AudioManager.MODE_NORMAL)
    }

    class Factory(
        private val clientFactory: Provider<RingClient.Factory>,
        private val entityRepository: Provider<EntityRepository>,
        private val serviceRepository: Provider<ServiceRepository>,
        private val contentStateModel: Provider<ContentStateModel>,
        private val control: Provider<SavantControlFacade>,
        private val context: Provider<Context>
    ) : InjectableViewModelFactory<RingCallViewModel, RingCallViewState, RingCallArgs> {
        override fun create(initialState: RingCallViewState, arguments: RingCallArgs?): RingCallViewModel {
            // arguments are required here; a null value throws.
            return RingCallViewModel(
                initialState,
                arguments!!,
                clientFactory.get(),
                entityRepository.get(),
                serviceRepository.get(),
                contentStateModel.get(),
                control.get(),
                context.get()
            )
        }
    }

    companion object {
        private const val REQUEST_SWITCH_ON = "SwitchOn"
        private const val REQUEST_SWITCH_OFF = "SwitchOff"
    }
}
