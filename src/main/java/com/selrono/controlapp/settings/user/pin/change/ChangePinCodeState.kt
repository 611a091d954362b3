/*
 * Implements a PIN-change state machine. Each state's consumeAction maps a ChangePinCodeAction to
 * the next state without changing anything, so the caller must keep the returned value as the
 * current state. The flow runs from Verify through VerifyingPin or VerifyingPassword, then to
 * Enter for the new code and Confirm for its re-entry, and then to AddingPin until it reaches
 * AddSuccess or AddFailed. Failure states fall back to an earlier step on any action, and most
 * unexpected actions are logged and restart at Verify with PIN entry.
 */
package com.selrono.controlapp.settings.user.pin.change

import android.util.Log

sealed class ChangePinCodeState {
    companion object {
        private val TAG = ChangePinCodeState::class.java.simpleName
    }
    data class Verify(val type: ChangePinCodeEntryType): ChangePinCodeState() {
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState {
            // SwitchType toggles the entry mode, so Verify(PIN) becomes Verify(PASSWORD) and back
            // again.
            return if (action == ChangePinCodeAction.SwitchType) {
                when (type) {
                    ChangePinCodeEntryType.PIN -> Verify(ChangePinCodeEntryType.PASSWORD)
                    ChangePinCodeEntryType.PASSWORD -> Verify(ChangePinCodeEntryType.PIN)
                }
            } else if (action is ChangePinCodeAction.EnterPin) {
                VerifyingPin(action.code)
            } else if (action is ChangePinCodeAction.EnterPassword) {
                VerifyingPassword(action.password)
            } else {
                Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
                this
            }
        }
    }
    data class VerifyingPin(val pin: String): ChangePinCodeState() {
        /**
         * Cancel restarts verification in PIN mode, as does any unexpected action.
         */
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState = when (action) {
            is ChangePinCodeAction.VerifyPinFailed -> VerifyPinFailed(action.response)
            is ChangePinCodeAction.VerifyPinSuccess -> Enter
            is ChangePinCodeAction.Cancel -> Verify(ChangePinCodeEntryType.PIN)
            else -> {
                Log.d(TAG, "Attempted to use invalid action: $action on state ${javaClass.simpleName}. Returning to start state.")
                Verify(ChangePinCodeEntryType.PIN)
            }
        }
    }
    /**
     * The Throwable is kept only as state data, and any action at all moves back to PIN
     * verification.
     */
    data class VerifyPinFailed(val response: Throwable) : ChangePinCodeState() {
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState = Verify(ChangePinCodeEntryType.PIN)
    }
    data class VerifyingPassword(val password: String): ChangePinCodeState() {
        /**
         * Cancel returns to password entry, but an unexpected action falls back to PIN entry in
         * the else branch.
         */
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState = when (action) {
            is ChangePinCodeAction.VerifyPasswordFailed -> VerifyPasswordFailed(action.response)
            is ChangePinCodeAction.VerifyPasswordSuccess -> Enter
            is ChangePinCodeAction.Cancel -> Verify(ChangePinCodeEntryType.PASSWORD)
            else -> {
                Log.d(TAG, "Attempted to use invalid action: $action on state ${javaClass.simpleName}. Returning to start state.")
                Verify(ChangePinCodeEntryType.PIN)
            }
        }
    }
    /**
     * Any action returns to password verification.
     */
    data class VerifyPasswordFailed(val response: Throwable): ChangePinCodeState() {
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState = Verify(ChangePinCodeEntryType.PASSWORD)
    }
    /**
     * Enter is an object because it carries no data, and only EnterPin moves on, with the first
     * entry carried into Confirm.
     */
    object Enter : ChangePinCodeState() {
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState {
            return if (action is ChangePinCodeAction.EnterPin) {
                Confirm(action.code)
            } else {
                Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
                Verify(ChangePinCodeEntryType.PIN)
            }
        }
    }
    data class Confirm(val initialCode: String): ChangePinCodeState() {
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState {
            return if (action is ChangePinCodeAction.EnterPin) {
                // For example, Confirm("1234") with EnterPin("1234") gives AddingPin("1234"),
                // while EnterPin("1243") gives ConfirmPinFailed("1234"). The first code is kept so
                // the user can try the confirmation again.
                if (action.code == initialCode) {
                    AddingPin(action.code)
                } else {
                    ConfirmPinFailed(initialCode)
                }
            } else {
                Log.d(TAG, "Attempted to use invalid action: $action on state ${javaClass.simpleName}. Returning to start state.")
                Verify(ChangePinCodeEntryType.PIN)
            }
        }
    }
    /**
     * Any action goes back to Confirm with the original code, and the mismatched entry is dropped.
     */
    data class ConfirmPinFailed(val code: String): ChangePinCodeState() {
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState = Confirm(code)
    }
    data class AddingPin(val code: String): ChangePinCodeState() {
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState {
            return when (action) {
                is ChangePinCodeAction.AddFailed -> AddFailed(action.response)
                // AddSuccess and Cancel are singletons matched by equality, and Cancel goes back
                // to Enter without asking for verification again.
                ChangePinCodeAction.AddSuccess -> AddSuccess
                ChangePinCodeAction.Cancel -> Enter
                else -> {
                    Log.d(TAG, "Attempted to use invalid action: $action on state ${javaClass.simpleName}. Returning to start state.")
                    Verify(ChangePinCodeEntryType.PIN)
                }
            }
        }
    }
    /**
     * Any action returns to Enter so a new code can be typed.
     */
    data class AddFailed(val response: Throwable): ChangePinCodeState() {
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState = Enter
    }
    /**
     * This is the final state, and every action leaves it unchanged.
     */
    object AddSuccess: ChangePinCodeState() {
        override fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState = this
    }

    // consume an action and output a new state
    abstract fun consumeAction(action: ChangePinCodeAction): ChangePinCodeState
}
