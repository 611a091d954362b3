/*
 * Events that RingCallState.consumeAction uses to move between call states.
 */
package com.selrono.controlapp.dev.ring

sealed class RingCallAction
{
    object InUse : RingCallAction()
    object NotInUse : RingCallAction()
    object StartCall : RingCallAction()
    object EndCall : RingCallAction()
    object StartRinging : RingCallAction()
    object EndRinging : RingCallAction()
    // Only the Connected state reacts to this, returning to Idle.
    object ClientDisconnect : RingCallAction()
}
