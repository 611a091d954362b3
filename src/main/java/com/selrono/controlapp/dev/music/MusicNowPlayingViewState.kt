/*
 * Holds everything a music now-playing screen shows as one immutable MviState value, where each
 * change is a new copy and every field has a default, so an empty instance stands for nothing
 * playing.
 */
package com.selrono.controlapp.dev.music

import com.selrono.controlapp.dev.music.model.MusicRepeatMode
import com.selrono.controlapp.dev.music.model.TransportAction
import com.selrono.core.data.SavantDevice
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

/**
 * Shuffle and repeat default to available but switched off, while completeDevice begins
 * Uninitialized until a device result arrives.
 */
data class MusicNowPlayingViewState(
    val songName: String = "",
    val artistName: String = "",
    val albumName: String = "",
    val artwork: String = "",
    val showExplicit: Boolean = false,
    val songProgress: Int = 0,
    val elapsedTime: String = "",
    val remainingTime: String = "",
    val pauseStatus: Boolean = false,
    val streamingService: String = "",
    val shuffleAvailable: Boolean = true,
    val shuffleStatus: Boolean = false,
    val repeatAvailable: Boolean = true,
    val repeatMode: MusicRepeatMode = MusicRepeatMode.REPEAT_OFF,
    val songLiked: Boolean = false,
    val streamingSourceTitle: String = "",
    val transportActions: List<TransportAction> = listOf(),
    val seekDisabled: Boolean = false,
    val completeDevice: Async<SavantDevice> = Uninitialized
) : MviState
