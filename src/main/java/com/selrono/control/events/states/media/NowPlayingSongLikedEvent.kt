/*
 * Now-playing event flagging whether the song is liked, exposed to Java as a field.
 */
package com.selrono.control.events.states.media

import com.selrono.core.data.room.Room

class NowPlayingSongLikedEvent(rooms: List<Room>, serviceScope: String, @JvmField val liked: Boolean) : NowPlayingBaseEvent(rooms, serviceScope)
