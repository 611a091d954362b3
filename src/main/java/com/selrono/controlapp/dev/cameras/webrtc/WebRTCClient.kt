/*
 * Runs one WebRTC peer connection that only receives camera video, and publishes the incoming
 * media streams keyed by stream id. It creates an offer, gets the remote answer from
 * remoteSdpHelper, and sends each local ICE candidate through the control facade. Start, stop,
 * retry and stream-map updates run as tasks on a single RxJava worker, which runs its tasks one at
 * a time in submission order, so these steps never interleave. A failed connection or a failed
 * remote SDP fetch tears the connection down and rebuilds it while the client is started; a failed
 * create or set of a description stops it for good. Callers watch a camera's video track and stats
 * by stream id, and send start or stop commands over the data channel.
 */
package com.selrono.controlapp.dev.cameras.webrtc

import android.util.Log
import com.selrono.config.DynamicCloudConfig
import com.selrono.config.DynamicCloudConfig.CloudConfigBuildType
import com.selrono.controlapp.dev.cameras.webrtc.WebRTCStatsManager.StreamStats
import com.selrono.core.connection.SavantMessages.RTCSignalingRequest
import com.selrono.core.data.SavantEntities.CameraEntity
import com.selrono.core.msgpack.ObjectPack
import com.selrono.data.facade.SavantControlFacade
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.nio.ByteBuffer
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack

