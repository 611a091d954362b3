/*
 * An Android service that creates one SIP account at startup and then places, tracks and ends one
 * entry call at a time for registered entry devices. In onCreate the service looks up the
 * endpoint, starts the user agent and builds the account, then publishes Initializing, Loaded or
 * Error on serviceState. Per-device call state sits in a locked map, and each change also goes out
 * on deviceStates. A main-thread subscriber forwards those changes to per-device subjects and uses
 * them to enter foreground, flag entry loads and tear calls down. Call setup and teardown share
 * one single-thread executor, so they run in the order they were submitted.
 */
package com.selrono.controlapp.entry

import android.content.Intent
import android.media.AudioManager
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.content.ContextCompat
import com.selrono.Savant
import com.selrono.control.SavantControl
import com.selrono.controlapp.application.ControlAndroidService
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference
import kotlin.LazyThreadSafetyMode
import savant.savantmvp.model.environmental.entry.EntryCallConfig
import savant.savantmvp.model.environmental.entry.EntryLoad

class EntryCallService : ControlAndroidService() {

    /**
     * onBind returns this binder, so a bound client gets the service instance itself and can call
     * its public methods directly.
     */
    inner class EntryCallServiceBinder : Binder() {
        fun getService(): EntryCallService = this@EntryCallService
    }

    /**
     * Starts as Initializing and moves to Loaded or Error once, when the startup chain in onCreate
     * finishes.
     */
    sealed class State {
        object Initializing: State()
        object Loaded: State()
        data class Error(val error: Throwable): State()
    }

    data class DeviceCallState(val deviceId: String, val state: EntryCall.State)

    companion object {
        private const val TAG = "EntryCallService"
        private const val ONGOING_NOTIFICATION_ID = 1
        /**
         * Shared through the companion and single-threaded, so queued tasks never overlap: an
         * endCall teardown submitted before a makeCall setup always runs first.
         */
        private val CALL_EXECUTOR = Executors.newSingleThreadExecutor()
    }

    private var account: EntrySipAccount? = null
    /**
     * A BehaviorSubject, so observeReady and observeServiceState get the current state as soon as
     * they subscribe.
     */
    private val serviceState = BehaviorSubject.createDefault<State>(State.Initializing)
    /**
     * Serialized because the makeCall task emits on the executor thread while other emissions come
     * from the main thread.
     */
    internal val deviceStates: Subject<DeviceCallState> = PublishSubject.create<DeviceCallState>().toSerialized()
    /**
     * Holds one subject per device, created on first request by getCallStateSubject and guarded by
     * this map's own monitor.
     */
    private val callStateStream = HashMap<String, PublishSubject<EntryCall.State>>()
    /**
     * The last known state for each device, read and written only under this map's lock; a missing
     * entry counts as Idle.
     */
    private val callState = HashMap<String, EntryCall.State>()
    /**
     * Each update emits a new copy of the set rather than changing the set already held.
     */
    private val readyDevices: BehaviorSubject<Set<String>> = BehaviorSubject.createDefault(emptySet())

    internal var callDisposable: Disposable? = null
    internal val call = AtomicReference<EntryCall?>(null)
    internal var callDeviceId = AtomicReference<String?>(null)

    private val disposables = CompositeDisposable()

    private val callConfig = HashMap<String, EntryCallConfig>()
    private val notificationHelpers = HashMap<String, EntryCallNotificationHelper>()

    private val entryLoads = HashMap<String, EntryLoad>()

    /**
     * Set only between startForeground and stopForeground, so speakerphone changes rebuild the
     * notification only while the service is in the foreground.
     */
    private var inForeground = false

    internal val audioHelper: EntryCallAudioHelper by lazy(LazyThreadSafetyMode.NONE) {
        EntryCallAudioHelper(this)
    }

