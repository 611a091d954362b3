/*
 * Models PIN or password confirmation as a set of immutable states, where consumeAction takes an
 * action and returns the next state. The caller keeps the current state and replaces it with each
 * returned value. Failures, cancels and unexpected actions during verification go back to Enter
 * with the same entry type, and VerifySuccess and UserNotValid ignore every further action.
 */
package com.selrono.controlapp.settings.user.pin.confirm

import android.util.Log
import com.selrono.controlapp.settings.user.pin.confirm.ConfirmCodeEntryType.PASSWORD
import com.selrono.controlapp.settings.user.pin.confirm.ConfirmCodeEntryType.PIN

sealed class ConfirmCodeState {

    abstract fun consumeAction(action: ConfirmCodeAction): ConfirmCodeState

    data class Enter(val type: ConfirmCodeEntryType) : ConfirmCodeState() {
        /**
         * ToggleView replaces the entry type with the action's type. Unlisted actions are logged
         * and return this same instance unchanged.
         */
        override fun consumeAction(action: ConfirmCodeAction): ConfirmCodeState = when (action) {
            is ConfirmCodeAction.ToggleView -> Enter(action.type)
            is ConfirmCodeAction.VerifyPin -> VerifyingPin(action.code)
            is ConfirmCodeAction.VerifyPassword -> VerifyingPassword(action.password)
            // The result keeps the current entry type, so Enter(PASSWORD) becomes
            // UserNotValid(PASSWORD).
            ConfirmCodeAction.UserNotValid -> ConfirmCodeState.UserNotValid(type)
            else -> {
                Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
                this
            }
        }
    }

    data class VerifyingPin(val code: String) : ConfirmCodeState() {
        /**
         * While a PIN check is pending, only the listed actions are expected. Anything else is
         * logged and resets to Enter(PIN), which drops the held code.
         */
        override fun consumeAction(action: ConfirmCodeAction): ConfirmCodeState = when (action) {
            is ConfirmCodeAction.VerifyPinFailed -> ConfirmCodeState.VerifyPinFailed(action.response)
            ConfirmCodeAction.VerifySuccess -> ConfirmCodeState.VerifySuccess
            ConfirmCodeAction.UserNotValid -> ConfirmCodeState.UserNotValid(PIN)
            ConfirmCodeAction.Cancel -> Enter(PIN)
            else -> {
                Log.d(TAG, "Attempted to use invalid action: $action on state ${javaClass.simpleName}. Returning to start state.")
                Enter(PIN)
            }
        }
    }

    data class VerifyingPassword(val password: String) : ConfirmCodeState() {
        /**
         * Mirrors VerifyingPin, but every fallback lands on Enter(PASSWORD).
         */
        override fun consumeAction(action: ConfirmCodeAction): ConfirmCodeState = when (action) {
            is ConfirmCodeAction.VerifyPasswordFailed -> ConfirmCodeState.VerifyPasswordFailed(action.response)
            ConfirmCodeAction.VerifySuccess -> ConfirmCodeState.VerifySuccess
            ConfirmCodeAction.UserNotValid -> ConfirmCodeState.UserNotValid(PASSWORD)
            ConfirmCodeAction.Cancel -> Enter(PASSWORD)
            else -> {
                Log.d(TAG, "Attempted to use invalid action: $action on state ${javaClass.simpleName}. Returning to start state.")
                Enter(PASSWORD)
            }
        }
    }

    data class VerifyPinFailed(val response: Throwable) : ConfirmCodeState() {
        /**
         * Every action, whatever its kind, leaves the failure and returns to PIN entry, so the
         * error is kept for one transition only.
         */
        override fun consumeAction(action: ConfirmCodeAction): ConfirmCodeState = Enter(PIN)
    }

    data class VerifyPasswordFailed(val response: Throwable) : ConfirmCodeState() {
        override fun consumeAction(action: ConfirmCodeAction): ConfirmCodeState = Enter(PASSWORD)
    }

    /**
     * A terminal state that returns itself for every action.
     */
    object VerifySuccess : ConfirmCodeState() {
        override fun consumeAction(action: ConfirmCodeAction): ConfirmCodeState = this
    }

    data class UserNotValid(val type: ConfirmCodeEntryType) : ConfirmCodeState() {
        override fun consumeAction(action: ConfirmCodeAction): ConfirmCodeState = this
    }

    companion object {
        private val TAG = ConfirmCodeState::class.java.simpleName
    }
}
