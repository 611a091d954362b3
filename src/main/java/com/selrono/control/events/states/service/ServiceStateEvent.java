/*
 * Abstract base that holds the room for every service state event subclass.
 */
package com.selrono.control.events.states.service;

import com.selrono.core.data.room.Room;

public abstract class ServiceStateEvent {

    public Room room;

    protected ServiceStateEvent(Room room) {
        this.room = room;
    }
}
