/*
 * Immutable view state holding the speaker items, which default to an empty list.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.speakers

import com.evrino.mvi.MviState

data class SpeakerSelectionViewState(
    val speakers: List<SpeakerItem> = emptyList()
) : MviState
