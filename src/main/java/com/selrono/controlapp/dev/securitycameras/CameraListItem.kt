/*
 * Sealed base for camera list rows, each carrying the camera entity it shows.
 */
package com.selrono.controlapp.dev.securitycameras

import com.selrono.core.data.SavantEntities

sealed class CameraListItem(open val entity: SavantEntities.CameraEntity)
