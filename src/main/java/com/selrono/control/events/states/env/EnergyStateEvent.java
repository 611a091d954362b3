/*
 * EnvStateEvent subtype whose only stored state is the inherited room field.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class EnergyStateEvent extends EnvStateEvent {
    public EnergyStateEvent (Room room, float energy) {
        super (room);
    }
}
