/*
 * Wraps either one room or a named zone of rooms as a single Parcelable list item, with type
 * telling which. Each public constructor fills exactly one of roomItem and zoneItem and leaves the
 * other null. The accessors branch on which item is present, taking zone values from ZoneItem and
 * room values from RoomItem. Parcelling writes both slots and the type in a fixed order, and the
 * Parcel constructor reads them back in that order.
 */
package com.selrono.controlapp.rooms;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.room.Room;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RoomZoneItem implements Parcelable {

    public static final int TYPE_ROOM = 0;
    public static final int TYPE_ZONE = 1;

    private final RoomItem roomItem;
    private final ZoneItem zoneItem;

    /**
     * TYPE_ROOM or TYPE_ZONE, set by the constructor used; it is public and the accessors do not
     * read it, since they test which item is non-null.
     */
    public int type;

    public RoomZoneItem(Room room) {
        roomItem = new RoomItem(room);
        zoneItem = null;
        type = TYPE_ROOM;
    }

    public RoomZoneItem(String zoneTitle) {
        zoneItem = new ZoneItem(zoneTitle);
        roomItem = null;
        type = TYPE_ZONE;
    }

    public Room getRoom() {
        if (roomItem != null) return roomItem.room;
        return null;
    }

    public String getTitle() {
        if (zoneItem != null) return this.zoneItem.mTitle;
        return roomItem.title;
    }

    /**
     * A room yields a new one-element list on each call, so edits to it do not reach the item; a
     * zone returns its own list.
     */
    public List<Room> getZoneRooms() {
        if (zoneItem != null) return zoneItem.mRooms;

        return new ArrayList<>(Arrays.asList(roomItem.room));
    }

    /**
     * Has no effect on a room item.
     */
    public void setZoneRooms(List<Room> rooms) {
        if (zoneItem != null) {
            zoneItem.mRooms = rooms;
        }
    }

    public boolean getStatus() {
        if (zoneItem != null) return zoneItem.mStatus;
        return roomItem.status;
    }

    public void setStatus(boolean status) {
        if (zoneItem != null) {
            zoneItem.mStatus = status;
        } else {
            roomItem.status = status;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The absent item is written as null, so it reads back as null in the same slot.
        dest.writeParcelable(this.roomItem, 0);
        dest.writeParcelable(this.zoneItem, flags);
        dest.writeInt(this.type);
    }

    public RoomZoneItem(Parcel in) {
        this.roomItem = in.readParcelable(RoomItem.class.getClassLoader());
        this.zoneItem = in.readParcelable(ZoneItem.class.getClassLoader());
        this.type = in.readInt();
    }

    public static final Parcelable.Creator<RoomZoneItem> CREATOR = new Parcelable.Creator<RoomZoneItem>() {
        @Override
        public RoomZoneItem createFromParcel(Parcel source) {
            return new RoomZoneItem(source);
        }

        @Override
        public RoomZoneItem[] newArray(int size) {
            return new RoomZoneItem[size];
        }
    };
}
