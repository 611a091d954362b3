/*
 * Pairs the room with a temperature kept as a String, so any parsing or unit handling falls to the
 * receivers.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class RoomTemperatureStateEvent extends EnvStateEvent {
    public String temperature;

    public RoomTemperatureStateEvent(Room room, String temperature) {
        super(room);
        this.temperature = temperature;
    }
}
