/*
 * Now-playing event carrying an integer shuffle status code alongside the base rooms list and
 * service scope.
 */
package com.selrono.control.events.states.media;

import com.selrono.core.data.room.Room;

import java.util.List;

public class NowPlayingShuffleStatusEvent extends NowPlayingBaseEvent {

    public int status;

    public NowPlayingShuffleStatusEvent(List<Room> rooms, String serviceScope, int status) {
        super(rooms, serviceScope);
        this.status = status;
    }
}
