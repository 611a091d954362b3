/*
 * Holds the link screen's state: the chosen device, updated by the view model's setter, and the
 * device load, which starts Uninitialized.
 */
package com.selrono.controlapp.settings.thirdpartydevices.link

import com.selrono.controlapp.settings.thirdpartydevices.model.OAuthVendorDevice
import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class DeviceLinkListViewState(
    val selectedDevice: OAuthVendorDevice? = null,
    val devices: Async<List<OAuthVendorDevice>> = Uninitialized
): MviState
