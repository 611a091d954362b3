/*
 * A selectable climate category with an id, a title and a status flag that can travel in a Parcel;
 * a room string can also be attached but is never written to the parcel.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.selection.Selectable;

public class ClimateType implements Selectable
{

    private String typeId;
    private String title;
    /**
     * Set after construction through setRoomString and kept only in memory.
     */
    private String mRoomString;
    public boolean status;

    public ClimateType(String typeId, String title, boolean status)
    {
        this.typeId = typeId;
        this.title = title;
        this.status = status;
    }

    public void setRoomString(String roomString)
    {
        mRoomString = roomString;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order here must match the Parcel constructor; status is written as a byte, 1
        // for true and 0 for false.
        dest.writeString(this.typeId);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.status ? 1 : 0));
    }

    /**
     * Reads the fields back in write order; mRoomString is not parcelled, so it is null on the
     * recreated object.
     */
    protected ClimateType(Parcel in)
    {
        this.typeId = in.readString();
        this.title = in.readString();
        this.status = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances and arrays of this type from a Parcel.
     */
    public static final Parcelable.Creator<ClimateType> CREATOR = new Parcelable.Creator<ClimateType>()
    {
        @Override
        public ClimateType createFromParcel(Parcel source)
        {
            return new ClimateType(source);
        }

        @Override
        public ClimateType[] newArray(int size)
        {
            return new ClimateType[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public String id()
    {
        return typeId;
    }

    @Override
    public String title()
    {
        return title;
    }

    public String getRoomString()
    {
        return mRoomString;
    }
}
