/*
 * Holds one expiry choice for the installer access sheet: the label shown and the access timestamp
 * it stands for. label returns that label, id and title return null, and status maps the status
 * flag to ACTIVE or INACTIVE. The public constructor always sets the flag to true. Parceling
 * writes the label, the timestamp and the flag in that order, and the private constructor must
 * read them back in the same order.
 */
package com.selrono.controlapp.settings.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.selection.Selectable;
import com.selrono.uielements.BottomSheetSimple;

public class ExpireItem implements BottomSheetSimple.SheetItem, Selectable {

    public String expireLength;
    public long associatedTimeStamp;

    public boolean status;

    public ExpireItem(String expireLength, long associatedTimeStamp) {
        this.expireLength = expireLength;
        this.associatedTimeStamp = associatedTimeStamp;

        status = true;
    }

    @Override
    public String label() {
        return expireLength;
    }

    @Override
    public String id() {
        return null;
    }

    @Override
    public String title() {
        return null;
    }


    @Override
    public BottomSheetSimple.SheetStatus status() {
        return status ? BottomSheetSimple.SheetStatus.ACTIVE : BottomSheetSimple.SheetStatus.INACTIVE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.expireLength);
        dest.writeLong(this.associatedTimeStamp);
        // The boolean is stored as a byte, 1 for true and 0 for false; on reading, any nonzero
        // byte counts as true.
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
    }

    private ExpireItem(Parcel in) {
        this.expireLength = in.readString();
        this.associatedTimeStamp = in.readLong();
        this.status = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ExpireItem> CREATOR = new Parcelable.Creator<ExpireItem>() {
        @Override
        public ExpireItem createFromParcel(Parcel source) {
            return new ExpireItem(source);
        }

        @Override
        public ExpireItem[] newArray(int size) {
            return new ExpireItem[size];
        }
    };
}