    override fun onCreate() {
        super.onCreate()

        // The account is built on the io scheduler. It is stored on the main thread before Loaded
        // is published, so makeCall can see it once observeReady turns true.
        disposables.add(EntryEndpoint.getEndPoint(schedulers).flatMap { it.startUserAgent() }
                .observeOn(schedulers.io()).flatMap { createAccount(it) }
                .observeOn(schedulers.mainThread()).subscribe({
                    account = it
                    serviceState.onNext(State.Loaded)
                }, {
                    serviceState.onNext(State.Error(it))
                }))

        observeDeviceStates()
        observeAudioStates()
        logErrors()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing first means the Idle emitted by removeAccount's endCall no longer reaches the
        // state subscribers.
        disposables.clear()
        removeAccount()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // An Intent with any other action, or none (such as the one startForeground sends), does
        // nothing beyond the superclass call.
        when (intent?.action) {
            "toggle_speaker" -> audioHelper.toggleSpeakerphone()
            "action_hangup" -> endCall()
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return EntryCallServiceBinder()
    }

    /**
     * Register an entry device
     */
    fun registerEntryLoad(deviceId: String, entryLoad: EntryLoad) {
        entryLoads[deviceId] = entryLoad
        // Registering the same device again replaces both its load and its notification helper.
        notificationHelpers[deviceId] = EntryCallNotificationHelper(this, entryLoad.entity.service)
    }

    /**
     * Register call config and mark the device as 'ready', allowing a call to be started.
     */
    fun registerCallConfig(deviceId: String, config: EntryCallConfig) {
        callConfig[deviceId] = config
        // The copy holds the old ids plus this one. A repeated id leaves the contents unchanged
        // but still emits.
        readyDevices.onNext(HashSet<String>(readyDevices.value).also {
            it.add(deviceId)
        })
    }

    /**
     * Make a call to a device.
     */
    fun makeCall(deviceId: String) {
        val config = callConfig[deviceId]
        val account = account
        // Returns silently if the device has no config or the account is not yet loaded.
        if (config == null || account == null) return

        // Queues teardown of any earlier call ahead of this setup and resets the earlier device to
        // Idle. callDeviceId is set only afterwards, so the new device is not the one reset.
        endCall()
        callDeviceId.set(deviceId)

        // Audio setup, the sleep and dialing all run on the executor, so they never block the main
        // thread.
        CALL_EXECUTOR.submit {
            val audioResult = audioHelper.requestAudioFocus()
            if (audioResult == EntryCallAudioHelper.AudioFocusResult.GRANTED) {
                audioHelper.setMicrophoneMute(false)
                audioHelper.setSpeakerphoneOn(true)
                audioHelper.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)

                val call = account.createCall()
                this.call.set(call)

                // The call's own states go straight onto deviceStates, tagged with the device id,
                // without updating the callState map. The map therefore keeps Calling until
                // something else changes it.
                callDisposable = call.observeCallState()
                        .map { DeviceCallState(deviceId, it) }
                        .subscribe { deviceStates.onNext(it) }
                // Recording Calling before dialing makes isRingingBlocked refuse ringing for this
                // device while the call is set up.
                updateDeviceState(deviceId, EntryCall.State.Calling)

                // Short pause after the audio setup before dialing
                Thread.sleep(1000)
                call.makeCall(account.getCallAddress(config))
            } else {
                // If audio focus is refused, the service reports error code 3, creates no call and
                // clears the active device.
                updateDeviceState(deviceId, EntryCall.State.Error(3))
                callDeviceId.set(null)
            }
        }
    }

    /**
     * End a call to a device.
     */
    fun endCall(deviceId: String) {
        // Only the active device's call is actually ended; for any other device, only its state is
        // reset to Idle.
        if (deviceId == callDeviceId.get()) {
            endCall()
        } else {
            updateDeviceState(deviceId, EntryCall.State.Idle)
        }
    }

    /**
     * End any active call.
     */
    private fun endCall() {
        // The call is ended, state forwarding stops, and then the call is deleted before the audio
        // settings go back to normal. It runs after any queued setup.
        CALL_EXECUTOR.submit {
            call.get()?.endCall()
            callDisposable?.dispose()
            callDisposable = null
            call.get()?.delete()
            call.set(null)
            audioHelper.setMicrophoneMute(false)
            audioHelper.setSpeakerphoneOn(false)
            audioHelper.setAudioMode(AudioManager.MODE_NORMAL)
            audioHelper.releaseAudioFocus()
        }

        // This reset runs at once on the caller's thread, before the queued teardown executes.
        callDeviceId.get()?.let { deviceId ->
            entryLoads[deviceId]?.setOnCall(false)
            updateDeviceState(deviceId, EntryCall.State.Idle)
        }

        callDeviceId.set(null)
        // stopForeground also calls stopSelf, so each ended call asks the service to stop; under
        // Android's rules it stays alive while clients are bound.
        stopForeground()
    }

