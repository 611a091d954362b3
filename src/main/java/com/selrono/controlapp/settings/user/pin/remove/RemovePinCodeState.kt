/*
 * Models PIN removal as an immutable state machine, where each state's consumeAction maps a
 * RemovePinCodeAction to the next state. Entry states start PIN or password verification.
 * Verifying states lead to removal, failure or back to entry, and removal ends in success or
 * failure. Failure states return to entry of the matching type on any action, and RemoveSuccess
 * never leaves.
 */
package com.selrono.controlapp.settings.user.pin.remove

import android.util.Log

sealed class RemovePinCodeState {
    companion object {
        private val TAG: String = RemovePinCodeState::class.java.simpleName
    }

    /**
     * Returns the next state without changing this one, so callers must keep the returned value.
     */
    abstract fun consumeAction(action: RemovePinCodeAction): RemovePinCodeState

    /**
     * SwitchType toggles the mode, e.g. Enter(PIN) plus SwitchType gives Enter(PASSWORD).
     */
    data class Enter(val type: RemovePinCodeEntryType) : RemovePinCodeState() {
        override fun consumeAction(action: RemovePinCodeAction) =
            when {
                action == RemovePinCodeAction.SwitchType -> when (type) {
                    RemovePinCodeEntryType.PIN -> Enter(RemovePinCodeEntryType.PASSWORD)
                    RemovePinCodeEntryType.PASSWORD -> Enter(RemovePinCodeEntryType.PIN)
                }
                // The action, not the current type, picks the verifying state, so Enter(PIN) plus
                // VerifyPassword still gives VerifyingPassword.
                action is RemovePinCodeAction.VerifyPin -> VerifyingPin(action.code)
                action is RemovePinCodeAction.VerifyPassword -> VerifyingPassword(action.password)
                else -> {
                    Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
                    this
                }
            }
    }

    /**
     * Remove leads to Removing tagged PIN, so a later failure or Cancel comes back to PIN entry.
     */
    data class VerifyingPin(val pin: String) : RemovePinCodeState() {
        override fun consumeAction(action: RemovePinCodeAction) =
            when {
                action is RemovePinCodeAction.VerifyPinFailed -> VerifyPinFailed(action.response)
                action == RemovePinCodeAction.Remove -> Removing(RemovePinCodeEntryType.PIN)
                action == RemovePinCodeAction.Cancel -> Enter(RemovePinCodeEntryType.PIN)
                else -> {
                    Log.d(TAG, "Attempted to use invalid action: $action on state ${javaClass.simpleName}. Returning to start state.")
                    Enter(RemovePinCodeEntryType.PIN)
                }
            }
    }

    data class VerifyPinFailed(val response: Throwable) : RemovePinCodeState() {
        override fun consumeAction(action: RemovePinCodeAction) =
            Enter(RemovePinCodeEntryType.PIN) // The only thing you can do from this state is start over
    }

    /**
     * Password counterpart of VerifyingPin: Remove tags Removing with PASSWORD, and Cancel returns
     * to password entry.
     */
    data class VerifyingPassword(val password: String) : RemovePinCodeState() {
        override fun consumeAction(action: RemovePinCodeAction) =
            when {
                action is RemovePinCodeAction.VerifyPasswordFailed -> VerifyPasswordFailed(action.response)
                action == RemovePinCodeAction.Remove -> Removing(RemovePinCodeEntryType.PASSWORD)
                action == RemovePinCodeAction.Cancel -> Enter(RemovePinCodeEntryType.PASSWORD)
                else -> {
                    Log.d(TAG, "Attempted to use invalid action: $action on state ${javaClass.simpleName}. Returning to start state.")
                    Enter(RemovePinCodeEntryType.PIN)
                }
            }
    }

    data class VerifyPasswordFailed(val response: Throwable) : RemovePinCodeState() {
        override fun consumeAction(action: RemovePinCodeAction) =
            Enter(RemovePinCodeEntryType.PASSWORD) // The only thing you can do from this state is start over
    }

    /**
     * Remembers which entry type led here, e.g. Removing(PASSWORD) plus Cancel gives
     * Enter(PASSWORD).
     */
    data class Removing(val type: RemovePinCodeEntryType) : RemovePinCodeState() {
        override fun consumeAction(action: RemovePinCodeAction) =
            when {
                action is RemovePinCodeAction.RemoveFailed -> RemoveFailed(action.response, type)
                action == RemovePinCodeAction.RemoveSuccess -> RemoveSuccess
                action == RemovePinCodeAction.Cancel -> Enter(type)
                else -> {
                    Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
                    Enter(RemovePinCodeEntryType.PIN)
                }
            }
    }

    /**
     * Keeps the removal error with the entry type so the next action restores Enter of that type.
     */
    data class RemoveFailed(val response: Throwable, val type: RemovePinCodeEntryType) : RemovePinCodeState() {
        override fun consumeAction(action: RemovePinCodeAction) =
            Enter(type)
    }

    /**
     * Singleton that returns itself for every action, so nothing reopens the flow once removal
     * succeeds.
     */
    object RemoveSuccess : RemovePinCodeState() {
        override fun consumeAction(action: RemovePinCodeAction) =
            RemoveSuccess
    }
}
