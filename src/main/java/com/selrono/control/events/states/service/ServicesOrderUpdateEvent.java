/*
 * Standalone event carrying a room; it does not extend ServiceStateEvent.
 */
package com.selrono.control.events.states.service;

import com.selrono.core.data.room.Room;

public class ServicesOrderUpdateEvent {

    public Room room;

    public ServicesOrderUpdateEvent(Room room) {
        this.room = room;
    }
}
