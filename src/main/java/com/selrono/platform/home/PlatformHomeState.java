/*
 * Answers HomeState queries by reading the static Savant context, state and control objects on
 * every call, keeping no state of its own.
 */
package com.selrono.platform.home;

import com.selrono.Savant;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

public class PlatformHomeState implements HomeState {

    @Override
    public boolean currentRoomInUse() {
        Room current = Savant.context.getRoom();
        // With no current room, the room counts as not in use and services are never looked up.
        if (current != null) {
            Service service = Savant.states.getServiceValues().getActiveService(current);
            // A room is in use only when it has an active service that reports itself valid.
            return service != null && service.isValid();
        }
        return false;
    }

    @Override
    public Room currentRoom() {
        return Savant.context.getRoom();
    }

    @Override
    public boolean connectedToHome() {
        return Savant.control.isReady();
    }
}
