/*
 * Now-playing event listing available transport action strings; every argument defaults, so an
 * empty instance is valid.
 */
package com.selrono.control.events.states.media

import com.selrono.core.data.room.Room

data class NowPlayingTransportActions(
        private val rooms: List<Room> = emptyList(),
        private val stateScope: String = "",
        private val transportActions: List<String> = emptyList()
) : NowPlayingBaseEvent(rooms, stateScope)
