/*
 * Drives the login code screen as an immutable state machine in which consumeAction maps each
 * action to the next state and returns it, so callers must keep the returned value. A PIN or
 * password submitted from entry moves to a verifying state that holds the typed value. A home auth
 * challenge event during verification becomes a failed state that carries the event. Cancel,
 * unmatched actions while verifying, and any action on a failed state lead back to entry with the
 * matching type.
 */
package com.selrono.controlapp.settings.user.pin.login

import android.util.Log

import com.selrono.control.events.systemstatus.HomeAuthChallengeEvent

sealed class LoginCodeState {

    abstract fun consumeAction(action: LoginCodeAction): LoginCodeState

    data class Enter(val type: LoginCodeEntryType) : LoginCodeState() {
        /**
         * ToggleView swaps the entry type, and any other unmatched action keeps this same
         * instance.
         */
        override fun consumeAction(action: LoginCodeAction): LoginCodeState = when (action) {
            is LoginCodeAction.ToggleView -> Enter(action.type)
            is LoginCodeAction.VerifyPin -> VerifyingPin(action.code)
            is LoginCodeAction.VerifyPassword -> VerifyingPassword(action.password)
            else -> {
                Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
                this
            }
        }
    }

    data class VerifyingPin(val code: String) : LoginCodeState() {
        /**
         * Any HomeAuthChallenge counts as a failure here, whatever the event contains.
         */
        override fun consumeAction(action: LoginCodeAction): LoginCodeState = when (action) {
            is LoginCodeAction.HomeAuthChallenge -> VerifyPinFailed(action.event)
            LoginCodeAction.Cancel -> Enter(LoginCodeEntryType.PIN)
            else -> {
                // Only the state name is logged so the PIN stays out of the log
                Log.d(TAG, "Attempted to use invalid action: $action on state ${this::class.java.simpleName}. Returning to start state.")
                Enter(LoginCodeEntryType.PIN)
            }
        }
    }

    data class VerifyingPassword(val password: String) : LoginCodeState() {
        override fun consumeAction(action: LoginCodeAction): LoginCodeState = when (action) {
            is LoginCodeAction.HomeAuthChallenge -> VerifyPasswordFailed(action.event)
            LoginCodeAction.Cancel -> Enter(LoginCodeEntryType.PASSWORD)
            else -> {
                // Only the state name is logged so the password stays out of the log
                Log.d(TAG, "Attempted to use invalid action: $action on state ${this::class.java.simpleName}. Returning to start state.")
                Enter(LoginCodeEntryType.PASSWORD)
            }
        }
    }

    data class VerifyPinFailed(val authEvent: HomeAuthChallengeEvent) : LoginCodeState() {
        /**
         * Every action, whatever its kind, resets to PIN entry, so the user retries with the same
         * input kind.
         */
        override fun consumeAction(action: LoginCodeAction): LoginCodeState = Enter(LoginCodeEntryType.PIN)
    }

    data class VerifyPasswordFailed(val authEvent: HomeAuthChallengeEvent) : LoginCodeState() {
        override fun consumeAction(action: LoginCodeAction): LoginCodeState = Enter(LoginCodeEntryType.PASSWORD)
    }

    companion object {
        /**
         * Shared log tag for all states, taken from the sealed parent's simple name.
         */
        private val TAG = LoginCodeState::class.java.simpleName
    }
}
