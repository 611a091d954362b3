/*
 * Creates the observable of home-model cloud camera updates, filtered to the presenter's camera
 * and delivered on the main thread.
 */
package com.selrono.controlapp.services.entry

import com.selrono.control.events.camera.CameraUpdateEvent
import io.reactivex.Observable
import nucleus5.presenter.Factory

class RemoteCameraFeedFactory(val presenter: EntryCallPresenter) : Factory<Observable<CameraUpdateEvent>> {

    /**
     * The filter reads the presenter's cameraLoad for each event, so a camera change applies
     * without calling create again.
     */
    override fun create(): Observable<CameraUpdateEvent> =
            presenter.models.homeModel.observeCloudCameraStreams()
                    .toObservable()
                    .filter(CameraMatchFilter(this))
                    .observeOn(presenter.schedulers.mainThread())

}
