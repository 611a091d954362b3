/*
 * EnvStateEvent subtype whose only stored state is the room.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomShadeLevelEvent extends EnvStateEvent {

    public RoomShadeLevelEvent(Room room, int level) {
        super(room);
    }
}
