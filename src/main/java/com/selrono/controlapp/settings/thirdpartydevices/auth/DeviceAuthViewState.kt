/*
 * Holds the authorization URL as an Async, Uninitialized until the vendor status lookup reports.
 */
package com.selrono.controlapp.settings.thirdpartydevices.auth

import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class DeviceAuthViewState(
    val authUrl: Async<String> = Uninitialized
) : MviState
