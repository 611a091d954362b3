/*
 * Holds one status, Uninitialized until the link or unlink request settles.
 */
package com.selrono.controlapp.settings.thirdpartydevices.action

import com.evrino.mvi.Async
import com.evrino.mvi.MviState
import com.evrino.mvi.Uninitialized

data class DeviceActionViewState(
    val status: Async<Any?> = Uninitialized
) : MviState
