/*
 * Runs a WebRTC live view for one camera: it opens a peer connection, sends its offer through a
 * home cloud request, applies the answer it gets back, and publishes progress as RingClientState
 * values on a BehaviorSubject. connect builds the connection and offer; the first ICE candidate
 * schedules requestLiveViewStart 250 ms later, which calls fetchRemoteSession and sets the remote
 * description. ConnectionObserver collects remote tracks in a disabled state and publishes Ready
 * on CONNECTED, after which startCall and endCall switch audio. Failures in the SDP callbacks, the
 * cloud request or the connection all end in disconnectInternal, which frees the per-connection
 * objects but keeps the factory for another connect.
 */
package com.selrono.controlapp.dev.ring

import android.content.Context
import com.selrono.config.DynamicCloudConfig
import com.selrono.controlapp.dev.cameras.webrtc.EglBaseFactory
import com.selrono.controlapp.dev.cameras.webrtc.VideoDecoderFactory
import com.selrono.controlapp.dev.cameras.webrtc.VideoEncoderFactory
import com.selrono.core.cloud.resource.ResourceRequest
import com.selrono.core.cloud.resource.home.HomeRequest
import com.selrono.data.async.AppDispatchers
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.thirdparty.ring.RingSnapshotRepository
import com.selrono.logger.logD
import com.selrono.logger.logE
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File
import javax.inject.Inject
import javax.inject.Provider
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.RtpSender
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack
import org.webrtc.audio.AudioDeviceModule
import org.webrtc.audio.JavaAudioDeviceModule

/**
 * Holds one connection at a time; homeId and cameraId are sent with both the start and stop
 * requests, and componentId is used only by the snapshot repository.
 */
