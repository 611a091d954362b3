package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

/**
 * Base Event to Wrap Room-related state updates.
 */
public abstract class EnvStateEvent {

    public Room room;

    /**
     * Abstract: every room state event extends this and shares this room field.
     */
    public EnvStateEvent(Room room) {
        this.room = room;
    }
}
