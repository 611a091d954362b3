/*
 * Bridges home connection events from an Otto bus into RxJava streams and lets callers drop the
 * connection. Four anonymous subscriber methods, registered in the constructor, push each bus
 * event into a matching PublishSubject, and three of those subjects are handed out as Observables.
 * Because they are PublishSubjects, a subscriber sees only events posted after it subscribes, with
 * no replay of earlier ones.
 */
package com.selrono.data.home

import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent
import com.selrono.control.events.systemstatus.HomeConnectionStartEvent
import com.selrono.control.events.systemstatus.HomeDownloadEvent
import com.selrono.data.facade.SavantContextFacade
import com.selrono.data.facade.SavantControlFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.concurrent.atomic.AtomicInteger

class HomeRepository(
    private val control: SavantControlFacade,
    context: SavantContextFacade,
    bus: Bus
) {
    /**
     * There is one subject per event type, and Otto picks the subscriber method by its parameter
     * type, so each posted event reaches only its own subject.
     */
    private val downloadEventStream: PublishSubject<HomeDownloadEvent> = PublishSubject.create()
    private val connectionStartEventStream: PublishSubject<HomeConnectionStartEvent> = PublishSubject.create()
    private val connectionFailureEventStream: PublishSubject<HomeConnectionFailureEvent> = PublishSubject.create()
    private val homeAuthChallengeEventStream: PublishSubject<HomeAuthChallengeEvent> = PublishSubject.create()

    init {
        val counter = AtomicInteger(0)

        // Forwards the bus events into the matching streams
        bus.register(object {
            @Subscribe
            fun onHomeDownloadEvent(event: HomeDownloadEvent) {
                downloadEventStream.onNext(event)
            }

            @Subscribe
            fun onHomeConnectionStartEvent(event: HomeConnectionStartEvent) {
                connectionStartEventStream.onNext(event)
            }

            @Subscribe
            fun onHomeConnectionFailureEvent(event: HomeConnectionFailureEvent) {
                connectionFailureEventStream.onNext(event)
            }

            @Subscribe
            fun onHomeAuthChallengeEvent(event: HomeAuthChallengeEvent) {
                homeAuthChallengeEventStream.onNext(event)
            }
        })
    }

    /**
     * Returns the subject itself typed as an Observable, so every caller shares one live stream.
     */
    fun observeHomeDownload(): Observable<HomeDownloadEvent> {
        return downloadEventStream
    }

    fun observeConnectionFailureEvent(): Observable<HomeConnectionFailureEvent> {
        return connectionFailureEventStream
    }

    fun observeHomeAuthChallengeEvent(): Observable<HomeAuthChallengeEvent> {
        return homeAuthChallengeEventStream
    }

    /**
     * Delegates to the control facade's disconnect; no stream is completed here.
     */
    fun cancelHomeConnect() {
        control.disconnect()
    }
}
