/*
 * Derives the endpoint name shown while creating an endpoint: a typed roomName wins, and otherwise
 * a name is built from the selected rooms.
 */
package com.selrono.controlapp.settings.spotifyconnectendpoints

import com.evrino.mvi.MviState

data class SpotifyEndpointCreationViewState(
    val roomName: String = "",
    val endpointRooms: List<SpotifyEndpointRoom> = emptyList(),
    val slot: Int = 1
) : MviState {
    /**
     * These derived values are computed at construction, so each copy() recomputes them.
     */
    val selectedRooms: List<SpotifyEndpointRoom> = endpointRooms.filter { it.isSelected }
    /**
     * Selected Kitchen, Hall and Bath give "Kitchen + 2"; one room gives its own name; no
     * selection gives an empty string.
     */
    private val defaultEndpointName: String = if (selectedRooms.size > 1) {
        "${selectedRooms.first().name} + ${selectedRooms.size - 1}"
    } else {
        selectedRooms.firstOrNull()?.name.orEmpty()
    }
    val roomNameForSelectedRooms = if (roomName.isNotEmpty()) roomName else defaultEndpointName
}
