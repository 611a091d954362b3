/*
 * EnvStateEvent subtype that pairs the room with a fansAreOn boolean, kept in a public mutable
 * field.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomFanStateEvent extends EnvStateEvent {
    public boolean fansAreOn;

    public RoomFanStateEvent(Room room, boolean fansAreOn) {
        super(room);
        this.fansAreOn = fansAreOn;
    }
}
