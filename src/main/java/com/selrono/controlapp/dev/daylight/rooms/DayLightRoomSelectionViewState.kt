/*
 * State for the room selection screen: a curve name and its rooms, both empty by default.
 */
package com.selrono.controlapp.dev.daylight.rooms

import com.selrono.controlapp.dev.daylight.model.DayLightRoom
import com.evrino.mvi.MviState

data class DayLightRoomSelectionViewState(
    val curveName: String = "",
    val rooms: List<DayLightRoom> = listOf()
) : MviState
