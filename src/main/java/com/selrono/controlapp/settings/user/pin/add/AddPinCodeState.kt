/*
 * Models the add-PIN flow as a state machine in which each state maps an incoming action to its
 * next state, with no side effects beyond logging. A PIN is entered and then confirmed against the
 * first entry, and a match moves to AddingPin, whose outcome actions lead to success or failure.
 * Unexpected actions fall back to Enter, and AddSuccess absorbs every action.
 */
package com.selrono.controlapp.settings.user.pin.add

import android.util.Log

sealed class AddPinCodeState {
    companion object {
        private val TAG = AddPinCodeState::class.java.simpleName
    }

    abstract fun consumeAction(action: AddPinCodeAction): AddPinCodeState

    object Enter : AddPinCodeState() {
        override fun consumeAction(action: AddPinCodeAction): AddPinCodeState =
            when(action) {
                is AddPinCodeAction.EnterPin -> Confirm(action.code)
                else -> {
                    Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
                    this
                }
            }
    }

    data class Confirm(val initialCode: String) : AddPinCodeState() {
        override fun consumeAction(action: AddPinCodeAction): AddPinCodeState =
            when(action) {
                is AddPinCodeAction.EnterPin -> if (action.code == initialCode) AddingPin(action.code) else ConfirmPinFailed(initialCode)
                else -> {
                    Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
                    Enter
                }
            }
    }

    data class ConfirmPinFailed(val code: String) : AddPinCodeState() {
        /**
         * Any action, whatever its kind, returns to confirming the same first code.
         */
        override fun consumeAction(action: AddPinCodeAction): AddPinCodeState = Confirm(code)
    }

    data class AddingPin(val code: String) : AddPinCodeState() {
        override fun consumeAction(action: AddPinCodeAction): AddPinCodeState =
            when(action) {
                is AddPinCodeAction.AddFailed -> AddFailed(action.response)
                AddPinCodeAction.AddSuccess -> AddSuccess
                AddPinCodeAction.Cancel -> Enter
                else -> {
                    Log.d(TAG, "Attempted to use invalid action: $action on state $this. Returning to start state.")
                    Enter
                }
            }
    }

    data class AddFailed(val response: Throwable) : AddPinCodeState() {
        /**
         * Any action after a failed add restarts from a fresh entry.
         */
        override fun consumeAction(action: AddPinCodeAction): AddPinCodeState = Enter
    }

    object AddSuccess : AddPinCodeState() {
        override fun consumeAction(action: AddPinCodeAction): AddPinCodeState = this
    }
}
