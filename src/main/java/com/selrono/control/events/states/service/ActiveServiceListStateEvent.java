/*
 * Room-scoped service event that carries a list of services in a public field, with the room held
 * by the ServiceStateEvent base.
 */
package com.selrono.control.events.states.service;

import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.List;

public class ActiveServiceListStateEvent extends ServiceStateEvent {

    public List<Service> services;

    public ActiveServiceListStateEvent(Room room, List<Service> services) {
        super(room);
        this.services = services;
    }
}
