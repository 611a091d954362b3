/*
 * Deprecated volume event that adds no fields to BaseVolumeStateEvent, so an instance exposes only
 * the room.
 */
package com.selrono.control.events.states.volume;

import com.selrono.core.data.room.Room;
import com.selrono.core.state.StateManager;

@Deprecated
public class DiscreteAvailableStateEvent extends BaseVolumeStateEvent {

    public DiscreteAvailableStateEvent(Room room, StateManager.VolumeValues volumes, boolean isAvailable) {
        super(room, volumes);
    }
}
