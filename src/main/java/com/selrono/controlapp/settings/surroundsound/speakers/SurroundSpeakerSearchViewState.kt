/*
 * Immutable MVI state that pairs the current setup state, which starts at Initializing, with the
 * discovered speakers and the latest discovery state, which is null until set.
 */
package com.selrono.controlapp.settings.surroundsound.speakers

import com.selrono.controlapp.settings.surroundsound.model.WisaDiscoveryState
import com.selrono.controlapp.settings.surroundsound.model.WisaSpeaker
import com.evrino.mvi.MviState

data class SurroundSpeakerSearchViewState(
    val state: SurroundSetupState = SurroundSetupState.Initializing,
    val speakers: List<WisaSpeaker> = listOf(),
    val discoveryState: WisaDiscoveryState? = null
) : MviState
