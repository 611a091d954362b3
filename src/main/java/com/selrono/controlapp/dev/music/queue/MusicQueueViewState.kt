/*
 * Holds the screen state for a music queue as one immutable MviState: the queue nodes, the playing
 * item, playback and shuffle/repeat settings, and the device as an Async value that starts
 * Uninitialized.
 */
package com.selrono.controlapp.dev.music.queue

import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.controlapp.dev.music.model.MusicRepeatMode
import com.selrono.core.data.SavantDevice
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

/**
 * spotifyConnectInUse is computed when an instance is constructed, so a copy with a new
 * streamingService gets a fresh value.
 */
data class MusicQueueViewState(
        val nodes: List<MusicNode> = listOf(),
        val playingUid: String = "",
        val pauseStatus: Boolean = false,
        val playingProgress: Int = 0,
        val streamingService: String = "",
        val shuffleAvailable: Boolean = true,
        val shuffleStatus: Boolean = false,
        val repeatAvailable: Boolean = true,
        val repeatMode: MusicRepeatMode = MusicRepeatMode.REPEAT_OFF,
        val completeDevice: Async<SavantDevice> = Uninitialized
) : MviState {

    // True when playback is coming from Spotify Connect
    val spotifyConnectInUse = streamingService == "connect"
}
