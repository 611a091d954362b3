/*
 * EnvStateEvent subtype whose only stored state is the room.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.data.room.Room;

public class SecurityStateEvent extends EnvStateEvent {
    public SecurityStateEvent(Room room, int state) {
        super(room);
    }
}
