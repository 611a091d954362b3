/*
 * Callback contract that a scope selector uses to report which room the user clicked.
 */
package com.selrono.controlapp.dev.daylight.scope

import com.selrono.core.data.room.Room

interface ScopeSelectorListener {
    fun onRoomClicked(room: Room)
}
