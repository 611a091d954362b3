/*
 * Models the client connection as Disconnected with a reason, Connecting, or Ready with its WebRTC
 * video and audio tracks.
 */
package com.selrono.controlapp.dev.ring

import org.webrtc.AudioTrack
import org.webrtc.VideoTrack

sealed class RingClientState {
    data class Disconnected(val reason: DisconnectReason = DisconnectReason.Uninitialized) : RingClientState()
    object Connecting : RingClientState()
    data class Ready(val videoTracks: List<VideoTrack>, val audioTracks: List<AudioTrack>) : RingClientState()
}
