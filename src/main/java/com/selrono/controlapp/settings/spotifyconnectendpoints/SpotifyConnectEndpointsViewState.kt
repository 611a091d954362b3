/*
 * Holds the endpoint list and a loading flag, starting empty and loading.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import com.evrino.mvi.MviState

data class SpotifyConnectEndpointsViewState(
    val endpoints: List<SpotifyConnectEndpoint> = emptyList(),
    val isLoading: Boolean = true
) : MviState
