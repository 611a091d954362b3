/*
 * Immutable MVI state for changing a PIN: the step defaults to Verify with whichever entry type is
 * passed, PIN otherwise.
 */
package com.selrono.controlapp.settings.user.pin.change

import com.evrino.mvi.MviState

data class ChangePinCodeViewState(
    val entryType: ChangePinCodeEntryType = ChangePinCodeEntryType.PIN,
    val state : ChangePinCodeState = ChangePinCodeState.Verify(entryType),
    val pinCode: String = "",
    val password: String = ""
) : MviState
