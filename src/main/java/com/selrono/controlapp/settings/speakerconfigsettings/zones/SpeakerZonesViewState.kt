/*
 * State whose zone list starts as Loading until zones arrive.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.zones

import com.evrino.mvi.Async
import com.evrino.mvi.Loading
import com.evrino.mvi.MviState

data class SpeakerZonesViewState(
    val zones: Async<List<String>> = Loading()
): MviState
