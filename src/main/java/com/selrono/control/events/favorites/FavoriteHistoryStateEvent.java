/*
 * Event type with no stored fields, so an instance conveys nothing but its own class.
 */
package com.selrono.control.events.favorites;

import com.selrono.core.data.room.Room;
import com.selrono.core.state.StateManager;

public class FavoriteHistoryStateEvent {
    public FavoriteHistoryStateEvent(Room room, StateManager.FavoriteChannelValues favoriteChannelValues) {
    }
}
