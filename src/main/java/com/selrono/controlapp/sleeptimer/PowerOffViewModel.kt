/*
 * Drives a power-off screen for one device. It loads the device, then watches that device's active
 * services to choose a sleep-timer zone and to decide whether any active zone has a running timer,
 * and it streams the remaining time for the chosen zone. The load has to succeed before the
 * active-service watch can start, because that watch needs the loaded device. The arm, disable and
 * power-off commands all read the current state when they are called.
 */
package com.selrono.controlapp.sleeptimer

import com.selrono.controlapp.framework.BaseViewModelArgs
import com.selrono.core.data.SavantDevice
import com.selrono.core.data.room.Room
import com.selrono.data.service.ActiveServiceRepository
import com.selrono.data.service.ServiceRepository
import com.selrono.data.sleeptimer.SleepTimerRepository
import com.evrino.mvi.di.InjectableViewModelFactory
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import javax.inject.Provider

class PowerOffViewModel(
        initialState: PowerOffViewState,
        arguments: PowerOffArgs,
        private val activeServiceRepository: ActiveServiceRepository,
        private val serviceRepository: ServiceRepository,
        private val sleepTimer: SleepTimerRepository
) : BaseViewModelArgs<PowerOffViewState, PowerOffArgs>(initialState, arguments) {
    /**
     * Read once from the arguments; when it is set, powerOff targets only this room's service.
     */
    private val room: Room? = arguments.room
    /**
     * Kept outside disposeOnClear because it is replaced whenever the control zone changes, so the
     * old stream has to be disposed by hand.
     */
    private var timeRemainingDisposable: Disposable? = null

    init {
        execute(serviceRepository.getSavantDevice(arguments.deviceIdentifier)) {
            copy(completeDevice = it)
        }

        // Runs only once the device load succeeds and hands the loaded device to the
        // active-services watch.
        asyncSubscribe(PowerOffViewState::completeDevice) {
            observeSleepTimerActive(it)
        }

        selectSubscribe(PowerOffViewState::sleepTimerControlZone) {
            // Drops the previous zone's stream so only the current zone writes
            // sleepTimerTimeRemaining; a null zone leaves no stream at all.
            timeRemainingDisposable?.dispose()

            if (it != null) {
                timeRemainingDisposable = sleepTimer.observeRoomSleepTimerRemaining(it)
                    .subscribe { timeRemaining ->
                        setState {
                            copy(sleepTimerTimeRemaining = timeRemaining)
                        }
                    }
            }
        }
    }

    private fun observeSleepTimerActive(device: SavantDevice) {
        disposeOnClear(
            activeServiceRepository.observeDeviceActiveServices(device, false)
                    .doOnNext {
                        // A control zone is only set when exactly one service is active
                        setState {
                            // For example, two active services give a null zone, so armSleepTimer
                            // and disableSleepTimer then do nothing.
                            val zone = if (it.size == 1) it.first().zone else null
                            copy(sleepTimerControlZone = zone)
                        }
                    }.switchMap {
                        // Active if any of the active services' zones has a running sleep timer
                        Observable.combineLatest(it.map { sleepTimer.observeRoomSleepTimerStatus(it.zone) }) { statuses ->
                            statuses.any { it as Boolean }
                        }
                    }.subscribe {
                        // switchMap drops the previous status combination whenever the
                        // active-service list changes, so only the latest list sets this flag.
                        setState {
                            copy(isSleepTimerActive = it)
                        }
                    }
        )
    }

    override fun onCleared() {
        super.onCleared()

        // Needed because this subscription is not registered with disposeOnClear.
        timeRemainingDisposable?.dispose()
    }

    /**
     * The time string is passed to the repository unchanged; nothing is sent without a single
     * control zone.
     */
    fun armSleepTimer(time: String) {
        withState { state ->
            state.sleepTimerControlZone?.let { zone -> sleepTimer.armSleepTimer(time, zone) }
        }
    }

    fun disableSleepTimer() {
        withState { state ->
            state.sleepTimerControlZone?.let { zone -> sleepTimer.disableSleepTimer(zone) }
        }
    }

    /**
     * Does nothing until the device has loaded. With a room, it sends PowerOff only to the first
     * service whose zone equals the room id, or to none if no zone matches. Without a room, it
     * sends PowerOff to every service.
     */
    fun powerOff() {
        withState { state ->
            state.completeDevice()?.let { device ->
                if (room != null) {
                    device.services.firstOrNull { service -> service.zone == room.id }?.let { service ->
                        serviceRepository.sendServiceRequest("PowerOff", service) }
                    // Stops the code from falling through to the power-off-all loop.
                    return@withState
                }
                device.services.forEach { service ->
                    serviceRepository.sendServiceRequest("PowerOff", service)
                }
            }
        }
    }

    /**
     * Holds Providers, so each create call gets its repositories through get().
     */
    class Factory(
            private val activeServiceRepository: Provider<ActiveServiceRepository>,
            private val serviceRepository: Provider<ServiceRepository>,
            private val sleepTimer: Provider<SleepTimerRepository>
    ) : InjectableViewModelFactory<PowerOffViewModel, PowerOffViewState, PowerOffArgs> {
        override fun create(initialState: PowerOffViewState, arguments: PowerOffArgs?): PowerOffViewModel {
            // Throws IllegalStateException when the arguments are null, because the device
            // identifier and room come from them.
            arguments ?: error("Required arguments not provided")
            return PowerOffViewModel(
                initialState,
                arguments,
                activeServiceRepository.get(),
                serviceRepository.get(),
                sleepTimer.get()
            )
        }
    }
}
