/*
 * One row of the distribution list: a room, its services, and the flags the adapter uses for the
 * checkbox and to disable the current room.
 */
package com.selrono.controlapp.distribution

import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service

data class DeviceDistributionListItem(
    val room: Room,
    val deviceActiveService: Service? = null,
    val roomActiveServices: List<Service> = emptyList(),
    val servicesForRoom: List<Service> = emptyList(),
    val isActive: Boolean = false,
    val isCurrentRoom: Boolean = false
)
