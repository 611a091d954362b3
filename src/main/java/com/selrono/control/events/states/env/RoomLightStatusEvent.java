/*
 * EnvStateEvent subtype that pairs the room with a public boolean status, stored as given.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomLightStatusEvent extends EnvStateEvent {
    public boolean status;

    public RoomLightStatusEvent(Room room, boolean status) {
        super(room);
        this.status = status;
    }
}
