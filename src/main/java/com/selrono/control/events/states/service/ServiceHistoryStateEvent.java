/*
 * Room-scoped service event that carries a list of services in its history field, with the room
 * stored by the ServiceStateEvent base.
 */
package com.selrono.control.events.states.service;

import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.List;

public class ServiceHistoryStateEvent extends ServiceStateEvent {

    public List<Service> history;

    public ServiceHistoryStateEvent(Room room, List<Service> history) {
        super(room);
        this.history = history;
    }
}
