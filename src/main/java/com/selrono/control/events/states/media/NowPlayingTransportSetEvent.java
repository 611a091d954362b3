/*
 * Now-playing event carrying an integer transportSet value, stored as given, alongside the base
 * rooms list and service scope.
 */
package com.selrono.control.events.states.media;

import com.selrono.core.data.room.Room;

import java.util.List;

public class NowPlayingTransportSetEvent extends NowPlayingBaseEvent {

    public int transportSet;

    public NowPlayingTransportSetEvent(List<Room> rooms, String serviceScope, int transportSet) {
        super(rooms, serviceScope);
        this.transportSet = transportSet;
    }
}
