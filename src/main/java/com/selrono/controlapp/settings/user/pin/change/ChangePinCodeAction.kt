/*
 * Sealed set of actions for changing a PIN code: user inputs such as entering a PIN or password,
 * and the success or failure results of verifying and adding a code.
 */
package com.selrono.controlapp.settings.user.pin.change

sealed class ChangePinCodeAction {
    object SwitchType : ChangePinCodeAction()
    object Cancel : ChangePinCodeAction()
    class EnterPin(val code: String) : ChangePinCodeAction()
    class EnterPassword(val password: String) : ChangePinCodeAction()
    /**
     * Each failure variant carries its Throwable as response.
     */
    class VerifyPinFailed(val response: Throwable) : ChangePinCodeAction()
    class VerifyPasswordFailed(val response: Throwable) : ChangePinCodeAction()
    object VerifyPinSuccess : ChangePinCodeAction()
    object VerifyPasswordSuccess : ChangePinCodeAction()
    class Add(val code: String) : ChangePinCodeAction()
    class AddFailed(val response: Throwable) : ChangePinCodeAction()
    object AddSuccess : ChangePinCodeAction()
}
