/*
 * Wraps one garage door entity for a scene list together with an open or closed status, which
 * starts as CLOSED, and two UI flags, and makes it Parcelable. The parcel layout is the entity,
 * the status ordinal as an int, then trackingTouch and showExpanded as bytes. The Parcel
 * constructor reads them in exactly that order.
 */
package com.selrono.controlapp.scenes.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.SavantEntities;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class GarageDoorEntityItem implements Parcelable {

    public enum GarageDoorStatus {
        OPEN,
        CLOSED
    }

    public final SavantEntities.GarageEntity entity;
    /**
     * status is held apart from the entity's openState; in this class only the Parcel constructor
     * changes it from CLOSED.
     */
    public GarageDoorStatus status = GarageDoorStatus.CLOSED;

    public boolean trackingTouch;
    public boolean showExpanded;

    /**
     * Passes the entity's openState to Entity.endingFromState and returns that result unchanged.
     */
    public String getStateEnding() {
        return SavantEntities.Entity.endingFromState(entity.openState);
    }

    public GarageDoorEntityItem(SavantEntities.GarageEntity entity) {
        this.entity = entity;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof GarageDoorEntityItem)) {
            return false;
        }

        GarageDoorEntityItem garage = (GarageDoorEntityItem) obj;
        // Only the entity decides equality; status and both flags are ignored.
        return new EqualsBuilder().append(entity, garage.entity).isEquals();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.entity, 0);
        // The ordinal ties the parcel to the enum's declaration order: OPEN is 0 and CLOSED is 1,
        // so reordering the constants changes what a written parcel decodes to.
        dest.writeInt(this.status.ordinal());
        dest.writeByte(trackingTouch ? (byte) 1 : (byte) 0);
        dest.writeByte(showExpanded ? (byte) 1 : (byte) 0);
    }

    protected GarageDoorEntityItem(Parcel in) {
        this.entity = in.readParcelable(SavantEntities.LightEntity.class.getClassLoader());
        // values()[ordinal] maps the int back to the enum; an int outside 0 to 1 throws
        // ArrayIndexOutOfBoundsException.
        this.status = GarageDoorStatus.values()[in.readInt()];
        this.trackingTouch = in.readByte() != 0;
        this.showExpanded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<GarageDoorEntityItem> CREATOR = new Parcelable.Creator<GarageDoorEntityItem>() {
        @Override
        public GarageDoorEntityItem createFromParcel(Parcel source) {
            return new GarageDoorEntityItem(source);
        }

        @Override
        public GarageDoorEntityItem[] newArray(int size) {
            return new GarageDoorEntityItem[size];
        }
    };

}
