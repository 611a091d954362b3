/*
 * Now-playing event for a repeat mode; with no arguments it means no rooms, empty scope and repeat
 * off.
 */
package com.selrono.control.events.states.media

import com.selrono.core.data.room.Room

data class NowPlayingRepeatModeEvent(
        private val rooms: List<Room> = listOf(),
        private val stateScope: String = "",
        private val repeatMode: MusicRepeatMode = MusicRepeatMode.REPEAT_OFF
) : NowPlayingBaseEvent(rooms, stateScope)
