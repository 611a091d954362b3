/*
 * Actions for the confirm-code screen: switching between PIN and password entry, cancelling,
 * submitting a code or password, and reporting verification success, failure or an invalid user.
 */
package com.selrono.controlapp.settings.user.pin.confirm

sealed class ConfirmCodeAction {
    data class ToggleView(val type: ConfirmCodeEntryType) : ConfirmCodeAction()
    object Cancel: ConfirmCodeAction()

    class VerifyPin(val code: String): ConfirmCodeAction()
    /**
     * Each failure action carries the thrown error as its response.
     */
    class VerifyPinFailed(val response: Throwable): ConfirmCodeAction()
    class VerifyPassword(val password: String): ConfirmCodeAction()
    class VerifyPasswordFailed(val response: Throwable): ConfirmCodeAction()
    object VerifySuccess: ConfirmCodeAction()
    object UserNotValid: ConfirmCodeAction()
}
