/*
 * Holds the visibility flags for the audio settings screen; each is false, hidden, until the view
 * model sets it.
 */
package com.selrono.controlapp.settings.audiosettings

import com.evrino.mvi.MviState

data class AudioSettingsViewState(
    val showSurroundSound: Boolean = false,
    val showEqualizerSettings: Boolean = false,
    val showSpeakerSetup: Boolean = false,
    val showDefaultRooms: Boolean = false,
    val showSpotifyRooms: Boolean = false
) : MviState
