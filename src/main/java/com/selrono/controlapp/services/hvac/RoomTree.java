/*
 * Builds the list of zone items for a climate schedule, with subclasses supplying the zone names
 * and the rooms in each zone. The constructor calls the overridden getZoneGroups and
 * getAvailableRooms before any subclass constructor body runs, so the overrides can rely only on
 * captured values, not on subclass fields.
 */
package com.selrono.controlapp.services.hvac;

import com.selrono.controlapp.rooms.RoomZoneItem;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;

import java.util.ArrayList;
import java.util.List;

public abstract class RoomTree {

    private List<RoomZoneItem> mSchedulerZoneItems;

    /**
     * A null selection counts as none selected. Each zone is marked selected when its exact name
     * appears in selectedZones; for example, zones A and B with a selection of [B] leave A off and
     * B on.
     */
    public RoomTree(List<String> selectedZones) {

        if (selectedZones == null)
            selectedZones = new ArrayList<>();

        List<String> availableZoneKeys = getZoneGroups();

        mSchedulerZoneItems = new ArrayList<>();
        for (String zone : availableZoneKeys) {
            List<Room> availableRooms = getAvailableRooms(zone);

            boolean mSelected = selectedZones.contains(zone);

            RoomZoneItem roomZoneItem = new RoomZoneItem(zone);
            roomZoneItem.setZoneRooms(availableRooms);
            roomZoneItem.setStatus(mSelected);

            mSchedulerZoneItems.add(roomZoneItem);
        }

    }

    public abstract List<String> getZoneGroups();
    public abstract List<Room> getAvailableRooms(String zoneName);
    public abstract SavantEntities.HVACEntity getHVACEntity(String room);

    public List<RoomZoneItem> getSchedulerZoneItems() { return mSchedulerZoneItems;}
}
