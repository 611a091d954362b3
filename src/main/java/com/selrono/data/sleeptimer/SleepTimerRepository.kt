/*
 * Turns sleep-timer events from the bus into per-room streams and sends requests to arm or disable
 * a zone's timer. Both bus handlers push into subjects; the observe methods filter those subjects
 * by room ID and put the stored state in front of the live events. Commands do not touch the
 * streams; any change reaches observers only when the bus reports it.
 */
package com.selrono.data.sleeptimer

import com.selrono.control.events.states.env.SleepTimerIsActiveEvent
import com.selrono.control.events.states.env.SleepTimerRemainingTimeEvent
import com.selrono.core.connection.SavantMessages
import com.selrono.data.facade.SavantControlFacade
import com.selrono.data.facade.StateManagerFacade
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class SleepTimerRepository(bus: Bus, private val control: SavantControlFacade, private val states: StateManagerFacade) {

    /**
     * These subjects keep no history, so a subscriber sees only events sent after it subscribes;
     * the startWith seeds cover the value from before that.
     */
    private val sleepTimerIsActiveStream: PublishSubject<SleepTimerIsActiveEvent> = PublishSubject.create()
    private val sleepTimerRemainingTimeStream: PublishSubject<SleepTimerRemainingTimeEvent> = PublishSubject.create()

    init {
        bus.register(object {
            @Subscribe fun onSleepTimerIsActiveEvent(event: SleepTimerIsActiveEvent) {
                sleepTimerIsActiveStream.onNext(event)
            }

            @Subscribe fun onSleepTimerRemainingTimeEvent(event: SleepTimerRemainingTimeEvent) {
                sleepTimerRemainingTimeStream.onNext(event)
            }
        })
    }

    /**
     * The seed comes after the room filter, so it is emitted without being filtered, and defer
     * reads the stored state at each subscription rather than once.
     */
    fun observeRoomSleepTimerStatus(roomID: String): Observable<Boolean> =
            sleepTimerIsActiveStream
                    .filter { it.room.id == roomID }
                    .map { it.status }.startWith(Observable.defer {
                Observable.just(states.environmentalValues.getSleepTimerActiveByRoom(roomID))
            })

    fun observeRoomSleepTimerRemaining(roomID: String): Observable<String> =
            sleepTimerRemainingTimeStream
                    .filter { it.room.id == roomID }
                    .map { it.timeRemaining }
                    .startWith(Observable.defer {
                        Observable.just(states.environmentalValues.getSleepTimeRemaining(roomID))
                    })

    /**
     * The time string is passed unchanged as the "minutes" argument.
     */
    fun armSleepTimer(time: String, zone: String) {
        control.sendMessage(SavantMessages.DISRequest().apply {
            app = "sleepTimer"
            request = "armTimer"
            requestArguments = mapOf("zone" to zone, "minutes" to time)
        })
    }

    /**
     * Only the zone is sent.
     */
    fun disableSleepTimer(zone: String) {
        control.sendMessage(SavantMessages.DISRequest().apply {
            app = "sleepTimer"
            request = "disableTimer"
            requestArguments = mapOf("zone" to zone)
        })
    }
}
