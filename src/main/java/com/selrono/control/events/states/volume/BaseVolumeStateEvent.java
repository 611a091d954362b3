/*
 * Package-private abstract base for the volume events, keeping the room so each subclass adds only
 * its own value.
 */
package com.selrono.control.events.states.volume;

import com.selrono.core.data.room.Room;
import com.selrono.core.state.StateManager;

abstract class BaseVolumeStateEvent {

    public Room room;

    protected BaseVolumeStateEvent(Room room, StateManager.VolumeValues volumes) {
        this.room = room;
    }
}
