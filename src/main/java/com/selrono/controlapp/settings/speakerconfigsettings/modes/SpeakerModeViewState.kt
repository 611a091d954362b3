/*
 * Holds the mode options and the current selection, which stays Uninitialized until an observed
 * configuration or user choice replaces it.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.modes

import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerMode
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class SpeakerModeViewState(
    val speakerModes: List<SpeakerModeListItem> = emptyList(),
    val selectedMode: Async<SpeakerMode> = Uninitialized
) : MviState
