/*
 * Volume event pairing a room with a mute flag, true when muted, copied straight from the
 * constructor argument.
 */
package com.selrono.control.events.states.volume;

import com.selrono.core.data.room.Room;
import com.selrono.core.state.StateManager;

public class MuteStateEvent extends BaseVolumeStateEvent {

    public boolean isMuted;

    public MuteStateEvent(Room room, StateManager.VolumeValues volumes, boolean isMuted) {
        super(room, volumes);
        this.isMuted = isMuted;
    }
}
