/*
 * Holds the confirmation screen's current state and the PIN digits entered so far.
 */
package com.selrono.controlapp.settings.user.pin.confirm

import com.evrino.mvi.MviState

data class ConfirmCodeViewState(
    val state: ConfirmCodeState = ConfirmCodeState.Enter(ConfirmCodeEntryType.PIN),
    val pinCode: String = ""
) : MviState
