/*
 * EnvStateEvent subtype that stores nothing beyond the inherited room reference.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomFansOnCountEvent extends EnvStateEvent {
    public RoomFansOnCountEvent(Room room, int fansOn) {
        super(room);
    }
}