    /**
     * Send a ringing state to the app. Returns false if ringing is blocked for the device.
     */
    fun sendRingState(deviceId: String, ringing: Boolean): Boolean {
        // Ringing with false gives Idle and returns true. Idle with false changes nothing but
        // still returns true. Calling returns false and leaves the state unchanged.
        val currentState = getCurrentDeviceState(deviceId)
        if (!isRingingBlocked(currentState)) {
            when {
                currentState == EntryCall.State.Ringing && !ringing -> updateDeviceState(deviceId, EntryCall.State.Idle)
                ringing -> updateDeviceState(deviceId, EntryCall.State.Ringing)
            }
            return true
        }

        return false
    }

    /**
     * Update the call state for a device.
     */
    internal fun updateDeviceState(deviceId: String, callState: EntryCall.State) {
        // Only the map write is locked; the emission happens after the lock is released.
        synchronized(this@EntryCallService.callState) {
            this@EntryCallService.callState[deviceId] = callState
        }
        deviceStates.onNext(DeviceCallState(deviceId, callState))
    }

    /**
     * Retrieve the current state for a device
     */
    private fun getCurrentDeviceState(deviceId: String): EntryCall.State {
        synchronized(callState) {
            return callState[deviceId] ?: EntryCall.State.Idle
        }
    }

    /**
     * Check whether ring state should be blocked. If a call is in progress or the device is in use, ringing is blocked
     */
    private fun isRingingBlocked(callState: EntryCall.State): Boolean {
        return callState == EntryCall.State.Confirmed || callState == EntryCall.State.Connecting || callState == EntryCall.State.Calling || callState == EntryCall.State.InUse
    }

    /**
     * Send an in use state to the app.
     */
    fun sendInUseState(deviceId: String, inUse: Boolean) {
        // InUse with false gives Idle. Ringing or Idle with true gives InUse. Calling, Connecting
        // or Confirmed with true stays unchanged, and other states with false change nothing.
        val currentState = getCurrentDeviceState(deviceId)
        when {
            currentState == EntryCall.State.InUse && !inUse -> updateDeviceState(deviceId, EntryCall.State.Idle)
            inUse && currentState != EntryCall.State.Calling && currentState != EntryCall.State.Confirmed && currentState != EntryCall.State.Connecting -> {
                updateDeviceState(deviceId, EntryCall.State.InUse)
            }
        }
    }

    fun toggleMute() {
        audioHelper.toggleMicrophoneMute()
    }

    fun observeServiceState(): Observable<State> {
        return serviceState.observeOn(schedulers.mainThread())
    }

    fun observeCallState(deviceId: String): Observable<EntryCall.State> {
        // The deferred just reads the current state at each subscription, not when this method is
        // called. Without it, a new subscriber to the PublishSubject would see nothing until the
        // next change.
        return getCallStateSubject(deviceId).startWith(Observable.defer {
            Observable.just(getCurrentDeviceState(deviceId))
        }).observeOn(schedulers.mainThread())
    }

    fun observeMuteState(): Observable<EntryCallAudioHelper.MuteState> {
        return audioHelper.observeMuteState().observeOn(schedulers.mainThread())
    }

    fun observeReady(deviceId: String): Observable<Boolean> {
        // Both sources are BehaviorSubjects, so this emits at once. It is true only when the
        // device has a config and the service is Loaded. Unlike the other observe methods, it is
        // not moved onto the main thread.
        return Observable.combineLatest(serviceState, readyDevices, BiFunction<State, Set<String>, Boolean> { serviceState, readyDevices ->
                return@BiFunction (deviceId in readyDevices) && serviceState == State.Loaded
        })
    }

    /**
     * Create the SIP account for the app.
     */
    private fun createAccount(endpoint: EntryEndpoint): Single<EntrySipAccount> {
        return Single.create { emitter: SingleEmitter<EntrySipAccount> ->
            try {
                // A remote connection uses the current home's SIP settings; any other connection
                // state uses a fixed local account.
                val account = if (Savant.control.connectionState == SavantControl.ConnectionState.CONNECTED_REMOTE) {
                    val home = Savant.control.currentHome
                    val username = home?.sipNumber
                    val password = home?.sipPassword
                    val proxyHost = home?.sipProxyHost
                    val proxyPort = home?.sipProxyPort
                    // Any missing value, or a port of zero or less, throws. The catch turns this
                    // into onError, which ends up as State.Error.
                    if (username.isNullOrBlank() ||
                            password.isNullOrBlank() ||
                            proxyHost.isNullOrBlank() ||
                            proxyPort == null ||
                            proxyPort <= 0) {
                        // A password that is present shows as ***, while a null or blank one is
                        // printed as it is.
                        val shownPassword = if (password.isNullOrBlank()) password else "***"
                        throw IllegalStateException("Problem with cloud calling configuration username='$username' password='$shownPassword' proxyHost='$proxyHost' proxyPort='$proxyPort'")
                    } else {
                        EntrySipAccount(endpoint, username, password, proxyHost, proxyHost, proxyPort)
                    }
                } else {
                    EntrySipAccount(endpoint, "000", "", "localhost", "localhost")
                }

                // create runs inside the try, so its failures also reach the emitter as errors.
                account.create()
                emitter.onSuccess(account)
            } catch (ex: Exception) {
                emitter.onError(ex)
            }
        }
    }

