/*
 * Wraps one door lock entity for a scene list, adds two UI flags, and makes the wrapper Parcelable
 * so it can be passed between Android components. writeToParcel writes the entity, then
 * trackingTouch, then showExpanded as single bytes. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the two sides must change together.
 */
package com.selrono.controlapp.scenes.models.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.SavantEntities;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class DoorLockEntityItem implements Parcelable {

    public final SavantEntities.DoorLockEntity entity;

    public boolean trackingTouch;
    public boolean showExpanded;

    /**
     * Passes the entity's lockState to Entity.endingFromState and returns that result unchanged.
     */
    public String getStateEnding() {
        return SavantEntities.Entity.endingFromState(entity.lockState);
    }

    public DoorLockEntityItem(SavantEntities.DoorLockEntity entity) {
        this.entity = entity;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof DoorLockEntityItem)) {
            return false;
        }

        DoorLockEntityItem doorLock = (DoorLockEntityItem) obj;
        // Equality depends only on the wrapped entity; trackingTouch and showExpanded are ignored,
        // so two items for the same entity compare equal whatever their UI state.
        return new EqualsBuilder().append(entity, doorLock.entity).isEquals();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.entity, 0);
        // Booleans are stored as a 1 or 0 byte, and the reader treats any non-zero byte as true.
        dest.writeByte(trackingTouch ? (byte) 1 : (byte) 0);
        dest.writeByte(showExpanded ? (byte) 1 : (byte) 0);
    }

    protected DoorLockEntityItem(Parcel in) {
        this.entity = in.readParcelable(SavantEntities.LightEntity.class.getClassLoader());
        this.trackingTouch = in.readByte() != 0;
        this.showExpanded = in.readByte() != 0;
    }

    public static final Creator<DoorLockEntityItem> CREATOR = new Creator<DoorLockEntityItem>() {
        @Override
        public DoorLockEntityItem createFromParcel(Parcel source) {
            return new DoorLockEntityItem(source);
        }

        @Override
        public DoorLockEntityItem[] newArray(int size) {
            return new DoorLockEntityItem[size];
        }
    };

}
