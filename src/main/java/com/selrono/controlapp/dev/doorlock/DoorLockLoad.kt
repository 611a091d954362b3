/*
 * Pairs a door lock entity with an optional camera entity and stream type, either of which may be
 * null.
 */
package com.selrono.controlapp.dev.doorlock

import com.selrono.controlapp.dev.cameras.CameraStreamType
import com.selrono.core.data.SavantEntities

data class DoorLockLoad(
    val doorLockEntity: SavantEntities.DoorLockEntity,
    val cameraEntity: SavantEntities.CameraEntity?,
    val streamType: CameraStreamType?
)
