/*
 * Keeps one DeviceMasterVolumeHelper per device identifier, creating a helper on first use and
 * forwarding each volume command to the helper for that device. Every helper reports volume
 * changes through the shared listener, tagged with the device identifier. Map access is guarded by
 * a lock on the map, and once disposed no helper is returned or created.
 */
package com.selrono.controlapp.volume

import com.selrono.core.data.SavantDevice
import com.selrono.data.volume.DeviceVolume
import com.selrono.data.volume.VolumeRepository

import io.reactivex.disposables.Disposable

class CompositeDeviceMasterVolumeHelper(
    private val volumeRepository: VolumeRepository,
    private val listener: (String, DeviceVolume) -> Unit
) : Disposable {

    private val masterVolumeHelpers = HashMap<String, DeviceMasterVolumeHelper>()
    @Volatile
    private var disposed = false

    fun setVolume(device: SavantDevice, volume: Int) {
        getHelper(device)?.setVolume(volume)
    }

    fun setMute(device: SavantDevice, isMuted: Boolean) {
        getHelper(device)?.setMute(isMuted)
    }

    fun incrementVolume(device: SavantDevice) {
        getHelper(device)?.incrementVolume()
    }

    fun decrementVolume(device: SavantDevice) {
        getHelper(device)?.decrementVolume()
    }

    fun setInitialValue(device: SavantDevice, volume: DeviceVolume) {
        getHelper(device)?.captureInitialVolume(volume)
    }

    /**
     * Replaces any existing helper, so an initial volume captured earlier is lost, and
     * setInitialValue must be called again before setVolume has any effect.
     */
    fun setupHelper(device: SavantDevice) {
        if (!isDisposed) {
            synchronized(masterVolumeHelpers) {
                if (!isDisposed) {
                    masterVolumeHelpers[device.identifier]?.dispose()
                    initializeHelper(device)
                }
            }
        }
    }

    /**
     * The flag is checked again inside the lock so that no helper is created after dispose has
     * started.
     */
    private fun getHelper(device: SavantDevice): DeviceMasterVolumeHelper? {
        if (!isDisposed) {
            synchronized(masterVolumeHelpers) {
                if (!isDisposed) {
                    return masterVolumeHelpers[device.identifier] ?: initializeHelper(device)
                }
            }
        }
        return null
    }

    private fun initializeHelper(device: SavantDevice): DeviceMasterVolumeHelper {
        DeviceMasterVolumeHelper(device, volumeRepository) {
            listener.invoke(device.identifier, it)
        }.also {
            masterVolumeHelpers[device.identifier] = it
            return it
        }
    }

    override fun isDisposed() = disposed

    override fun dispose() {
        // Set before taking the lock, so calls waiting on the lock see it and skip helper
        // creation.
        disposed = true
        synchronized(masterVolumeHelpers) {
            masterVolumeHelpers.forEach {
                it.value.dispose()
            }
        }
    }
}
