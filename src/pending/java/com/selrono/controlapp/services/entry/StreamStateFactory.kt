/*
 * Delivers the presenter's camera stream states on the main thread, at most the latest one per 100
 * ms window.
 */
package com.selrono.controlapp.services.entry

import com.selrono.controlapp.view.CameraStreamState
import io.reactivex.Observable
import nucleus5.presenter.Factory
import java.util.concurrent.TimeUnit

class StreamStateFactory(val presenter: EntryCallPresenter) : Factory<Observable<CameraStreamState>> {

    /**
     * Logging happens before throttleLast, so states dropped by the throttle still appear in the
     * log.
     */
    override fun create(): Observable<CameraStreamState> = presenter.cameraStreamStatusState
            .doOnNext(StreamStateLogConsumer(owner = this))
            .throttleLast(100, TimeUnit.MILLISECONDS)
            .observeOn(presenter.schedulers.mainThread())

}
