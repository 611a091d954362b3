/*
 * Static helpers that convert between MediaItem nodes and SavantMessages.MediaRequest messages,
 * classify a list of media results, and resolve Sonos grouping. The Sonos helpers build on each
 * other: getSonosGroupForRoom finds a room's group or makes a one-room group, getActiveSonosDevice
 * merges the active Sonos services of every follower in a group into one SavantDevice tagged with
 * the group leader, and the map and list variants do this for each group. Active services are read
 * from the global state in Savant.states, so results reflect the state at the moment of the call.
 */
package com.selrono.control.media;

import android.text.TextUtils;

import com.selrono.Savant;
import com.selrono.control.utility.ListUtils;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.state.StateManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediaUtils {

    // This method returns the name of our media list display type for correct rendering //
    public static String getDisplayTypeForResults(List<MediaItem> results){

        // A null or empty list yields an empty string; otherwise only the first item's display
        // type decides the rendering for the whole list.
        if (results != null && !results.isEmpty()) {

            return results.get(0).getDisplayType();
        }

        return "";
    }

    /**
     * Only media-query services qualify, and the title must start with "switch to" in any letter
     * case and split into exactly three space-separated words: "Switch to Music" returns true,
     * while "Switch to my account" has four words and returns false.
     */
    public static boolean isSwitchingAccounts(Service service, MediaItem request){
        if(ServiceTypes.isMediaQuery(service)){
            if(request.title != null){
                if(request.title.toLowerCase().startsWith("switch to")){
                    String[] splits = TextUtils.split(request.title, " ");
                    if(splits.length == 3){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean shouldNavigateToRoot(List<MediaItem> results){
        // True only for a single-item result whose query is the marker "navigateToRoot"; a marker
        // item among other items does not count.
        return results != null && results.size() == 1 && "navigateToRoot".equals(results.get(0).getQuery());
    }

    public static boolean shouldShowInputAlert(List<MediaItem> results){
        return results != null && results.size() == 1 && "showAlert".equals(results.get(0).getQuery());
    }

    // A helper that turns one of our requests into a node for parenting //
    public static MediaItem getNodeFromRequest(SavantMessages.MediaRequest request) {

        MediaItem node = new MediaItem();
        // Only the query and its arguments are carried over; a null argument map leaves the new
        // node's own arguments as they are.
        node.setQuery(request.query);

        if (request.queryArguments != null) {
            node.setQueryArguments(request.queryArguments);
        }

        return node;
    }

    // This is a reciprocal method to the get node, it builds a request from the node's query and arguments //
    public static SavantMessages.MediaRequest getRequestFromNode(Service service, MediaItem node) {

        if (service == null || node == null) {
            return null;
        }

        SavantMessages.MediaRequest request = new SavantMessages.MediaRequest(service);
        // The node's query is used as both the command and the query, so the outgoing message asks
        // for exactly what the node names.
        request.command = node.getQuery();
        request.query = node.getQuery();
        request.queryArguments = node.getQueryArgumentsMap();

        return request;
    }

    public static SonosGroup getSonosGroupForRoom(List<SonosGroup> groups, Room room) {

        if (ListUtils.isEmpty(groups) || room == null) {
            return null;
        }

        // Groups are matched on the room name appearing among the followers, and the first match
        // wins.
        for (SonosGroup group : groups) {

            if (group.followers.contains(room.name)) {
                return group;
            }
        }

        // If this room is not in any found groups, we need to create a group for it //
        SonosGroup singleGroup = new SonosGroup();
        // The synthesized group has the room as both leader and only follower, and its houseHoldId
        // is left null.
        singleGroup.leader = room.name;
        singleGroup.followers.add(singleGroup.leader);

        return singleGroup;
    }

    // Takes a Room and a list of groups and determines if this room/sonos and its group has multiple household members //
    public static boolean isSonosDistributionCapable(List<SonosGroup> groups, Room room) {

        if (ListUtils.isEmpty(groups) || room == null) {
            return false;
        }

        // This is never null here, because the checks above guarantee that getSonosGroupForRoom
        // either finds a group or synthesizes one.
        SonosGroup group = getSonosGroupForRoom(groups, room);

        if (group != null) {

            List<String> followers = new ArrayList<>();

            for (SonosGroup g : groups) {

                if (g.houseHoldId.equals(group.houseHoldId)) {
                    followers.addAll(g.followers);
                }
            }

            // Followers are counted across every group in the same household. Two one-room groups
            // in household H give 2 and return true; a household with a single one-room group
            // gives 1 and returns false.
            return followers.size() > 1;
        }

        return false;
    }

    public static SavantDevice getActiveSonosDeviceForRoom(List<SonosGroup> groups, Room room) {

        if (room == null || ListUtils.isEmpty(groups)) {
            return null;
        }

        SonosGroup group = getSonosGroupForRoom(groups, room);

        return getActiveSonosDevice(group);
    }

    // Get a map of active SavantDevices keyed by their identifier //
    public static Map<String, SavantDevice> getActiveSonosDevicesById(List<SonosGroup> groups) {

        if (ListUtils.isEmpty(groups)) {
            // Null or empty input returns null rather than an empty map, and getActiveSonosDevices
            // passes that null on.
            return null;
        }

        Map<String, SavantDevice> devices = new HashMap<>();

        for (SonosGroup group : groups) {

            SavantDevice service = getActiveSonosDevice(group);

            if (service != null) {
                // If two groups yield devices with the same identifier, the later group's device
                // replaces the earlier one.
                devices.put(service.identifier, service);
            }
        }

        return devices;
    }

    // Get a List of Savant Devices that can be tracked //
    public static List<SavantDevice> getActiveSonosDevices(List<SonosGroup> groups) {

        Map<String, SavantDevice> activeSonosMap = getActiveSonosDevicesById(groups);

        return activeSonosMap == null ? null : new ArrayList<>(activeSonosMap.values());
    }

    public static SavantDevice getActiveSonosDevice(SonosGroup group) {

        if (group != null) {

            SavantDevice device = new SavantDevice();

            StateManager.ServiceValues values = Savant.states.getServiceValues();

            for (String follower : group.followers) {

                // Each follower name is wrapped in a new Room, so the lookup of active services
                // relies on the room name alone.
                List<Service> services = values.getActiveServiceList(new Room(follower));

                if (!ListUtils.isEmpty(services)) {
                    for (Service service : services) {

                        if (ServiceTypes.isSONOS(service)) {

                            // The leader tag is set on the copy returned by copy(), not on the
                            // service held in the state's list.
                            Service s = service.copy();
                            s.sonosLeader = group.leader;

                            device.addService(s);
                        }
                    }
                }
            }

            // Returns null when no follower has an active Sonos service, so callers never receive
            // an empty device.
            return device.services.isEmpty() ? null : device;
        }

        return null;
    }
}
