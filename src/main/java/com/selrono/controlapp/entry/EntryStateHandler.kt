/*
 * Turns entry-panel state updates from the models layer into app actions: it routes each update by
 * type, launches the entry service when a panel newly rings, and records which panels have a
 * device on a call. init subscribes to the models' initialization state; models becoming ready
 * subscribes to the home entry state stream, and models being disposed drops that subscription and
 * the stored ring timestamps. The per-panel on-call flags live in a companion map shared by every
 * instance, and other code reads them through isDeviceOnCall. All keys are built as
 * "component.logicalComponent".
 */
package com.selrono.controlapp.entry

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.selrono.control.events.states.env.EntryCallStatusUpdateEvent
import com.selrono.controlapp.utilities.ServicesUtils
import com.selrono.core.data.service.Service
import com.selrono.data.initializers.AppInitializer
import com.squareup.otto.Bus
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import org.joda.time.DateTime
import savant.savantmvp.SavantMVP
import savant.savantmvp.model.environmental.entry.EntryStateUpdate
import savant.savantmvp.model.injectables.Models

class EntryStateHandler(
        private val context: Context,
        private val audioHelper: EntryStateAudioHelper,
        private val bus: Bus,
        private val preferenceModel: EntryPreferenceModel) : AppInitializer {

    companion object {
        private val TAG = EntryStateHandler::class.java.simpleName
        /**
         * Process-wide map of panel key to true, holding only panels currently on a call; entries
         * are removed rather than set to false.
         */
        private val CALL_STATE = HashMap<String, Boolean>()
        private const val HOME_SYNC_TIMEOUT = 1500L // ms
        const val RING = "ring"

        @JvmStatic
        fun isDeviceOnCall(service: Service): Boolean {
            // A service missing either component part gives a null key, which never matches a
            // stored entry, so the result is false.
            return CALL_STATE[getEntryDeviceKey(service)] == true
        }

        private fun getEntryDeviceKey(service: Service): String? {
            if (service.component == null || service.logicalComponent == null) {
                return null
            }
            return "${service.component}.${service.logicalComponent}"
        }
    }

    // Lazily acquire the power service
    private val powerManager by lazy(LazyThreadSafetyMode.NONE) {
        context.getSystemService(Context.POWER_SERVICE) as PowerManager
    }

    private val models: Models
        get() = SavantMVP.shared().models

    private val disposables = CompositeDisposable()
    /**
     * Keyed per panel so a repeated update carrying the same ring timestamp does not launch the
     * service twice.
     */
    private val ringTimeStamps = HashMap<String, Long>() // Holds map of most recent ring timestamps for entry panels
    /**
     * Holds the one pending delayed launch so a newer ring can cancel it.
     */
    private var delayedLaunch: Disposable? = null

    @SuppressLint("CheckResult")
    override fun init(application: Application) {
        SavantMVP.observeInitializationState().subscribe { isInitialized ->
            if (isInitialized) {
                modelsReady()
            } else {
                modelsDisposed()
            }
        }
    }

    private fun modelsReady() {
        disposables.add(models.entryModel.observeHomeEntryStates()
                .subscribe(this::routeStateUpdate))
    }

    private fun modelsDisposed() {
        // CompositeDisposable.clear disposes the stream subscription but leaves the container
        // usable, so a later modelsReady can add a fresh one.
        disposables.clear()
        ringTimeStamps.clear()
    }

    private fun routeStateUpdate(update: EntryStateUpdate) {
        Log.d(TAG, "${update.entity.stateFromType(update.type)} ${update.getData<Any>()}")
        when (update.type) {
            1 -> handleEntryRing(update)
            6 -> handleOnCallUpdate(update)
            else -> showPanelNotification(update)
        }
    }

    private fun handleOnCallUpdate(update: EntryStateUpdate) {
        val service = update.entryLoad.entity.service
        // Any onCallDeviceId other than "0" counts as on a call.
        val isOnCall = update.entryLoad.onCallDeviceId != "0"
        val entryDeviceKey = getEntryDeviceKey(service)
        entryDeviceKey?.let {
            if (isOnCall) {
                // The event is posted only when a key could be built, after the shared map is
                // updated, so listeners calling isDeviceOnCall see the new value.
                CALL_STATE.put(it, isOnCall)
            } else {
                CALL_STATE.remove(it)
            }

            bus.post(EntryCallStatusUpdateEvent(service, isOnCall))
        }
    }

    private fun handleEntryRing(update: EntryStateUpdate) {
        val service = update.entryLoad.entity.service
        val entryDeviceKey = "${service.component}.${service.logicalComponent}"
        // A panel with no stored timestamp defaults to 0, so its first positive ring timestamp
        // always counts as new.
        val lastRingTimeStamp = ringTimeStamps[entryDeviceKey] ?: 0L
        val ringTimeStamp = update.entryLoad.ringTimeStamp
        Log.d(TAG, "$entryDeviceKey ringTimeStamp: $ringTimeStamp lastRingTimestamp $lastRingTimeStamp onCallDeviceId ${update.entryLoad.onCallDeviceId}")

        // Only react to a new ring while no device is on a call
        if (update.entryLoad.onCallDeviceId == "0" && ringTimeStamp > lastRingTimeStamp) {
            // Cancel any delayed launches we might have
            delayedLaunch?.dispose()

            // Either launch once home sync completes (or times out), or only when the app is in the foreground
            if (shouldDelayLaunch()) {
                delayedLaunch = models.syncModel.observeHomeSyncComplete()
                        .firstOrError()
                        .timeout(HOME_SYNC_TIMEOUT, TimeUnit.MILLISECONDS)
                        .subscribe(
                                { Log.d(TAG, "Launching entry service after home sync completed"); launchEntryService(service) },
                                { Log.d(TAG, "Launching entry service after timeout ($HOME_SYNC_TIMEOUT ms)"); launchEntryService(service) })
            } else {
                ProcessLifecycleOwner.get().lifecycle.apply {
                    // The service is launched directly only when the process is resumed in the
                    // foreground; otherwise the ring is recorded below but nothing is launched.
                    if (currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        launchEntryService(service)
                    }
                }
            }
            // Stored even when nothing was launched, e.g. last 100 and new 150 stores 150, so a
            // later update with 150 is ignored.
            ringTimeStamps[entryDeviceKey] = ringTimeStamp
        }

        if (!update.entryLoad.isRinging) {
            // Clearing the entry once ringing stops lets the next ring from this panel count as
            // new whatever its timestamp.
            ringTimeStamps.remove(entryDeviceKey)
        }
    }

    private fun launchEntryService(service: Service) {
        ServicesUtils.launchEntryService(context, service, false, false)
    }

    private fun playEntryChime(service: Service) {
        val preferences = preferenceModel.preferences

        // Should we disturb the user?
        if (!preferences.doNotDisturb || preferences.hasSchedule && !preferenceModel.withinSchedule(DateTime())) {
            val entryDeviceKey = "${service.component}.${service.logicalComponent}"
            val chimeId = preferenceModel.getChime(entryDeviceKey)
            if (chimeId.isNotEmpty()) {
                Log.d(TAG, "Playing chime with id of $chimeId for device $entryDeviceKey")
                // Preference volume is scaled to a fraction, e.g. 75 becomes 0.75.
                val volume = preferences.toneVolume / 100.0f
                audioHelper.playChime(chimeId, volume)
            }
        }
    }

    private fun showPanelNotification(update: EntryStateUpdate) {

    }

    private fun isScreenOn(): Boolean {
        // isInteractive is used from API 20 up; earlier versions fall back to the deprecated
        // isScreenOn.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            powerManager.isInteractive
        } else {
            @Suppress("DEPRECATION")
            powerManager.isScreenOn
        }
    }

    private fun shouldDelayLaunch() : Boolean {
        return false
    }
}
