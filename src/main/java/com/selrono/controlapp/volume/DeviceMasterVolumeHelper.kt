/*
 * Holds the on-screen volume state for one device and sends user changes to the VolumeRepository.
 * Each command first updates screenVolume, which notifies the listener at once. It then starts
 * suppression on the latch and queues the repository call through a throttler: mute uses its own
 * throttler and all volume changes share another. Repository updates are written into the latch,
 * whose callback lambda assigns screenVolume, and every subscription is collected in one
 * CompositeDisposable.
 */
package com.selrono.controlapp.volume

import com.selrono.core.data.SavantDevice
import com.selrono.data.volume.DeviceVolume
import com.selrono.data.volume.VolumeRepository
import com.evrino.mvi.util.ValueSuppressor
import com.evrino.mvi.util.ValueThrottler

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo

class DeviceMasterVolumeHelper(
        device: SavantDevice,
        private val volumeRepository: VolumeRepository,
        private val listener: (DeviceVolume) -> Unit
) : Disposable {
    private val disposables = CompositeDisposable()

    private val volumeLatch = ValueSuppressor<DeviceVolume> { screenVolume = it }
    /**
     * Reads the latch value and falls back to the on-screen volume when the latch holds null.
     */
    private var stateVolume: DeviceVolume
        get() = volumeLatch.value ?: screenVolume
        set(value) { volumeLatch.value = value }
    private var screenVolume: DeviceVolume = DeviceVolume(device)
        /**
         * Every assignment, whether local or from the latch, notifies the listener.
         */
        private set(value) {
            field = value
            listener.invoke(value)
        }

    private val muteThrottler = ValueThrottler<() -> Unit> { it.invoke() }
    private val volumeThrottler = ValueThrottler<() -> Unit> { it.invoke() }

    init {
        volumeRepository.observeVolume(device)
                .subscribe(Consumer { stateVolume = it })
                .addTo(disposables)
        muteThrottler.addTo(disposables)
        volumeThrottler.addTo(disposables)
        volumeLatch.addTo(disposables)
    }

    /**
     * Stays null until captureInitialVolume is called, and setVolume does nothing until then.
     */
    private var initialVolume: DeviceVolume? = null

    fun captureInitialVolume(deviceVolume: DeviceVolume) {
        initialVolume = deviceVolume
    }

    fun setVolume(volume: Int) {
        initialVolume?.let {
            // The new state is derived from both the requested level and the captured initial
            // volume.
            screenVolume = screenVolume.setVolume(volume, it)
            sendVolume(screenVolume)
        }
    }

    private fun sendVolume(volume: DeviceVolume) {
        volumeLatch.startSuppression()
        volumeThrottler.emitValue {
            volumeRepository.setVolume(volume)
        }
    }

    fun incrementVolume() {
        screenVolume = screenVolume.incrementVolume()
        sendIncrement(screenVolume)
    }

    private fun sendIncrement(volume: DeviceVolume) {
        volumeLatch.startSuppression()
        volumeThrottler.emitValue {
            volumeRepository.incrementVolume(volume)
        }
    }

    fun decrementVolume() {
        screenVolume = screenVolume.decrementVolume()
        sendDecrement(screenVolume)
    }

    private fun sendDecrement(volume: DeviceVolume) {
        volumeLatch.startSuppression()
        volumeThrottler.emitValue {
            volumeRepository.decrementVolume(volume)
        }
    }

    fun setMute(isMuted: Boolean) {
        screenVolume = screenVolume.setMute(isMuted)
        sendMute(screenVolume)
    }

    private fun sendMute(volume: DeviceVolume) {
        volumeLatch.startSuppression()
        muteThrottler.emitValue {
            volumeRepository.setMute(volume)
        }
    }

    /**
     * Disposing stops the repository subscription, both throttlers and the latch together.
     */
    override fun dispose() = disposables.dispose()

    override fun isDisposed() = disposables.isDisposed
}
