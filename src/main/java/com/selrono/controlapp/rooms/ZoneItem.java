/*
 * Parcelable zone holding a title, its rooms and a status flag. Equality and hash code depend on
 * the title alone, so two zones with the same title but different rooms are equal. Parcelling
 * writes the title, rooms and status, and the private Parcel constructor reads them back in that
 * same order.
 */
package com.selrono.controlapp.rooms;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selrono.core.data.room.Room;

import java.util.ArrayList;
import java.util.List;

public class ZoneItem implements Parcelable {

    public String mTitle;
    public List<Room> mRooms;
    public boolean mStatus;

    public ZoneItem(String title) {
        mTitle = title;
        mRooms = new ArrayList<>();
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof ZoneItem) {
            ZoneItem zone = ((ZoneItem) object);
            // TextUtils.equals treats two null titles as equal, and hashCode returns 0 for a null
            // title to match.
            return TextUtils.equals(this.mTitle, zone.mTitle);
        } else return false;
    }

    @Override
    public int hashCode() {
        return mTitle != null ? mTitle.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ZoneItem: " + mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mTitle);
        dest.writeTypedList(this.mRooms);
        // Status is written as one byte, 1 or 0; any non-zero byte reads back as true.
        dest.writeByte(this.mStatus ? (byte) 1 : (byte) 0);
    }

    private ZoneItem(Parcel in) {
        this.mTitle = in.readString();
        // readTypedList fills this fresh list, so the restored zone gets its own ArrayList of
        // rooms.
        this.mRooms = new ArrayList<>();
        in.readTypedList(this.mRooms, Room.CREATOR);
        this.mStatus = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ZoneItem> CREATOR = new Parcelable.Creator<ZoneItem>() {
        @Override
        public ZoneItem createFromParcel(Parcel source) {
            return new ZoneItem(source);
        }

        @Override
        public ZoneItem[] newArray(int size) {
            return new ZoneItem[size];
        }
    };
}
