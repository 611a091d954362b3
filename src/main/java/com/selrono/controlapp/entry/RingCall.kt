/*
 * Keeps the state of a ring call as three BehaviorSubjects (call state, mute state, stream state)
 * that each replay their latest value to new observers. makeRingCall and endRingCall move call and
 * mute state together, stopping the stream also ends the call, and incoming ring signals are
 * ignored while a call is confirmed.
 */
package com.selrono.controlapp.entry

import com.selrono.controlapp.entry.EntryCall.State
import com.selrono.controlapp.entry.EntryCallAudioHelper.MuteState
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class RingCall {

    /**
     * Starts Idle and muted with no stream, so observers get those values at once on subscribing.
     */
    private var ringCallState: BehaviorSubject<State> = BehaviorSubject.createDefault(State.Idle)
    private var ringMuteState: BehaviorSubject<MuteState> = BehaviorSubject.createDefault(MuteState.MUTED)
    var ringStreamState: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    fun observeRingCallState(): Observable<State> = ringCallState
    fun observeRingMuteState(): Observable<MuteState> = ringMuteState
    fun observeRingStreamState(): Observable<Boolean> = ringStreamState

    fun makeRingCall() {
        ringCallState.onNext(State.Confirmed)
        ringMuteState.onNext(MuteState.UNMUTED)
    }

    fun endRingCall() {
        ringCallState.onNext(State.Idle)
        ringMuteState.onNext(MuteState.MUTED)
    }

    fun streamStarted() {
        ringStreamState.onNext(true)
    }

    fun streamStopped() {
        ringStreamState.onNext(false)
        endRingCall()
    }

    fun sendRingState(ringing: Boolean) {
        if (isRingingBlocked()) return

        // A stop signal only moves Ringing back to Idle; from Idle it changes nothing.
        if (ringCallState.value == State.Ringing && !ringing) {
            ringCallState.onNext(State.Idle) // used for ending a ringing state
        } else if (ringing) {
            ringCallState.onNext(State.Ringing)
        }
    }

    /**
     * Once a call is confirmed, ring signals cannot overwrite its state until endRingCall returns
     * it to Idle.
     */
    private fun isRingingBlocked() = ringCallState.value == State.Confirmed

}
