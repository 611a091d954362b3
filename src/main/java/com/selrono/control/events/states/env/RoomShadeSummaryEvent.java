/*
 * Pairs the room with a shadeLevel that is final, unlike the mutable public fields of the sibling
 * room events.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomShadeSummaryEvent extends EnvStateEvent {
    public final int shadeLevel;

    public RoomShadeSummaryEvent(Room room, int shadeLevel) {
        super(room);
        this.shadeLevel = shadeLevel;
    }
}
