/*
 * Abstract base for now-playing events; every subclass must pass the rooms list and service scope,
 * stored as given without copying.
 */
package com.selrono.control.events.states.media;

import com.selrono.core.data.room.Room;

import java.util.List;

public abstract class NowPlayingBaseEvent {
    public List<Room> rooms;
    public String serviceScope;

    protected NowPlayingBaseEvent(List<Room> rooms, String serviceScope) {
        this.rooms = rooms;
        this.serviceScope = serviceScope;
    }
}
