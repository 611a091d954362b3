/*
 * Wraps one Room reference in a public, mutable field as an event.
 */
package com.selrono.control.events.rooms;

import com.selrono.core.data.room.Room;

public class RoomUpdateEvent {

    public Room room;

    public RoomUpdateEvent(Room room) {
        this.room = room;
    }
}
