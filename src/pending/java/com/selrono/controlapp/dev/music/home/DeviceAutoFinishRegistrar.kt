package com.selrono.controlapp.dev.music.home

import com.selrono.controlapp.framework.autofinish.registerDevice
import com.selrono.core.data.SavantDevice
import com.selrono.logger.logE

/**
 * Registers the device in the fragment's room with its auto finish host,
 * logging an error when the registration is rejected.
 */
internal class DeviceAutoFinishRegistrar(private val fragment: MusicHomeFragment) : (SavantDevice) -> Unit {
    override fun invoke(device: SavantDevice) {
        // An IllegalArgumentException is logged with device identifier and room, not rethrown, so
        // the caller carries on. Other exceptions still propagate.
        try {
            registerDevice(fragment.autoFinish, device, fragment.args.room)

        } catch (e: IllegalArgumentException) {
            logE(tag = MusicHomeFragment.TAG) {
                "Unable to correctly setup auto finish for device ${device.identifier} in room: ${fragment.args.room}"
            }
        }
    }
}