    /**
     * Remove the account and end any call in progress.
     */
    private fun removeAccount() {
        endCall()
        val oldAccount = account
        account = null
        // Queued after endCall's teardown, so the call is deleted before the account.
        CALL_EXECUTOR.submit { oldAccount?.delete() }
    }

    private fun startForeground() {
        inForeground = true
        ContextCompat.startForegroundService(this, Intent(this, EntryCallService::class.java))
        updateNotification(audioHelper.isSpeakerphoneOn())
    }

    private fun stopForeground() {
        inForeground = false
        stopForeground(true)
        stopSelf()
    }

    private fun updateNotification(isSpeakerphoneOn: Boolean) {
        if (inForeground) {
            notificationHelpers[callDeviceId.get()]?.let {
                // The notification helper is chosen by the active device. The start time is 0 when
                // no call exists.
                startForeground(ONGOING_NOTIFICATION_ID, it.buildNotification(call.get()?.getStartTime() ?: 0L, isSpeakerphoneOn))
            }
        }
    }

    private fun getCallStateSubject(deviceId: String): PublishSubject<EntryCall.State> {
        synchronized(callStateStream) {
            // Get-or-create runs under the lock, so concurrent callers for one device share a
            // single subject.
            val subject = callStateStream[deviceId] ?: PublishSubject.create()
            if (!callStateStream.containsKey(deviceId)) {
                callStateStream[deviceId] = subject
            }
            return subject
        }
    }

    private fun observeDeviceStates() {
        disposables.add(deviceStates.observeOn(schedulers.mainThread()).subscribe {
            val subject = getCallStateSubject(it.deviceId)
            // Read before any update below, so it is the map's state from before this event's
            // handling.
            val currentState = getCurrentDeviceState(it.deviceId)
            subject.onNext(it.state)

            when {
                // Confirmed moves the service to the foreground and tells the entry load to stop
                // ringing and mark itself on call.
                it.state == EntryCall.State.Confirmed -> {
                    startForeground()
                    entryLoads[it.deviceId]?.let {
                        it.endRing()
                        it.setOnCall(true)
                    }
                }
                // endCall first resets the device to Idle. If the map still held Calling, error
                // code 1 follows. That error re-enters this subscriber, and because callDeviceId
                // is now null it leads to one more Idle.
                it.state == EntryCall.State.Disconnected -> {
                    endCall()
                    if (currentState == EntryCall.State.Calling) {
                        updateDeviceState(it.deviceId, EntryCall.State.Error(1))
                    }
                }
                // An error on the active device tears down the whole call; on any other device it
                // only resets that device to Idle.
                it.state is EntryCall.State.Error -> {
                    if (callDeviceId.get() == it.deviceId) {
                        endCall()
                    } else {
                        updateDeviceState(it.deviceId, EntryCall.State.Idle)
                    }
                }
            }
        })
    }

    private fun observeAudioStates() {
        disposables.add(audioHelper.observeAudioFocus()
                .observeOn(schedulers.mainThread())
                .filter { it == EntryCallAudioHelper.FocusChange.LOSS || it == EntryCallAudioHelper.FocusChange.LOSS_TRANSIENT }
                .subscribe {
                    endCall()
                })

        disposables.add(audioHelper.observeSpeakerphoneState()
                .observeOn(schedulers.mainThread())
                .subscribe { updateNotification(it) })
    }

    private fun logErrors() {
        // serviceState replays its current value on subscribe, so an error set before this
        // subscription is still logged.
        disposables.add(serviceState.filter { it is State.Error }.map { it as State.Error }.subscribe {
            Log.e(TAG, "Error in service initialization", it.error)
        })

        // This logs both errors from the call itself and error codes set through
        // updateDeviceState.
        disposables.add(deviceStates.filter { it.state is EntryCall.State.Error }.subscribe {
            val error = (it.state as EntryCall.State.Error)
            Log.e(TAG, "Call error (code ${error.code}) on device ${it.deviceId}", error.error)
        })
    }
}
