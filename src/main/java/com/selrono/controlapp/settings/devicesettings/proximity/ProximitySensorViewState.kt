/*
 * Screen state for the proximity sensor: whether it is disabled and whether it has loaded.
 */
package com.selrono.controlapp.settings.devicesettings.proximity

import com.evrino.mvi.MviState

data class ProximitySensorViewState(
    val disabled: Boolean = false,
    val isLoaded: Boolean = false
): MviState
