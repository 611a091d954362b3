/*
 * Holds the volume details of one room, its active service, mute flag, volume type and level, for
 * the volume distribution list.
 */
package com.selrono.controlapp.volume

import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.volume.VolumeType

data class VolumeDistributionListItem(
    val room: Room,
    val activeService: Service,
    val isMuted: Boolean = false,
    val volumeType: VolumeType = VolumeType.RELATIVE,
    val volume: Int = 0)
