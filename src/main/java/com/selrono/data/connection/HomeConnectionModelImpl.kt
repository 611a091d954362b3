/*
 * Bridges an Otto event bus into RxJava: an anonymous subscriber registered at construction pushes
 * each bus event into the matching PublishSubject, and the observe methods hand those subjects out
 * as Observables. Because they are PublishSubjects, a subscriber sees only events posted after it
 * subscribes, and nothing is buffered or replayed.
 */
package com.selrono.data.connection

import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent
import com.selrono.control.events.systemstatus.HomeConnectionFailureEvent
import com.selrono.control.events.systemstatus.HomePermissionUpdateEvent
import com.selrono.control.events.systemstatus.HomeReadyEvent
import com.selrono.control.events.systemstatus.TransportFailureEvent
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class HomeConnectionModelImpl(bus: Bus): HomeConnectionModel {

    /**
     * Property initializers run before the init block below, so the bus handlers never push into
     * an uninitialized subject.
     */
    private val homeReady = PublishSubject.create<HomeReadyEvent>()
    private val connectionFailure = PublishSubject.create<HomeConnectionFailureEvent>()
    private val transportFailure = PublishSubject.create<TransportFailureEvent>()
    private val authChallenge = PublishSubject.create<HomeAuthChallengeEvent>()
    private val homePermissions = PublishSubject.create<HomePermissionUpdateEvent>()

    init {
        // Otto routes events by the @Subscribe annotation and the parameter type, so each handler
        // receives only its own event class; registration happens once, in the constructor.
        bus.register(object {
            @Subscribe fun onHomeReady(event: HomeReadyEvent) {
                homeReady.onNext(event)
            }
            @Subscribe fun onConnectionFailure(event: HomeConnectionFailureEvent) {
                connectionFailure.onNext(event)
            }
            @Subscribe fun onTransportFailure(event: TransportFailureEvent) {
                transportFailure.onNext(event)
            }
            @Subscribe fun onAuthChallenge(event: HomeAuthChallengeEvent) {
                authChallenge.onNext(event)
            }
            @Subscribe fun onPermissionsUpdate(event: HomePermissionUpdateEvent) {
                homePermissions.onNext(event)
            }
        })
    }

    /**
     * Returning the subject typed as Observable exposes only the subscribing side to callers.
     */
    override fun observeHomeReady(): Observable<HomeReadyEvent> = homeReady

    override fun observeConnectionFailure(): Observable<HomeConnectionFailureEvent> = connectionFailure

    override fun observeAuthChallengeEvent(): Observable<HomeAuthChallengeEvent> = authChallenge

    override fun observeHomePermissions(): Observable<HomePermissionUpdateEvent> = homePermissions
}
