/*
 * Room-scoped service event that stores only the room, through the base constructor, and has no
 * field of its own.
 */
package com.selrono.control.events.states.service;

import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

public class ActiveServiceStateEvent extends ServiceStateEvent {

    public ActiveServiceStateEvent(Room room, Service service) {
        super(room);
    }
}
