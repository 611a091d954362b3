/*
 * Now-playing event carrying the title of the current playback source for given rooms.
 */
package com.selrono.control.events.states.media

import com.selrono.core.data.room.Room

class NowPlayingSourceTitleEvent(rooms: List<Room>, serviceScope: String, val nowPlayingSourceTitle: String) : NowPlayingBaseEvent(rooms, serviceScope)
