/*
 * Holds the room-to-preset list as an Async load result.
 */
package com.selrono.controlapp.settings.equalizer.rooms

import com.selrono.controlapp.settings.equalizer.model.EqualizerRoomToPresets
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class EQRoomPresetViewState(
    val roomPresets: Async<List<EqualizerRoomToPresets>> = Uninitialized
) : MviState
