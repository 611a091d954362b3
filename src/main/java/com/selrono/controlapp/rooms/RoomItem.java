/*
 * Wraps a Room, or just a title when there is no room, as a list entry that also supplies an image
 * key and a Selectable id and title. Equality and hashing depend on whether a room is present, so
 * a title-only item and a room item match when the title equals the room name. Most fields are
 * plain data carried through a Parcel, but page is not among them.
 */
package com.selrono.controlapp.rooms;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.room.Room;
import com.selrono.core.data.selection.Selectable;
import com.selrono.core.data.service.Service;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class RoomItem implements Parcelable, ImageKeyProvider, Selectable {

    public Room room;
    public String title;

    // Services adapter data follows.
    public boolean status;

    public Service activeService;

    public String temperature;

    // Service sorting flag and the index range of this room's services
    public boolean needServiceSort;
    /**
     * Start and end positions of this room's entries in a shared services list; they are stored
     * and parcelled here but not read in this class.
     */
    public int startIndex;
    public int endIndex;

    public int page;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // region Factory
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public static ArrayList<RoomItem> newRoomItems(List<Room> rooms) {
        // Keeps the input order and makes one item per Room; an empty list gives an empty result.
        ArrayList<RoomItem> out = new ArrayList<>();
        for (Room r : rooms) {
            out.add(new RoomItem(r));
        }
        return out;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // endregion Factory
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public RoomItem(String roomsTitle) {
        // Makes a title-only item: room stays null, so getImageKey returns null and equals and
        // hashCode fall back to the title.
        title = roomsTitle;
        room = null;
    }

    public RoomItem(Room room) {
        super();

        // The title is copied from the room name when the item is built, so renaming the room
        // later does not update it.
        this.room = room;
        this.title = room.name;
    }

    @Override
    public String getImageKey() {
        // For example, a room named Den yields the key room.Den, which isGlobalImage marks as
        // global.
        return (room == null)? null : "room." + room.name;
    }

    @Override
    public boolean isGlobalImage() {
        return true;
    }

    @Override
    public SavantImageManager.ImageType getImageType() {
        return SavantImageManager.ImageType.ROOM;
    }

    @Override
    public boolean equals(Object obj) {
        // Identified by the Room it represents, or by title
        // when either item has no Room.
        if (obj == null || !(obj instanceof RoomItem))
            return false;
        // For example, new RoomItem("Den") equals new RoomItem(den) when den.name is Den. The null
        // room sends both items to the title comparison, and the room constructor set that item's
        // title to Den.
        RoomItem rhs = (RoomItem)obj;
        if (room == null || rhs.room == null)
            return new EqualsBuilder()
                    .append(title, rhs.title)
                    .isEquals();
        else return new EqualsBuilder()
                .append(room, rhs.room)
                .isEquals();


    }

    /**
     * Name based identifier of the RoomItem.
     * @return A hashcode built from room name.
     */

    @Override
    public int hashCode() {
        // Mirrors equals: a room item hashes its room name and a title-only item hashes its title,
        // so the Den pair above also share a hash; a null title hashes to 0.
        if (room == null) {
            return title == null ? 0 : title.hashCode();
        }
        return room.name.hashCode();
    }

    @Override
    public String toString() {
        return "RoomItem : "+ title;
    }

    ///////////////////////////////////////////////////////////////////////////
    // region Selectable
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public String id() {
       // Returns the title as the id, so two items with the same title share one id.
       return title;
    }

    @Override
    public String title() {
        return title;
    }
    ///////////////////////////////////////////////////////////////////////////
    // endregion Selectable
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // region Parcelable
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. page is not written,
        // so it reads back as 0.
        dest.writeString(title);
        dest.writeParcelable(room,0);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeParcelable(activeService,0);
        dest.writeString(temperature);
        dest.writeByte((byte) (needServiceSort ? 1 : 0));
        dest.writeInt(startIndex);
        dest.writeInt(endIndex);
    }

    protected RoomItem(Parcel in) {
        title = in.readString();
        room = in.readParcelable(Room.class.getClassLoader());
        status = in.readByte() != 0;
        activeService = in.readParcelable(Service.class.getClassLoader());
        temperature = in.readString();
        needServiceSort = in.readByte() != 0;
        startIndex = in.readInt();
        endIndex = in.readInt();
    }

    public static final Creator<RoomItem> CREATOR = new Creator<RoomItem>() {
        @Override
        public RoomItem createFromParcel(Parcel in) {
            return new RoomItem(in);
        }

        @Override
        public RoomItem[] newArray(int size) {
            return new RoomItem[size];
        }
    };
    ///////////////////////////////////////////////////////////////////////////
    // endregion Parcelable
    ///////////////////////////////////////////////////////////////////////////

}
