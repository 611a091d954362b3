/*
 * Names the speaker output modes and gives each one its display string resource.
 */
package com.selrono.controlapp.settings.speakerconfigsettings

import androidx.annotation.StringRes
import com.selrono.controlapp.R

enum class SpeakerMode {
    MONO,
    STEREO,
    UNKNOWN;

    @StringRes
    fun getStringResource(): Int = when (this) {
        SpeakerMode.MONO -> R.string.mono
        SpeakerMode.STEREO -> R.string.stereo
        // UNKNOWN has no label and returns 0.
        SpeakerMode.UNKNOWN -> 0
    }
}
