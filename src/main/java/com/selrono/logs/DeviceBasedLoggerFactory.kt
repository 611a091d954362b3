/*
 * Supplies a ready-made logger fixed to the app device type, built through
 * DeviceBasedLogger.create.
 */
package com.selrono.logs

class DeviceBasedLoggerFactory {

    companion object {

        @JvmStatic
        fun appBasedLogger(): DeviceBasedLogger = DeviceBasedLogger.create {
            setDeviceType { DeviceBasedLogger.APP_DEVICE_TYPE }
        }

    }

}
