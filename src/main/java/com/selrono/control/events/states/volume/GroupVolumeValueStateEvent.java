/*
 * Volume event pairing a room with a group volume level held as an int; no range check is applied
 * here.
 */
package com.selrono.control.events.states.volume;

import com.selrono.core.data.room.Room;
import com.selrono.core.state.StateManager;

public class GroupVolumeValueStateEvent extends BaseVolumeStateEvent {

    public int volume;

    public GroupVolumeValueStateEvent(Room room, StateManager.VolumeValues volumes, int volume) {
        super(room, volumes);
        this.volume = volume;
    }
}
