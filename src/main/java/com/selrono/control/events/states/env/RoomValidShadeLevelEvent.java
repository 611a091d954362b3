/*
 * EnvStateEvent subtype that stores nothing beyond the inherited room reference.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomValidShadeLevelEvent extends EnvStateEvent {
    public RoomValidShadeLevelEvent(Room room, boolean validLevel) {
        super(room);
    }
}
