/*
 * Holds the streamer devices shown for selection, empty until the repository emits.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import com.selrono.core.data.SavantDevice
import com.evrino.mvi.MviState

data class SpotifyEndpointStreamersViewState(
    val streamers: List<SavantDevice> = listOf()
) : MviState
