/*
 * Sibling row type of H264CameraListItem; data class equality rests only on the entity.
 */
package com.selrono.controlapp.dev.securitycameras

import com.selrono.core.data.SavantEntities

data class MJPEGCameraListItem(override val entity: SavantEntities.CameraEntity) : CameraListItem(entity)
