/*
 * Callbacks the group selector presenter uses to drive its screen: showing groups and rooms,
 * setting the label, toggling and animating the selector, and resetting its adapter.
 */
package com.selrono.controlapp.home;

import com.selrono.controlapp.rooms.RoomItem;

import java.util.List;
import java.util.Set;

public interface GroupSelectorView {
    void showGroupSelector();

    void hideGroupSelector();

    void showRoomGroups(Set<String> roomGroups);

    void showRooms(List<RoomItem> items);

    void setCurrentGroupLabel(String group);

    void toggleGroupSelector();

    void startOpenAnimation();

    void endCloseAnimation();

    void stopRecyclerViewScroll();

    void resetGroupAdapter();
}
