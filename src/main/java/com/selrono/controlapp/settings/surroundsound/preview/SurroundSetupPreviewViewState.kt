/*
 * Screen state holding the speaker list, empty until the repository delivers one.
 */
package com.selrono.controlapp.settings.surroundsound.preview

import com.selrono.controlapp.settings.surroundsound.model.WisaSpeaker
import com.evrino.mvi.MviState

data class SurroundSetupPreviewViewState(
    val speakers: List<WisaSpeaker> = emptyList()
) : MviState
