/*
 * Callback through which the room list reports the room row that was tapped.
 */
package com.selrono.controlapp.settings.equalizer.rooms

import com.selrono.controlapp.settings.equalizer.model.EqualizerRoomToPresets

interface EQApplyPresetRoomsListener {
    fun roomItemClicked(item: EqualizerRoomToPresets)
}
