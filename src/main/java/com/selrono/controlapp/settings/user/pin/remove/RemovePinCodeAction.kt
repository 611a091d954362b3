/*
 * Lists every input the PIN-removal state machine consumes. Some are user requests, such as
 * switching entry type, cancelling or submitting a code. The rest are the failure and success
 * results of verification and removal.
 */
package com.selrono.controlapp.settings.user.pin.remove

sealed class RemovePinCodeAction {
    object SwitchType : RemovePinCodeAction()
    object Cancel : RemovePinCodeAction()
    class VerifyPin(val code: String) : RemovePinCodeAction()
    class VerifyPinFailed(val response: Throwable) : RemovePinCodeAction()
    class VerifyPassword(val password: String) : RemovePinCodeAction()
    class VerifyPasswordFailed(val response: Throwable) : RemovePinCodeAction()
    object Remove : RemovePinCodeAction()
    class RemoveFailed(val response: Throwable) : RemovePinCodeAction()
    object RemoveSuccess : RemovePinCodeAction()
}
