/*
 * Camera entity wrapped as the item bound by RemoteMJPEGCameraViewHolder.
 */
package com.selrono.controlapp.dev.securitycameras

import com.selrono.core.data.SavantEntities

data class RemoteMJPEGCameraListItem(override val entity: SavantEntities.CameraEntity) : CameraListItem(entity)
