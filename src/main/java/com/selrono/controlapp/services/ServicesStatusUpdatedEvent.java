/*
 * Event carrying the room whose services' status was updated.
 */
package com.selrono.controlapp.services;

import com.selrono.core.data.room.Room;

public class ServicesStatusUpdatedEvent {

    public Room room;

    public ServicesStatusUpdatedEvent(Room room) {
        this.room = room;

    }
}
