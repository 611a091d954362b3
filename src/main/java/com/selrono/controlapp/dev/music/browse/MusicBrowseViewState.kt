/*
 * Holds the music browse screen's state: the listed nodes, a submenu, a background key, the device
 * loading status and now-playing details. Every field has a default, so MusicBrowseViewState()
 * builds an empty state.
 */
package com.selrono.controlapp.dev.music.browse

import com.selrono.controlapp.dev.music.model.MusicNode
import com.selrono.core.data.SavantDevice
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class MusicBrowseViewState(
        val nodes: List<MusicNode> = emptyList(),
        val backgroundKey: String = "",
        val completeDevice: Async<SavantDevice> = Uninitialized,
        val nodeSubmenu: List<MusicNode> = emptyList(),
        val displayNowPlaying: Boolean = false,
        val nowPlayingUri: String = "",
        val nowPlayingPauseStatus: Boolean = false) : MviState
