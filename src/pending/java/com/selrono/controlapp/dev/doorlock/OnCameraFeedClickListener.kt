/*
 * Callback that receives the camera entity whose feed the user tapped.
 */
package com.selrono.controlapp.dev.doorlock

import com.selrono.core.data.SavantEntities

interface OnCameraFeedClickListener {
    fun onCameraFeedClicked(camera: SavantEntities.CameraEntity)
}
