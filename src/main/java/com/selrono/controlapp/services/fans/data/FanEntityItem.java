/*
 * Wraps one fan entity together with the UI state that goes with it: a mode level, a
 * touch-tracking flag and an expanded flag. The item can be written to and rebuilt from a Parcel.
 * Equality depends on the wrapped entity alone.
 */
package com.selrono.controlapp.services.fans.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.SavantEntities;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class FanEntityItem implements Parcelable {

    public final SavantEntities.FanEntity entity;
    /**
     * Not written to the parcel, so it is null on any item rebuilt from one.
     */
    public Runnable backOffRunnable;

    public int mode;

    public boolean trackingTouch;
    public boolean showExpanded;

    public String getStateEnding() {
        return SavantEntities.Entity.endingFromState(entity.stateName);
    }

    public boolean isOn() {
        // Any positive mode counts as on; for example 2 is on, while 0 or a negative value is off.
        return mode > 0;
    }

    public boolean hasState() {
        // A null entity gives false here and in containsState, rather than throwing.
        return (entity != null && entity.getStates().size() > 0);
    }

    public boolean containsState(String state) {
        return entity != null && entity.getStates().contains(state);
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof FanEntityItem)) return false;
        FanEntityItem rhs = (FanEntityItem)object;
        // Only the entity is compared, so two items with different mode or flags are still equal.
        return new EqualsBuilder()
                .append(entity, rhs.entity)
                .isEquals();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the read order in the Parcel constructor: entity,
        // mode, trackingTouch, showExpanded.
        dest.writeParcelable(this.entity, 0);
        dest.writeInt(this.mode);
        // Booleans travel as bytes 1 or 0; on reading, any nonzero byte becomes true.
        dest.writeByte(this.trackingTouch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showExpanded ? (byte) 1 : (byte) 0);
    }

    protected FanEntityItem(Parcel in) {
        // FanEntity's class loader is needed so the parcel can instantiate that class.
        this.entity = in.readParcelable(SavantEntities.FanEntity.class.getClassLoader());
        this.mode = in.readInt();
        this.trackingTouch = in.readByte() != 0;
        this.showExpanded = in.readByte() != 0;
    }

    public static final Creator<FanEntityItem> CREATOR = new Creator<FanEntityItem>() {
        @Override
        public FanEntityItem createFromParcel(Parcel source) {
            return new FanEntityItem(source);
        }

        @Override
        public FanEntityItem[] newArray(int size) {
            return new FanEntityItem[size];
        }
    };

    public FanEntityItem(SavantEntities.FanEntity entity) {
        this.entity = entity;
    }
}
