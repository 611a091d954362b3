/*
 * Does nothing when invoked. It can be used wherever a () -> Unit callback is expected.
 */
package com.selrono.controlapp.services.entry

object MediaPlayerStateNoOp : Function0<Unit> {
    override fun invoke() {
    }
}
