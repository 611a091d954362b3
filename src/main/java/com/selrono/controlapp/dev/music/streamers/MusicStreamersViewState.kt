/*
 * Holds the streamer rows the fragment lists, starting with an empty list.
 */
package com.selrono.controlapp.dev.music.streamers

import com.evrino.mvi.MviState

data class MusicStreamersViewState(
        val items: List<MusicStreamerItem> = emptyList()
) : MviState
