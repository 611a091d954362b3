/*
 * Pairs a room with the service currently active in it.
 */
package com.selrono.controlapp.volume

import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service

data class ActiveRoomServiceData(
    val room: Room,
    val activeService: Service
)
