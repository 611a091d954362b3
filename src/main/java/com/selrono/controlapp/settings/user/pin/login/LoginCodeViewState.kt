/*
 * Holds the current login step, which starts in PIN entry, and the digits typed so far.
 */
package com.selrono.controlapp.settings.user.pin.login

import com.evrino.mvi.MviState

data class LoginCodeViewState(
    val state: LoginCodeState = LoginCodeState.Enter(LoginCodeEntryType.PIN),
    val pinCode: String = "",
) : MviState
