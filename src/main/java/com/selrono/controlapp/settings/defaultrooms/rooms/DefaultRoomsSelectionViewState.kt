/*
 * Holds the room list for default-room selection and works out, on each read, the selected
 * StreamerRoom values in list order.
 */
package com.selrono.controlapp.settings.defaultrooms.rooms

import com.selrono.controlapp.settings.defaultrooms.StreamerRoom
import com.evrino.mvi.MviState

data class DefaultRoomsSelectionViewState(
        val roomItems: List<DefaultRoomItem> = emptyList()
) : MviState {
    val selectedRooms: List<StreamerRoom>
        get() = roomItems.filter { it.isSelected }.map { it.streamerRoom }
}
