/*
 * Pairs a streamer room with a list of services and whether the room is selected.
 */
package com.selrono.controlapp.settings.defaultrooms.rooms

import com.selrono.controlapp.settings.defaultrooms.StreamerRoom
import com.selrono.core.data.service.Service

data class DefaultRoomItem (
    val streamerRoom: StreamerRoom,
    val services: List<Service>,
    val isSelected: Boolean
)
