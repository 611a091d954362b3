/*
 * Callback receiving the camera entity of a tapped camera feed.
 */
package com.selrono.controlapp.dev.garagedoor

import com.selrono.core.data.SavantEntities

interface OnCameraFeedClickListener {
    fun onCameraFeedClicked(camera: SavantEntities.CameraEntity)
}
