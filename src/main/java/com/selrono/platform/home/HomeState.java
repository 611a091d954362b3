package com.selrono.platform.home;

import com.selrono.core.data.room.Room;

/**
 * HomeState provides an api to keep track of state within the home.
 */

public interface HomeState {

    /**
     * @return whether the current room is in use
     */
    boolean currentRoomInUse();

    /**
     * @return the current room
     */
    Room currentRoom();

    /**
     * @return true if connected to the home
     */
    boolean connectedToHome();
}
