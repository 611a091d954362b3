/*
 * EnvStateEvent subtype whose sole stored state is the inherited room field.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomLightsOnCountEvent extends EnvStateEvent {

    public RoomLightsOnCountEvent(Room room, int lightsOn) {
        super(room);
    }
}
