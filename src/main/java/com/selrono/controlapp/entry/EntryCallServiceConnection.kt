/*
 * Binds to the entry call service on behalf of one device and copies the service's call, service,
 * mute and ready streams into local subjects, so callers can subscribe before binding and keep
 * their subscriptions across reconnects. Commands pass deviceId through to the bound service and
 * do nothing while it is unbound. ready starts false and drops back to false on disconnect.
 */
package com.selrono.controlapp.entry

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import savant.savantmvp.model.environmental.entry.EntryCallConfig
import savant.savantmvp.model.environmental.entry.EntryLoad

class EntryCallServiceConnection(private val deviceId: String) : ServiceConnection {
    private var service: EntryCallService? = null
    private val disposables = CompositeDisposable()

    private val serviceState = BehaviorSubject.create<EntryCallService.State>()
    private val callState = BehaviorSubject.create<EntryCall.State>()
    private val muteState = BehaviorSubject.create<EntryCallAudioHelper.MuteState>()
    private val ready = BehaviorSubject.createDefault(false)

    /**
     * Unknown states are filtered out; new subscribers get the latest known state replayed by the
     * BehaviorSubject.
     */
    fun observeCallState() = callState.filter { it != EntryCall.State.Unknown }

    fun observeMuteState(): Observable<EntryCallAudioHelper.MuteState> = muteState

    fun observeReady() = ready.distinctUntilChanged()

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        (binder as? EntryCallService.EntryCallServiceBinder)?.getService()?.let { svc ->
            service = svc

            // Each relay subscription is kept in disposables so dispose can stop all of them at
            // once.
            disposables.add(svc.observeCallState(deviceId).subscribe { callState.onNext(it) })
            disposables.add(svc.observeServiceState().subscribe { serviceState.onNext(it) })
            disposables.add(svc.observeMuteState().subscribe { muteState.onNext(it) })
            disposables.add(svc.observeReady(deviceId).subscribe { ready.onNext(it) })
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // The subjects keep their last values after dispose, so ready is pushed false to stop
        // observers from treating calls as available.
        dispose()
        ready.onNext(false)
    }

    /**
     * Emits once, on the first Loaded state, including one that was already replayed before
     * subscribing.
     */
    fun serviceLoaded(): Single<EntryCallService.State> =
            serviceState.filter { it == EntryCallService.State.Loaded }.firstOrError()

    fun initializeEntryLoad(entryLoad: EntryLoad) {
        service?.registerEntryLoad(deviceId, entryLoad)
    }

    fun registerCallConfig(config: EntryCallConfig) {
        service?.registerCallConfig(deviceId, config)
    }

    fun makeCall() {
        // The call is placed only after the service has reported ready as true for this device.
        if (ready.value == true) service?.makeCall(deviceId)
    }

    fun canMakeCall() = ready.value == true

    fun endCall() = service?.endCall(deviceId)

    /**
     * Returns false when no service is bound.
     */
    fun sendRingState(ringing: Boolean) = service?.sendRingState(deviceId, ringing) ?: false

    fun sendInUseState(inUse: Boolean) {
        service?.sendInUseState(deviceId, inUse)
    }

    fun toggleMute() = service?.toggleMute()

    fun dispose() {
        // clear rather than dispose keeps the composite usable for the next onServiceConnected.
        disposables.clear()
        service = null
    }
}