class WebRTCClient(
        internal val control: SavantControlFacade,
        internal val remoteSdpHelper: WebRTCRemoteSdpHelper) {

    companion object {
        /**
         * TURN credentials, paired with a host by build type in rtcConfiguration.
         */
        private const val ALPHA_USER = "YOUR_ALPHA_TURN_USERNAME"
        private const val ALPHA_PASSWORD = "YOUR_ALPHA_TURN_PASSWORD"

        private const val BETA_USER = "YOUR_BETA_TURN_USERNAME"
        private const val BETA_PASSWORD = "YOUR_BETA_TURN_PASSWORD"

        private const val CDEV2_USER = "YOUR_CDEV2_TURN_USERNAME"
        private const val CDEV2_PASSWORD = "YOUR_CDEV2_TURN_PASSWORD"

        private const val RELEASE_USER = "YOUR_RELEASE_TURN_USERNAME"
        private const val RELEASE_PASSWORD = "YOUR_RELEASE_TURN_PASSWORD"

        private const val U1_XIRSYS = "u1.xirsys.com"
        private const val U2_XIRSYS = "u2.xirsys.com"

        private const val COMMAND = "Command"
        private const val START_CAMERA_STREAM = "StartCameraStream"
        private const val STOP_CAMERA_STREAM = "StopCameraStream"
        private const val STREAM_ID = "StreamID"

        /**
         * Asks for incoming video only. No local tracks are ever added, so the offer exists only
         * to pull the camera stream.
         */
        private val SDP_MEDIA_CONSTRAINTS = MediaConstraints().apply {
            mandatory.add(MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
            mandatory.add(MediaConstraints.KeyValuePair("OfferToReceiveAudio", "false"))
        }

        /**
         * Each %s becomes the chosen host, so one server entry carries a STUN URL and two UDP TURN
         * URLs, e.g. turn:<host>:3478?transport=udp.
         */
        private val ICE_SERVERS = listOf("stun:%s", "turn:%s:80?transport=udp", "turn:%s:3478?transport=udp")

        private val TAG: String = WebRTCClient::class.java.simpleName
    }

    /**
     * Every task on this worker runs after the tasks scheduled before it and never overlaps them.
     * The fields below rely on this ordering, not on locks.
     */
    private val worker = Schedulers.io().createWorker()

    /**
     * Written only inside worker tasks. It stays true from start until stop, and retryConnection
     * checks it so that a retry after stop does nothing.
     */
    private var isStarted = false
    private var peerConnection: PeerConnection? = null
    private var dataChannel: WebRTCDataChannel? = null
    private var statsManager: WebRTCStatsManager? = null

    /**
     * Starts as an empty map, so value is never null and the !! reads below hold. Each update
     * emits a new copied map and never mutates one that was already emitted.
     */
    private val mediaStreams = BehaviorSubject.createDefault<Map<String, MediaStream>>(emptyMap())

    fun start() {
        worker.schedule {
            // The guard makes repeated start calls harmless. Only stop clears the flag, so the
            // client can be started again afterwards.
            if (!isStarted) {
                isStarted = true
                startInternal()
            }
        }
    }

    private fun startInternal() {
        // Scheduling again queues creation behind any teardown already queued. retryConnection
        // depends on this, because its stopInternal runs before this task.
        worker.schedule {
            val peerConnection = peerConnectionFactory.createPeerConnection(rtcConfiguration, connectionObserver)
            if (peerConnection != null) {
                this.peerConnection = peerConnection
                dataChannel = WebRTCDataChannel(peerConnection)
                statsManager = WebRTCStatsManager(peerConnection)
                // The offer kicks off the chain in sdpObserver: local description, then remote
                // fetch, then remote description.
                peerConnection.createOffer(sdpObserver, SDP_MEDIA_CONSTRAINTS)
            } else {
                Log.e(TAG, "Failed to initialize peer connection")
                // Leaves isStarted true, so a later retryConnection, if one is triggered, will try
                // again.
                stopInternal()
            }
        }
    }

    fun stop() {
        worker.schedule {
            isStarted = false
            stopInternal()
        }
    }

    fun observeVideoTrack(entity: CameraEntity, isFullScreen: Boolean): Observable<VideoTrack> {
        val streamID = entity.getVideoStreamId(isFullScreen)
        // switchMap drops the previous inner source on each new map. Every map that holds the id
        // re-emits its first video track, an absent id emits nothing, and the stream never
        // completes, so subscribers must dispose.
        return mediaStreams.switchMap { streamMap ->
            Observable.create<VideoTrack> {
                if (streamMap.containsKey(streamID)) {
                    val mediaStream = streamMap.getValue(streamID)
                    // first() throws if the stream has no video track.
                    val videoTrack = mediaStream.videoTracks.first()
                    it.onNext(videoTrack)
                }
            }
        }
    }

    fun sendStreamingRequest(entity: CameraEntity, isFullScreen: Boolean, isStarting: Boolean) {
        val streamId = entity.getVideoStreamId(isFullScreen)
        val requestMap = hashMapOf<String, String>()
        try {
            requestMap[STREAM_ID] = streamId
            // The far end gets a two-entry map, e.g. {StreamID: id, Command: StartCameraStream},
            // packed by ObjectPack. Packing errors surface as IOException and are only printed.
            requestMap[COMMAND] = if (isStarting) { START_CAMERA_STREAM } else { STOP_CAMERA_STREAM }
            val packer = ObjectPack()
            val map = packer.write(requestMap)
            // The true flag sends the packed bytes as a binary message rather than text.
            val statsMessage = DataChannel.Buffer(ByteBuffer.wrap(map), true)
            sendControlMessage(statsMessage)
        }
        catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun observeStats(entity: CameraEntity, isFullScreen: Boolean): Observable<StreamStats> {
        val streamId = entity.getVideoStreamId(isFullScreen)
        // Binds to whichever stats manager exists at call time. Before start, this gives an
        // Observable that completes at once, and it does not follow a rebuilt connection.
        return statsManager?.observeStats(streamId) ?: Observable.empty()
    }

    /** Sends a control message over the data channel, if one is open */
    private fun sendControlMessage(message: DataChannel.Buffer) {
        // Runs on the worker so it sees the channel as left by earlier start or stop tasks.
        // Without an open channel the message is dropped and logged.
        worker.schedule {
            val dataChannel = this.dataChannel
            if (dataChannel != null) {
                dataChannel.sendMessage(message)
            }
            else {
                Log.e(TAG, "Attempted to send message when data channel not available")
            }
        }
    }

    /**
     * The factory is built on first read and reused. Both codecs share the same EGL context.
     */
    private val peerConnectionFactory: PeerConnectionFactory by lazy {
            // Both codec factories take the shared EGL context from EglBaseFactory.
            val options = PeerConnectionFactory.Options()
            PeerConnectionFactory.builder()
                    .setOptions(options)
                    .setVideoEncoderFactory(VideoEncoderFactory(EglBaseFactory.getEglBase().eglBaseContext))
                    .setVideoDecoderFactory(VideoDecoderFactory(EglBaseFactory.getEglBase().eglBaseContext))
                    .createPeerConnectionFactory()
        }

    private val rtcConfiguration: PeerConnection.RTCConfiguration
        get() {
            val username: String
            val credential: String
            val server: String
            // Every branch assigns all three vals. A new build type without a branch would leave
            // them unassigned and fail to compile.
            when (DynamicCloudConfig.getBuildConfigCloudType()) {
                CloudConfigBuildType.RELEASE -> {
                    username = RELEASE_USER
                    credential = RELEASE_PASSWORD
                    server = U2_XIRSYS
                }
                CloudConfigBuildType.BETA -> {
                    username = BETA_USER
                    credential = BETA_PASSWORD
                    server = U2_XIRSYS
                }
                CloudConfigBuildType.ALPHA -> {
                    username = ALPHA_USER
                    credential = ALPHA_PASSWORD
                    server = U2_XIRSYS
                }
                CloudConfigBuildType.DEV2 -> {
                    username = CDEV2_USER
                    credential = CDEV2_PASSWORD
                    server = U1_XIRSYS
                }
            }
            val formattedIceServers = ArrayList<String>(ICE_SERVERS.size)
            for (iceServer in ICE_SERVERS) {
                formattedIceServers.add(String.format(iceServer, server))
            }
            // One IceServer holds all three URLs, so they share one username and password.
            val iceServers = listOf(PeerConnection.IceServer.builder(formattedIceServers)
                .setUsername(username)
                .setPassword(credential)
                .createIceServer())
            val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
            rtcConfig.disableIpv6 = false
            // Candidates are gathered once per connection, and a failed connection is rebuilt
            // rather than regathered.
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE
            // Plan B delivers remote media through onAddStream, which is where this client fills
            // mediaStreams; onAddTrack is left empty.
            rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.PLAN_B
            return rtcConfig
        }

    private fun stopInternal() {
        worker.schedule {
            peerConnection.let {
                // Disposing the pending remote SDP fetch first keeps a late answer from reaching a
                // torn-down connection.
                sdpObserver.remoteSdpDisposable?.dispose()
                sdpObserver.remoteSdpDisposable = null
                dataChannel?.dispose()
                peerConnection?.dispose()
                statsManager?.dispose()

                // Emptying the map makes observeVideoTrack subscribers stop getting tracks from
                // the old connection.
                mediaStreams.onNext(emptyMap())

                peerConnection = null
                dataChannel = null
                statsManager = null
            }
        }
    }

    /**
     * Called on connection failure and on a failed remote SDP fetch. Both steps queue their own
     * tasks in order, so teardown finishes before the new offer starts.
     */
    internal fun retryConnection() {
        worker.schedule {
            if (isStarted) {
                stopInternal()
                startInternal()
            }
        }
    }

    private val connectionObserver: PeerConnection.Observer = object : PeerConnection.Observer {

        override fun onIceCandidate(iceCandidate: IceCandidate) {
            Log.d(TAG, "Peer Connection discovered local candidate: " + iceCandidate.serverUrl)
            // Each local candidate is sent at once to the control side, without waiting for
            // gathering to finish.
            val message = RTCSignalingRequest(hashMapOf<Any, Any>("requestType" to "iceCandidate", "body" to iceCandidate.sdp))
            control.sendMessage(message)
        }

        override fun onIceConnectionChange(iceConnectionState: PeerConnection.IceConnectionState) {
            Log.d(TAG, "Peer Connection new ICE Connection state " + iceConnectionState)
        }

        override fun onIceGatheringChange(iceGatheringState: PeerConnection.IceGatheringState) {
            Log.d(TAG, "Peer Connection new ICE Gathering state: " + iceGatheringState)
        }

        override fun onSignalingChange(signalingState: PeerConnection.SignalingState) {
            Log.d(TAG, "Peer Connection new Signaling state: " + signalingState)
        }

        override fun onAddStream(mediaStream: MediaStream) {
            worker.schedule {
                Log.d(TAG, "Peer Connection did add stream: " + mediaStream.id)
                // Incoming tracks start disabled. Failures are logged per track, so one bad track
                // does not stop the stream from being published.
                mediaStream.videoTracks.forEach {
                    disableTrack(it)
                }
                mediaStream.audioTracks.forEach {
                    disableTrack(it)
                }

                // Copy, add, emit. For example, a stream with id a added to an empty map emits
                // {a}, and a later b emits {a, b}.
                val currentValue = HashMap(mediaStreams.value!!)
                currentValue[mediaStream.id] = mediaStream

                mediaStreams.onNext(currentValue)
            }
        }

        override fun onRemoveStream(mediaStream: MediaStream) {
            worker.schedule {
                Log.d(TAG, "Peer Connection did remove stream: " + mediaStream.id)
                // Removing an unknown id still emits a new map, which re-emits tracks to every
                // observer whose id remains.
                val currentValue = HashMap(mediaStreams.value!!)
                currentValue.remove(mediaStream.id)

                mediaStreams.onNext(currentValue)
            }
        }

        private fun disableTrack(track: MediaStreamTrack) {
            try {
                track.setEnabled(false)
            }
            catch (e: Exception) {
                Log.e(TAG, "Could not disable track '${track.id()}", e)
            }
        }

        override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>) {
            Log.d(TAG, "Peer connection removed local candidates: $candidates")
        }

        override fun onAddTrack(receiver: RtpReceiver, addedStream : Array<MediaStream>) {
        }

        override fun onConnectionChange(newState: PeerConnection.PeerConnectionState) {
            Log.d(TAG, "Connection state changed $newState")
            // Only FAILED triggers a rebuild. Other states are logged only.
            if (newState == PeerConnection.PeerConnectionState.FAILED) {
                retryConnection()
            }
        }

        override fun onDataChannel(channel: DataChannel) {
        }

        override fun onIceConnectionReceivingChange(receiving: Boolean) {
        }

        override fun onRenegotiationNeeded() {
        }
    }

    private val sdpObserver = object : SdpObserver {

        // Holds the current remote SDP fetch. Both onSetSuccess and stopInternal dispose it, so at
        // most one fetch stays live.
        var remoteSdpDisposable: Disposable? = null

        override fun onCreateSuccess(sdp: SessionDescription) {
            // Passing this as the observer sends the set result back to onSetSuccess.
            peerConnection?.setLocalDescription(this, sdp)
        }

        override fun onCreateFailure(error: String) {
            Log.e(TAG, "Failed to create session description $error")
            // stop clears isStarted, so description errors end the session with no retry.
            stop()
        }
        override fun onSetFailure(error: String) {
            Log.e(TAG, "Failed to set session description $error")
            stop()
        }

        override fun onSetSuccess() {
            val observer: SdpObserver = this

            peerConnection?.apply {

                // A local description with no remote one means the offer was just applied and the
                // answer is still needed. Both set means the answer was applied.
                if (remoteDescription == null && localDescription != null) {
                    Log.d(TAG, "Local SDP set successfully: ${localDescription.description}")

                    remoteSdpDisposable?.dispose()
                    // The answer is applied on the worker, and only if this same connection is
                    // still current. A reply that arrives after a retry is ignored.
                    remoteSdpDisposable = remoteSdpHelper.getRemoteSdp(localDescription)
                        .subscribe(
                            { sdp -> worker.schedule { if (peerConnection === this@apply) setRemoteDescription(observer, sdp) } },
                            { error ->
                                Log.e(TAG, "Failed to obtain remote session description", error)
                                // Fetch errors rebuild the connection instead of stopping it.
                                retryConnection()
                            }
                        )
                }
                else if (remoteDescription != null && localDescription != null) {
                    Log.d(TAG, "Remote SDP set successfully: ${localDescription.description}")
                }
            }
        }
    }
}
