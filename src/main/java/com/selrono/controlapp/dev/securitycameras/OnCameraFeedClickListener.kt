/*
 * Callback that receives the camera entity of a tapped feed row.
 */
package com.selrono.controlapp.dev.securitycameras

import com.selrono.core.data.SavantEntities

interface OnCameraFeedClickListener {
    fun onCameraFeedClicked(camera: SavantEntities.CameraEntity)
}
