/*
 * Turns Otto service-state events into Rx streams of active services, reading the current values
 * from the state manager each time an event arrives. Each observe method first emits the current
 * state through a deferred startWith, so the value is read when a subscriber attaches rather than
 * when the repository is built. The per-device stream is built on the all-services stream and
 * keeps only the device's own services.
 */
package com.selrono.data.service

import com.selrono.control.events.states.service.ActiveServiceListStateEvent
import com.selrono.control.events.states.service.ServiceActiveInBlacklistedZoneEvent
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.core.data.service.Service
import com.selrono.data.async.AppSchedulers
import com.selrono.data.facade.StateManagerFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class ActiveServiceRepository(bus: Bus,
                              schedulers: AppSchedulers,
                              private val states: StateManagerFacade) {

    private val activeServiceEvents: PublishSubject<ActiveServiceListStateEvent> = PublishSubject.create()
    private val serviceIdentifiersActiveInBlackListedZones: PublishSubject<Set<String>> = PublishSubject.create()

    @Suppress("UNUSED")
    inner class EventLifecycle {

        @Subscribe
        fun onActiveServiceListStateEvent(event: ActiveServiceListStateEvent) =
                activeServiceEvents.onNext(event)

        // The event's payload is not used, and the identifier set is read again from the state
        // manager.
        @Subscribe
        fun onServiceActiveInBlacklistedZoneEvent(event: ServiceActiveInBlacklistedZoneEvent) =
                serviceIdentifiersActiveInBlackListedZones.onNext(states.serviceValues.serviceIdentifiersActiveInBlacklistedZones)
    }

    init {
        bus.register(EventLifecycle())
    }

    /**
     * distinctUntilChanged compares whole sets, so an event that leaves the active set unchanged
     * emits nothing.
     */
    fun observeActiveServices(includeBlacklisted: Boolean): Observable<Set<Service>> = activeServiceEvents.map {
                states.serviceValues.getAllActiveServices(includeBlacklisted).toSet()
            }.startWith(Observable.defer {
                Observable.just(states.serviceValues.getAllActiveServices(includeBlacklisted).toSet())
            }).distinctUntilChanged()


    /**
     * Matches events by room name rather than Room equality. With no distinctUntilChanged here,
     * every matching event emits a fresh list.
     */
    fun observeActiveServices(room: Room, includeBlacklisted: Boolean): Observable<List<Service>> = activeServiceEvents
            .filter { it.room.name == room.name }
            .map { states.serviceValues.getActiveServiceList(room, includeBlacklisted) }
            .startWith(Observable.defer {
                Observable.just(states.serviceValues.getActiveServiceList(room, includeBlacklisted))
            })

    fun observeDeviceActiveServices(device: SavantDevice, includeBlacklisted: Boolean): Observable<Set<Service>>{
        // Converted to a set once, so each emission's contains check does not rescan the device's
        // service list.
        val deviceServices = device.services.toSet()

        return observeActiveServices(includeBlacklisted)
                .map { activeServices ->
                    activeServices.filter { deviceServices.contains(it) }.toSet()
                }.distinctUntilChanged()
    }

    fun observeActiveServiceListStateEvents(): Observable<ActiveServiceListStateEvent> = activeServiceEvents

    /**
     * Returns true when any of the device's services is active. For example, active {a, b} and
     * device {b, c} intersect to {b}.
     */
    fun isDeviceActive(device: SavantDevice, includeBlacklisted: Boolean): Boolean =
            !(states.serviceValues.getAllActiveServices(includeBlacklisted))
                    .intersect(device.services).isEmpty()

}
