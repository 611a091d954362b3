/*
 * Now-playing event carrying just the rooms list and service scope held by its base class.
 */
package com.selrono.control.events.states.media;

import com.selrono.core.data.room.Room;

import java.util.List;

public class NowPlayingLocationEvent extends NowPlayingBaseEvent {

    public NowPlayingLocationEvent(List<Room> rooms, String serviceScope, int type, String locationName) {
        super(rooms, serviceScope);
    }
}
