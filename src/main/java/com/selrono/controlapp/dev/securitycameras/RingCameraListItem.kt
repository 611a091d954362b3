/*
 * Camera entity wrapped as its own distinct CameraListItem type.
 */
package com.selrono.controlapp.dev.securitycameras

import com.selrono.core.data.SavantEntities

data class RingCameraListItem(override val entity: SavantEntities.CameraEntity) : CameraListItem(entity)
