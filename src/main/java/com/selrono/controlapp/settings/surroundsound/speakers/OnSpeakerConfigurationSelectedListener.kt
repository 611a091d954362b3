/*
 * Receives the three choices that can be made for a single WisaSpeaker; only onSurroundSelected
 * also passes the chosen WisaSurroundType.
 */
package com.selrono.controlapp.settings.surroundsound.speakers

import com.selrono.controlapp.settings.surroundsound.model.WisaSpeaker
import com.selrono.controlapp.settings.surroundsound.model.WisaSurroundType

interface OnSpeakerConfigurationSelectedListener {
    fun onSurroundSelected(item: WisaSpeaker, surroundType: WisaSurroundType)
    fun onSurroundSubSelected(item: WisaSpeaker)
    fun onLocateSelected(item: WisaSpeaker)
}
