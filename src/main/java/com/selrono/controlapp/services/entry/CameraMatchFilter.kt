/*
 * Passes only camera updates for the presenter's currently loaded camera.
 */
package com.selrono.controlapp.services.entry

import com.selrono.control.events.camera.CameraUpdateEvent
import io.reactivex.functions.Predicate

class CameraMatchFilter(val owner: RemoteCameraFeedFactory) : Predicate<CameraUpdateEvent> {
    override fun test(update: CameraUpdateEvent): Boolean {
        val camera: String? = update.camera
        // If cameraLoad is null, only updates whose camera is also null pass.
        return camera == owner.presenter.cameraLoad?.cameraID
    }
}
