/*
 * Forwards room lookup, local-user forgetting and logout to the global Savant context, reading the
 * room on every access.
 */
package com.selrono.data.facade

import com.selrono.Savant
import com.selrono.core.data.room.Room

class SavantContextFacade {
    val currentRoom: Room? get() = Savant.context.room

    fun forgetLocalUser() = Savant.context.forgetLocalUser()

    fun logout() = Savant.context.logout()
}
