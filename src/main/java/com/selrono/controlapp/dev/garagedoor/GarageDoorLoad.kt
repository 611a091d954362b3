package com.selrono.controlapp.dev.garagedoor

import com.selrono.controlapp.dev.cameras.CameraStreamType
import com.selrono.core.data.SavantEntities

/**
 * A single garage door together with its optional camera feed.
 */
data class GarageDoorLoad(
    val garageDoorEntity: SavantEntities.GarageEntity,
    val cameraEntity: SavantEntities.CameraEntity?,
    val streamType: CameraStreamType?
)
