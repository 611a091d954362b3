/*
 * EnvStateEvent subtype that pairs the room with an integer fan level, stored without any range
 * check.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomFanLevelEvent extends EnvStateEvent {
    public int fanLevel;

    public RoomFanLevelEvent(Room room, int fanLevel) {
        super(room);
        this.fanLevel = fanLevel;
    }
}
