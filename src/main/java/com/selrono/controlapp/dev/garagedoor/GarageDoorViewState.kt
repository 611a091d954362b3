/*
 * Screen state for the garage door list; it starts loading, with no doors and video tracks
 * enabled.
 */
package com.selrono.controlapp.dev.garagedoor

import com.evrino.mvi.MviState

data class GarageDoorViewState(
    val loading: Boolean = true,
    val garageDoors: List<GarageDoorListItem> = emptyList(),
    val videoTracksEnabled: Boolean = true
) : MviState
