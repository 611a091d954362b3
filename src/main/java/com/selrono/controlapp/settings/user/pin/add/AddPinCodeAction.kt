/*
 * Closed set of events for adding a PIN: cancel, enter or submit a code, and report failure or
 * success.
 */
package com.selrono.controlapp.settings.user.pin.add

sealed class AddPinCodeAction {
    object Cancel : AddPinCodeAction()
    class EnterPin(val code: String) : AddPinCodeAction()
    class Add(val code: String) : AddPinCodeAction()
    class AddFailed(val response: Throwable) : AddPinCodeAction()
    object AddSuccess : AddPinCodeAction()
}
