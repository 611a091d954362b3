/*
 * Holds the current add-PIN step and the entered PIN, starting at Enter with no PIN typed.
 */
package com.selrono.controlapp.settings.user.pin.add

import com.evrino.mvi.MviState

data class AddPinCodeViewState(
    val state: AddPinCodeState = AddPinCodeState.Enter,
    val pinCode: String = ""
) : MviState
