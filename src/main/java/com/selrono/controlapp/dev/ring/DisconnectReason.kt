/*
 * Lists the reasons a client can be in a disconnected state.
 */
package com.selrono.controlapp.dev.ring

sealed class DisconnectReason {
    object Uninitialized : DisconnectReason()
    /**
     * The only reason that carries data, and its cause may be null.
     */
    data class Error(val cause: String? = null) : DisconnectReason()
    object User : DisconnectReason()
    object DeviceOffline : DisconnectReason()
    object DeviceNotLinked : DisconnectReason()
    object InvalidComponent : DisconnectReason()
}
