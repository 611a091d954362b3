/*
 * Logs one of four caller-supplied messages, picked by a device type string that is fixed when the
 * logger is built. Only the picked lambda is evaluated. Construction goes through Builder, whose
 * receiver lambda can call setDeviceType and which defaults to the app type. A type string that
 * matches none of the four constants logs nothing, and no throwable is ever passed on.
 */
package com.selrono.logs

class DeviceBasedLogger private constructor(
    private val deviceType: String
) : BaseLogger() {

    private constructor(builder: Builder) : this(builder.deviceType)

    fun printBasedOnDevice(
        logLevel: Int,
        tag: String,
        appMessage: () -> String,
        panelMessage: () -> String,
        btVoiceRemoteMessage: () -> String,
        wifiVoiceRemoteMessage: () -> String
    ) {
        when (deviceType) {
            APP_DEVICE_TYPE -> printLog(logLevel, tag, appMessage(), null)
            PANEL_DEVICE_TYPE -> printLog(logLevel, tag, panelMessage(), null)
            BT_VOICE_REMOTE_DEVICE_TYPE -> printLog(logLevel, tag, btVoiceRemoteMessage(), null)
            WIFI_VOICE_REMOTE_DEVICE_TYPE -> printLog(logLevel, tag, wifiVoiceRemoteMessage(), null)
        }
    }

    class Builder private constructor() {

        /**
         * Runs the caller's block with this builder as receiver before build reads deviceType.
         */
        constructor(init: Builder.() -> Unit) : this() {
            init()
        }

        var deviceType: String = APP_DEVICE_TYPE
            private set

        /**
         * Accepts any string, but only the four constants below match in printBasedOnDevice.
         */
        fun setDeviceType(init: Builder.() -> String): Builder {
            deviceType = init()
            return this
        }

        fun build(): DeviceBasedLogger = DeviceBasedLogger(this)

    }

    companion object {

        fun create(init: Builder.() -> Unit): DeviceBasedLogger =
            Builder(init).build()

        /**
         * Only the app type is public, so outside code has no constant for the other three types.
         */
        val APP_DEVICE_TYPE = "app_device_type"
        private val BT_VOICE_REMOTE_DEVICE_TYPE =
            "bt_voice_remote_device_type"
        private val PANEL_DEVICE_TYPE = "panel_device_type"
        private val WIFI_VOICE_REMOTE_DEVICE_TYPE = "wifi_voice_remote_device_type"

    }

}
