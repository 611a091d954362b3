/*
 * EnvStateEvent subtype that holds nothing beyond the inherited room reference.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomShadeCountOnEvent extends EnvStateEvent {
    public RoomShadeCountOnEvent(Room room, int shadesOn) {
        super(room);
    }
}
