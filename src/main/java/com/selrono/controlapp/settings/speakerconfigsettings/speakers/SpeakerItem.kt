/*
 * Pairs a speaker service with its current mode for one row of the speaker list.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.speakers

import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerMode
import com.selrono.core.data.service.Service

data class SpeakerItem(
    val service: Service,
    val mode: SpeakerMode
)