class RingClient constructor(
        private val cameraId: String,
        componentId: String,
        private val homeId: String,
        private val enableMicrophone: Boolean,
        private val dispatchers: AppDispatchers,
        private val context: Context) {
    companion object {
        internal val TAG = RingClient::class.java.simpleName

        // Xirsys TURN credentials
        private const val CDEV2_USER = "DEV2_TURN_USERNAME_PLACEHOLDER"
        private const val CDEV2_PASSWORD = "DEV2_TURN_PASSWORD_PLACEHOLDER"
        private const val ALPHA_USER = "ALPHA_TURN_USERNAME_PLACEHOLDER"
        private const val ALPHA_PASSWORD = "ALPHA_TURN_PASSWORD_PLACEHOLDER"
        private const val BETA_USER = "BETA_TURN_USERNAME_PLACEHOLDER"
        private const val BETA_PASSWORD = "BETA_TURN_PASSWORD_PLACEHOLDER"
        private const val RELEASE_USER = "RELEASE_TURN_USERNAME_PLACEHOLDER"
        private const val RELEASE_PASSWORD = "RELEASE_TURN_PASSWORD_PLACEHOLDER"

        /**
         * The keys and messages below are matched exactly against cloud responses in
         * fetchRemoteSession to choose a specific DisconnectReason.
         */
        private const val ERROR_CODE = "error_code"
        private const val DEVICE_OFFLINE = "DEVICE_OFFLINE"
        private const val DEVICE_NOT_LINKED = "Cannot read property 'partner_id' of undefined"
        private const val INVALID_COMPONENT = "Invalid component id"
        private const val U1_XIRSYS = "u1.xirsys.com"
        private const val U2_XIRSYS = "u2.xirsys.com"

        private const val VIEW_URL = "viewUrl"
        private const val PARTNER_RESPONSE = "partnerResponse"

        /**
         * Each template is filled with one host, so every build type gets exactly two ICE servers:
         * a STUN entry and a TURN entry on port 80 over UDP.
         */
        private val ICE_SERVER_TEMPLATES = listOf(
                "stun:%s",
                "turn:%s:80?transport=udp"
        )
    }

    /**
     * Created once in init and shared by every connection this client opens; it is released only
     * by disposePeerConnection.
     */
    private val factory: PeerConnectionFactory
    private val buildConfig: PeerConnection.RTCConfiguration
    /**
     * Starts as Disconnected so a new subscriber gets the current state at once; connect checks
     * this value to avoid opening a second connection.
     */
    internal val state = BehaviorSubject.createDefault<RingClientState>(RingClientState.Disconnected())

    private var peerConnection: PeerConnection? = null
    private var localAudioSource: AudioSource? = null
    private var localAudioTrack: AudioTrack? = null
    private var localAudioSender: RtpSender? = null
    /**
     * Set only after the cloud answer parses; its sessionId is what closeRemoteSession later sends
     * to stop the live view.
     */
    private var remoteSession: RingRemoteSession? = null
    private val ringSnapshots = RingSnapshotRepository(
        isLocalClient = false, homeId = homeId, componentId = componentId, context = context, dispatchers = dispatchers)
    private var isCallActive = false
    /**
     * The coroutine started by the first ICE candidate; disconnectInternal cancels it so a late
     * answer is not applied to a connection that is already gone.
     */
    private var remoteSessionRequest: Job? = null

    init {
        // The decoder and encoder factories share the same EGL context from EglBaseFactory.
        factory = PeerConnectionFactory.builder()
                .setOptions(PeerConnectionFactory.Options())
                .setVideoDecoderFactory(VideoDecoderFactory(EglBaseFactory.getEglBase().eglBaseContext,
                        true))
                .setAudioDeviceModule(buildAudioDeviceModule())
                .setVideoEncoderFactory(VideoEncoderFactory(EglBaseFactory.getEglBase().eglBaseContext,
                        false, false, true))
                .createPeerConnectionFactory()

        // Built once from the current cloud build type, so the ICE servers cannot change during
        // this client's lifetime.
        buildConfig = PeerConnection.RTCConfiguration(getIceServers())
            .apply {
                bundlePolicy = PeerConnection.BundlePolicy.MAXCOMPAT
                sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
                // With IPv6 and TCP candidates disabled, only IPv4 UDP candidates are gathered,
                // and GATHER_ONCE stops gathering after the first pass.
                disableIpv6 = true
                continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
                tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
            }
    }

    fun connect() {
        // Only a Disconnected client starts a connection; publishing Connecting first makes
        // repeated calls do nothing while setup is in progress.
        if (state.value is RingClientState.Disconnected) {
            state.onNext(RingClientState.Connecting)
            factory.createPeerConnection(buildConfig, ConnectionObserver())?.let { connection ->
                peerConnection = connection
                // The microphone track is added before the offer is created, so the offer includes
                // a sending audio section.
                if (enableMicrophone) initializeLocalAudio(connection)
                // One observer instance handles both the offer's creation and setLocalDescription,
                // so a failure in either tears the client down. Setting the local description
                // starts ICE gathering, which leads to onIceCandidate.
                connection.createOffer(object : SdpObserverWrapper(SessionDescription.Type.OFFER) {
                    override fun onCreateSuccess(sdp: SessionDescription) {
                        super.onCreateSuccess(sdp)
                        connection.setLocalDescription(this, sdp)
                    }
                }, buildMediaConstraints())
            }
        }
    }

    fun disconnect() {
        disconnectInternal(DisconnectReason.User)
    }

    /**
     * Does nothing to the connection after disconnectInternal, because that method disposes it and
     * then clears peerConnection. The factory, kept for later connects, is released here, at the
     * client's end.
     */
    fun disposePeerConnection() {
        peerConnection?.dispose()
        factory.dispose()
    }

    fun startCall() {
        (state.value as? RingClientState.Ready)?.audioTracks?.forEach { track ->
            enableTrack(true, track)
        }
        localAudioTrack?.setEnabled(true)
        isCallActive = true
    }

    fun endCall() {
        (state.value as? RingClientState.Ready)?.audioTracks?.forEach { track ->
            enableTrack(false, track)
        }
        localAudioTrack?.setEnabled(false)
        isCallActive = false
    }

    fun observeState(): Observable<RingClientState> = state

    fun observeSnapshot(): Observable<File> = ringSnapshots.observeSnapshot()

    /**
     * The local track starts muted, so the microphone sends nothing until startCall enables it.
     */
    private fun initializeLocalAudio(peerConnection: PeerConnection) {
        localAudioSource = factory.createAudioSource(MediaConstraints())
        localAudioTrack = factory.createAudioTrack("audio", localAudioSource)
        localAudioSender = peerConnection.addTrack(localAudioTrack)
        localAudioTrack?.setEnabled(false)
    }

    private fun disconnectInternal(reason: DisconnectReason) {
        // The pending request is cancelled first so requestLiveViewStart cannot set a remote
        // description on the connection that is torn down below.
        remoteSessionRequest?.cancel()
        remoteSessionRequest = null
        // The cloud is told to stop the live view only if an answer was received, because only
        // then is a session id known.
        remoteSession?.let { closeRemoteSession(it.sessionId) }
        remoteSession = null
        // The sender is removed before close and dispose, while the connection is still usable.
        if (enableMicrophone) peerConnection?.removeTrack(localAudioSender)
        peerConnection?.close()
        peerConnection?.dispose()
        peerConnection = null
        // The microphone's track and source are built per connection, so they go with it.
        localAudioTrack?.dispose()
        localAudioTrack = null
        localAudioSource?.dispose()
        localAudioSource = null
        // Each call publishes Disconnected again; a second call finds the fields already null, so
        // only this step has an effect.
        state.onNext(RingClientState.Disconnected(reason))
    }

    internal suspend fun requestLiveViewStart() {
        // Does nothing when there is no connection or no local description yet. Reading it after
        // the 250 ms delay lets it include candidates gathered during that wait.
        val sessionDescription = peerConnection?.localDescription ?: return
        try {
            logD(TAG) { "Request live view start with sdp:\n ${sessionDescription.description}" }
            val remoteSession = fetchRemoteSession(sessionDescription)
            this.remoteSession = remoteSession
            logD(TAG) { "Received remote session data: \n ${remoteSession.sdp.description}" }
            // The answer's own type is passed to the observer so its log and error messages name
            // it; a failure here also ends in disconnectInternal.
            peerConnection?.setRemoteDescription(SdpObserverWrapper(remoteSession.sdp.type), remoteSession.sdp)
        } catch (exception: CancellationException) {
            // Cancelled by disconnectInternal, which has already torn the client down.
            throw exception
        } catch (exception: Exception) {
            logE(TAG, exception) { "Failed to start live stream" }
            // The error reason carries the exception message. After a device-offline or not-linked
            // response, this replaces the more specific Disconnected state that fetchRemoteSession
            // published just before.
            disconnectInternal(DisconnectReason.Error(exception.message))
        }
    }

    private fun buildAudioDeviceModule() : AudioDeviceModule {
        // The callbacks only log; audio record or playback errors do not change the client state.
        return JavaAudioDeviceModule.builder(context)
                .setAudioRecordErrorCallback(object : JavaAudioDeviceModule.AudioRecordErrorCallback {
                    override fun onWebRtcAudioRecordError(errorMessage: String) {
                        logE(TAG) { "onWebRtcAudioRecordError: $errorMessage" }
                    }

                    override fun onWebRtcAudioRecordInitError(errorMessage: String) {
                        logE(TAG) { "onWebRtcAudioRecordInitError: $errorMessage" }
                    }

                    override fun onWebRtcAudioRecordStartError(errorCode: JavaAudioDeviceModule.AudioRecordStartErrorCode, errorMessage: String) {
                        logE(TAG) { "onWebRtcAudioRecordStartError: $errorCode. $errorMessage" }
                    }
                })
                .setAudioTrackErrorCallback(object : JavaAudioDeviceModule.AudioTrackErrorCallback {
                    override fun onWebRtcAudioTrackError(errorMessage: String) {
                        logE(TAG) { "onWebRtcAudioTrackError: $errorMessage" }
                    }

                    override fun onWebRtcAudioTrackInitError(errorMessage: String) {
                        logE(TAG) { "onWebRtcAudioTrackInitError: $errorMessage" }
                    }

                    override fun onWebRtcAudioTrackStartError(errorCode: JavaAudioDeviceModule.AudioTrackStartErrorCode, errorMessage: String) {
                        logE(TAG) { "onWebRtcAudioTrackStartError: $errorCode. $errorMessage" }
                    }
                }).createAudioDeviceModule()
    }

    /**
     * A new observer is created for each connect, so the candidate count and the track lists start
     * empty for every connection.
     */
    inner class ConnectionObserver : PeerConnection.Observer {
        private var iceCount = 0
        private val audioTracks = mutableListOf<AudioTrack>()
        private val videoTracks = mutableListOf<VideoTrack>()

        override fun onIceCandidate(candidate: IceCandidate) {
            // The remote session is requested once, shortly after the first candidate arrives
            if (iceCount == 0) {
                // GlobalScope is used, so this job is stopped only through remoteSessionRequest
                // being cancelled by disconnectInternal.
                remoteSessionRequest = GlobalScope.launch(dispatchers.io) {
                    logD(TAG) { "Received first ice candidate, delaying 250 ms before starting remote session..." }
                    delay(250)
                    requestLiveViewStart() }
            }
            logD(TAG) { "Ice candidate discovered: $candidate" }
            iceCount++
        }

        override fun onSignalingChange(signalingState: PeerConnection.SignalingState) = logD(TAG) { "Peer Connection new Signaling state: $signalingState" }
        override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) = logD(TAG) { "Peer Connection new ICE Connection state $iceConnectionState" }
        override fun onIceConnectionReceivingChange(changed: Boolean) {}
        override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) = logD(TAG) { "Peer Connection new ICE Gathering state: $iceGatheringState" }
        override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) = logD(TAG) { "Peer connection removed local candidates: $candidates" }
        override fun onAddStream(stream: MediaStream) {
            logD(TAG) { "Peer Connection did add stream: ${stream.id}" }
            // Remote tracks are disabled as they arrive so no sound or video plays until a
            // consumer turns them on; startCall later enables only the audio ones.
            stream.audioTracks.forEach { track ->
                enableTrack(false, track)
                audioTracks.add(track)
            }
            stream.videoTracks.forEach { track ->
                enableTrack(false, track)
                videoTracks.add(track)
            }
        }
        override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>) {}
        override fun onRemoveStream(stream: MediaStream) = logD(TAG) { "Peer Connection did remove stream: ${stream.id}" }
        override fun onDataChannel(dataChannel: DataChannel) {}
        override fun onRenegotiationNeeded() {}
        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            logD(TAG) { "Connection state changed $newState" }

            when (newState) {
                // On failure the collected tracks are dropped and the whole client is torn down.
                // On DISCONNECTED the tracks are kept for a recovery to CONNECTED, and the state
                // is not changed.
                PeerConnection.PeerConnectionState.FAILED -> {
                    audioTracks.clear()
                    videoTracks.clear()
                    disconnectInternal(DisconnectReason.Error("Connection failure"))
                }
                PeerConnection.PeerConnectionState.DISCONNECTED -> {}
                // The lists collected in onAddStream are handed to Ready; if the connection
                // reaches CONNECTED again after DISCONNECTED, Ready is published again with the
                // same lists.
                PeerConnection.PeerConnectionState.CONNECTED -> state.onNext(
                    RingClientState.Ready(
                        videoTracks,
                        audioTracks
                    )
                )
                else -> {}
            }
        }
    }

    /**
     * Open so connect can add setLocalDescription to onCreateSuccess; the type is used only in log
     * and error text.
     */
    open inner class SdpObserverWrapper(private val type: SessionDescription.Type) : SdpObserver {
        override fun onSetSuccess() = logD(TAG) { "Successfully set session description (type=$type)" }
        override fun onCreateSuccess(sessionDescription: SessionDescription) = logD(TAG) { "Successfully created session description (type=$type)" }
        /**
         * Any failure to apply a local or remote description ends the connection with an Error
         * reason that carries the message.
         */
        override fun onSetFailure(error: String?) {
            val message = "Failed to set session description (type=$type): $error"
            logE(TAG) { message }
            disconnectInternal(DisconnectReason.Error(message))
        }
        override fun onCreateFailure(error: String?) {
            val message = "Failed to create session description: $error"
            logD(TAG) { message }
            disconnectInternal(DisconnectReason.Error(message))
        }
    }

    private fun getIceServers(): List<PeerConnection.IceServer> {
        val daemon: String
        val xUser: String
        val xPassword: String
        // The when must cover every build type for the three vals to be definitely assigned. DEV2
        // uses the first host, and all other types use the second.
        when (DynamicCloudConfig.getBuildConfigCloudType()) {
            DynamicCloudConfig.CloudConfigBuildType.DEV2 -> {
                daemon = U1_XIRSYS
                xUser = CDEV2_USER
                xPassword = CDEV2_PASSWORD
            }
            DynamicCloudConfig.CloudConfigBuildType.ALPHA -> {
                daemon = U2_XIRSYS
                xUser = ALPHA_USER
                xPassword = ALPHA_PASSWORD
            }
            DynamicCloudConfig.CloudConfigBuildType.BETA -> {
                daemon = U2_XIRSYS
                xUser = BETA_USER
                xPassword = BETA_PASSWORD
            }
            DynamicCloudConfig.CloudConfigBuildType.RELEASE -> {
                daemon = U2_XIRSYS
                xUser = RELEASE_USER
                xPassword = RELEASE_PASSWORD
            }
        }

        // For example, ALPHA yields "stun:u2.xirsys.com" and
        // "turn:u2.xirsys.com:80?transport=udp", both carrying the ALPHA username and password.
        return ICE_SERVER_TEMPLATES.map { PeerConnection.IceServer
                .builder(it.format(daemon))
                .setUsername(xUser)
                .setPassword(xPassword)
                .createIceServer() }
    }

    private fun buildMediaConstraints(): MediaConstraints {
        val mediaConstraints = MediaConstraints()
        // Both receive directions are mandatory, so the offer asks for remote video and audio even
        // when no local microphone track was added.
        mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
        mediaConstraints.mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
        return mediaConstraints
    }

    class Factory @Inject constructor(
            private val dispatchers: Provider<AppDispatchers>,
            private val control: Provider<SavantControlFacade>,
            private val context: Provider<Context>) {
        fun create(cameraId: String, componentId: String, enableMicrophone: Boolean): RingClient {
            // When the facade has no home id, the literal "disconnected" is used as the id in
            // later cloud requests.
            val homeId = control.get().getHomeId() ?: "disconnected"
            return RingClient(cameraId, componentId, homeId, enableMicrophone, dispatchers.get(), context.get())
        }
    }

    private fun enableTrack(enabled: Boolean, track: MediaStreamTrack) {
        // A failure to switch one track is logged and does not stop the loops in startCall,
        // endCall or onAddStream from handling the remaining tracks.
        try {
            track.setEnabled(enabled)
        } catch (exception: Exception) {
            logE(TAG, exception) { "Could not update track enabled=$enabled trackId=${track.id()}" }
        }
    }

    private fun closeRemoteSession(sessionId: String) {
        // Fire-and-forget: the result is only logged, and disconnectInternal does not wait for it.
        HomeRequest().stopRingLiveView(homeId, cameraId, sessionId, false, object : ResourceRequest.RequestCallback {
            override fun onSuccess(response: JSONObject?) =
                    logD(TAG) { "Close remote session $sessionId for $cameraId success: $response" }
            override fun onFailure(responseCode: Int, response: String?) =
                    logE(TAG) { "Failed to close remote session ($responseCode): $response" }
        })
    }

    internal suspend fun fetchRemoteSession(localSdp: SessionDescription) =
            suspendCancellableCoroutine<RingRemoteSession> { cont ->
                val request = HomeRequest().startRingLiveView(homeId, cameraId, localSdp.description, false, object : ResourceRequest.RequestCallback {
                    override fun onSuccess(response: JSONObject) {
                        try {
                            val session = RingRemoteSession.create(response)
                            cont.resume(session)
                        } catch (e: Exception) {
                            // A parse failure is checked for a nested
                            // viewUrl.partnerResponse.error_code of DEVICE_OFFLINE. If it matches,
                            // a DeviceOffline state is published before the exception is rethrown
                            // to the caller.
                            val viewUrl = response.optJSONObject(VIEW_URL)?.optJSONObject(
                                PARTNER_RESPONSE)
                            if (viewUrl?.optString(ERROR_CODE) == DEVICE_OFFLINE) {
                                logE(TAG) { "Device offline, exception: ${e.localizedMessage}" }
                                state.onNext(RingClientState.Disconnected(DisconnectReason.DeviceOffline))
                            }
                            cont.resumeWithException(e)
                        }
                    }

                    override fun onFailure(responseCode: Int, response: String?) {
                        logE(TAG) { "Failed to fetch remote session ($responseCode): $response" }
                        // Only the two exact messages get their own reasons; any other failure
                        // text just becomes the exception message.
                        if (response == DEVICE_NOT_LINKED) state.onNext(RingClientState.Disconnected(DisconnectReason.DeviceNotLinked)) else if (response == INVALID_COMPONENT) state.onNext(
                            RingClientState.Disconnected(DisconnectReason.InvalidComponent))
                        cont.resumeWithException(Exception(response))
                    }
                })

                // The cancellation handler is registered only while the continuation is still
                // active. When the coroutine is cancelled, the handler cancels the HTTP request
                // unless it is already cancelled.
                if (!cont.isCancelled) {
                    cont.invokeOnCancellation {
                        if (!request.isCanceled()) {
                            request.cancel()
                        }
                    }
                }
            }

    /**
     * Delegates to the repository built with isLocalClient set to false; its results reach
     * subscribers of observeSnapshot.
     */
    suspend fun updateSnapshot() = ringSnapshots.updateSnapshot()
}
