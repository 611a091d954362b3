/*
 * Drives a dropdown that filters the home's room list by group. onHomeDataLoaded builds a map from
 * each group alias to its rooms, maps the default group to every room, and tells the view which
 * groups and rooms to show. The expanded flag flips only when the view reports an animation end.
 * Clicks, touch interception and selection therefore ask the view to toggle and wait for that
 * callback rather than changing state themselves.
 */
package com.selrono.controlapp.home;

import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.services.HomeDataHelper;
import com.selrono.core.data.room.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class GroupSelectorPresenter {

    private final GroupSelectorView view;
    /**
     * Alias of the group whose rooms are shown; it is replaced by defaultGroup when freshly loaded
     * data no longer has it.
     */
    private String currentGroup;
    private String defaultGroup;
    /**
     * Null until onHomeDataLoaded runs; the default group's entry holds all rooms, and every other
     * entry holds the rooms of one alias.
     */
    private Map<String, List<RoomItem>> groupMapping;
    private boolean groupAnimationCancelled;
    private boolean isGroupSelectorExpanded;
    /**
     * Set by the first intercepted touch while expanded and cleared in onAnimationEnd, so only one
     * collapse is started per animation.
     */
    private boolean hasTouchBeenIntercepted;

    public GroupSelectorPresenter(GroupSelectorView view, String currentGroup, String defaultGroup) {
        this.view = view;
        this.currentGroup = currentGroup;
        this.defaultGroup = defaultGroup;
        view.showGroupSelector();
    }

    public void onGroupLabelClick() {
        if (!isGroupSelectorExpanded) {
            // Stops the room list scrolling only when about to open, so the list is still while
            // the selector expands.
            view.stopRecyclerViewScroll();
        }
        view.toggleGroupSelector();
    }

    public void onAnimationStart() {
        if (!isGroupSelectorExpanded) {
            view.startOpenAnimation();
        }
    }

    /**
     * The flag is flipped on every end, even after a cancel, because the view still finishes a
     * toggle; only the close callback is skipped when cancelled.
     */
    public void onAnimationEnd() {
        if (groupAnimationCancelled) {
            groupAnimationCancelled = false;
        } else {
            if (isGroupSelectorExpanded) {
                view.endCloseAnimation();
            }
        }
        hasTouchBeenIntercepted = false;
        isGroupSelectorExpanded = !isGroupSelectorExpanded;
    }

    public void onAnimationCancel() {
        groupAnimationCancelled = true;
    }

    public boolean onInterceptTouchEvent() {
        // hasTouchBeenIntercepted will not be reset until the group selector finishes animating.
        // This prevents multiple animations from occurring for each touch event that happens while
        // the group selector is expanded.
        if (isGroupSelectorExpanded && !hasTouchBeenIntercepted) {
            hasTouchBeenIntercepted = true;
            view.toggleGroupSelector();
            return true;
        }
        // Touches that arrive while the collapse is still animating are swallowed too, until
        // onAnimationEnd resets the flag.
        if (hasTouchBeenIntercepted) {
            return true;
        }
        return false;
    }

    public void onHomeDataLoaded(HomeDataHelper loader) {
        List<RoomItem> homeSummaries = new ArrayList<>();
        List<RoomItem> homeRoomItems = RoomItem.newRoomItems(loader.getRooms());
        groupMapping = new HashMap<>();

        Set<String> roomGroups = new LinkedHashSet<>();
        // Added first so the LinkedHashSet keeps the default group at the head; room groups follow
        // in first-seen order, and duplicates are ignored.
        roomGroups.add(defaultGroup);
        for (Room room : loader.getRooms()) {
            List<RoomItem> roomItems = groupMapping.get(room.group.alias);
            if (roomItems == null) {
                roomItems = new ArrayList<>();
                groupMapping.put(room.group.alias, roomItems);
                roomGroups.add(room.group.alias);
            }
            roomItems.add(new RoomItem(room));
        }
        // Overwrites any room group that uses the default alias, so the default entry always lists
        // every room.
        groupMapping.put(defaultGroup, homeRoomItems);
        view.showRoomGroups(roomGroups);

        // The set counts the default group, so more than 2 means at least two distinct room
        // groups: rooms in "Upstairs" and "Downstairs" give a size of 3 and show the selector,
        // while a single group gives 2, hides it and shows all rooms.
        if (roomGroups.size() > 2) {
            view.showRoomGroups(roomGroups);
            // A stored group that no longer exists falls back to the default group.
            if (!groupMapping.containsKey(currentGroup)) {
                currentGroup = defaultGroup;
            }
            view.setCurrentGroupLabel(currentGroup);
            // currentGroup is a key of groupMapping here, so addAll never gets null.
            homeSummaries.addAll(groupMapping.get(currentGroup));
        } else {
            view.hideGroupSelector();
            homeSummaries.addAll(homeRoomItems);
        }
        view.showRooms(homeSummaries);
    }

    public String getCurrentGroup() {
        return currentGroup;
    }

    public void onGroupSelected(String groupName) {
        // StringUtils.equals is null-safe; picking the current group, or null, only closes the
        // selector without reloading rooms.
        if (!StringUtils.equals(currentGroup, groupName)) {
            if(groupName != null) {
                currentGroup = groupName;
                view.setCurrentGroupLabel(groupName);
                view.showRooms(groupMapping.get(currentGroup));
            }
        }
        view.toggleGroupSelector();
    }

    public boolean isGroupSelectorExpanded() {
        return isGroupSelectorExpanded;
    }

    public void onLoaderReset() {
        view.resetGroupAdapter();
    }
}
