/*
 * Pairs a display name with its SpeakerMode for one row.
 */
package com.selrono.controlapp.settings.speakerconfigsettings.modes

import com.selrono.controlapp.settings.speakerconfigsettings.SpeakerMode

data class SpeakerModeListItem(
    val name: String,
    val mode: SpeakerMode
)
