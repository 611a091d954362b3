/*
 * Pairs a room with whether it is selected, as one entry in a scope list.
 */
package com.selrono.controlapp.dev.daylight.scope

import com.selrono.core.data.room.Room

data class RoomScopeRoomListItem(val room: Room,
                                 val selected: Boolean = false) : RoomScopeListItem()
