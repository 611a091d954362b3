/*
 * EnvStateEvent subtype that pairs the inherited room with a public unlocked flag, stored exactly
 * as passed.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomDoorlockOpenEvent extends EnvStateEvent {
    public boolean unlocked;

    public RoomDoorlockOpenEvent(Room room, boolean unlocked) {
        super(room);
        this.unlocked = unlocked;
    }
}
