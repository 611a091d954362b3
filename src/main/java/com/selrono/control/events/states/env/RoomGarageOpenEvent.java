/*
 * EnvStateEvent subtype that pairs the room with a public open flag, stored as given.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomGarageOpenEvent extends EnvStateEvent {
    public boolean open;

    public RoomGarageOpenEvent(Room room, boolean open) {
        super(room);
        this.open = open;
    }
}
