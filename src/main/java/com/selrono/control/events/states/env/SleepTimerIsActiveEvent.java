/*
 * EnvStateEvent subtype that pairs the room with a public boolean status flag, stored as given.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class SleepTimerIsActiveEvent extends EnvStateEvent {
    public boolean status;

    public SleepTimerIsActiveEvent(Room room, boolean status) {
        super(room);
        this.status = status;
    }
}
