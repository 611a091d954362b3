/*
 * Holds the screen's authorization status and linkable device list as separate async values, both
 * Uninitialized until loaded.
 */
package com.selrono.controlapp.settings.thirdpartydevices.distribution

import com.selrono.controlapp.settings.thirdpartydevices.model.OAuthLinkableDevice
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class ThirdPartyDeviceDistributionViewState(
    val authorized: Async<Boolean> = Uninitialized,
    val devices: Async<List<OAuthLinkableDevice>> = Uninitialized
) : MviState
