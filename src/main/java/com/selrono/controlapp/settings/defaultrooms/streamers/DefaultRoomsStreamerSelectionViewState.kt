/*
 * Holds the on-screen streamer list; loading starts true with no streamers.
 */
package com.selrono.controlapp.settings.defaultrooms.streamers

import com.evrino.mvi.MviState

data class DefaultRoomsStreamerSelectionViewState(
    val isLoading: Boolean = true,
    val streamers: List<StreamerItem> = emptyList()
) : MviState
