/*
 * Immutable state for the security status screen: shown items and sensors, available rooms and
 * systems, and the chosen system, room and summary. Every field has a default, so a no-argument
 * instance is empty.
 */
package com.selrono.controlapp.dev.security.status

import com.selrono.controlapp.dev.security.model.SensorSummary
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.evrino.mvi.MviState

data class SecurityStatusViewState(
    val items: List<SecuritySensorListItem> = emptyList(),
    val rooms: List<Room> = emptyList(),
    val systems: List<Service> = emptyList(),
    val selectedSystem: Service? = null,
    val selectedRoom: Room? = null,
    val selectedSummary: SensorSummary? = null,
    val sensors: List<SecuritySensorListItem> = emptyList()
) : MviState
