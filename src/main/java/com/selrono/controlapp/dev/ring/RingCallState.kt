/*
 * A call state machine in which each state maps an action to its next state through consumeAction.
 * A state ignores any action it does not handle by returning itself. Callers replace the current
 * state with the returned value.
 */
package com.selrono.controlapp.dev.ring

sealed class RingCallState {
    abstract fun consumeAction(action: RingCallAction): RingCallState

    object Idle : RingCallState() {
        override fun consumeAction(action: RingCallAction) = when (action) {
            is RingCallAction.InUse -> InUse
            is RingCallAction.StartRinging -> Ringing
            is RingCallAction.StartCall -> Connected
            else -> this
        }
    }

    object Ringing : RingCallState() {
        override fun consumeAction(action: RingCallAction) = when (action) {
            is RingCallAction.InUse -> InUse
            is RingCallAction.EndRinging -> Idle
            is RingCallAction.EndCall -> Idle
            is RingCallAction.StartCall -> Connected
            else -> this
        }
    }

    /**
     * Leaves only on NotInUse, which returns to Idle.
     */
    object InUse : RingCallState() {
        override fun consumeAction(action: RingCallAction) = when (action) {
            is RingCallAction.NotInUse -> Idle
            else -> this
        }
    }

    /**
     * Either EndCall or ClientDisconnect ends a connected call, and any other action, such as
     * StartRinging or InUse, is ignored here.
     */
    object Connected : RingCallState() {
        override fun consumeAction(action: RingCallAction) = when (action) {
            is RingCallAction.EndCall -> Idle
            is RingCallAction.ClientDisconnect -> Idle
            else -> this
        }
    }
}
