/*
 * EnvStateEvent subtype whose only stored state is the inherited public room field.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomBrightnessEvent extends EnvStateEvent {
    public RoomBrightnessEvent(Room room, int brightness) {
        super(room);
    }
}
