/*
 * Holds one pool/spa control row's data: its label, state name, entity type, aux number, switch
 * status, dimmer level and owning service. It can be passed through a Parcel, and equality and
 * hashing use only the state name, which the adapter uses to find an item's position. The latch
 * fields are not parceled, so an unparceled item has none until the adapter's addAll creates them
 * again. id and title both report the service's component.
 */
package com.selrono.controlapp.services.poolspa.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.selection.Selectable;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.ContinuousValueLatcher;
import com.selrono.elements.data.DiscreteValueLatcher;

public class PoolSpaItem implements Parcelable, Selectable {

    public String label;
    public int entityType;
    public boolean trackingTouch = false;
    public String stateName;
    public boolean isControl;
    public int auxNumber;
    public boolean status;
    /**
     * In this class level is assigned only by the parcel constructor, so items built with either
     * public constructor report 0.
     */
    private int level;

    public Service service;
    /**
     * Only the adapter sets these: status for entity type 1 and level for type 3; for other types
     * they stay null.
     */
    public DiscreteValueLatcher<Boolean> statusLatch;
    public ContinuousValueLatcher<Integer> levelLatch;

    public PoolSpaItem(String stateName, boolean isControl) {
        this.stateName = stateName;
        this.isControl = isControl;
    }

    public int getLevel() {
        return level;
    }

    public String getStateName() {
        return stateName;
    }

    public PoolSpaItem() {}

    /**
     * Two items are equal when their state names match, whatever their labels, types or values.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PoolSpaItem))
            return false;

        PoolSpaItem item = (PoolSpaItem) obj;
        return item.stateName.equals(stateName);
    }

    /**
     * Kept consistent with equals by hashing only the state name.
     */
    @Override
    public int hashCode() {
        return stateName.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in the parcel constructor must match this write order exactly, or fields get
     * each other's values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.stateName);
        dest.writeInt(this.entityType);
        dest.writeByte(this.trackingTouch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isControl ? (byte) 1 : (byte) 0);
        dest.writeInt(this.auxNumber);
        dest.writeByte(this.status ? (byte) 1 : (byte) 0);
        dest.writeInt(this.level);
        dest.writeParcelable(this.service, flags);
    }

    private PoolSpaItem(Parcel in) {
        this.label = in.readString();
        this.stateName = in.readString();
        this.entityType = in.readInt();
        this.trackingTouch = in.readByte() != 0;
        this.isControl = in.readByte() != 0;
        this.auxNumber = in.readInt();
        this.status = in.readByte() != 0;
        this.level = in.readInt();
        // The service is read back with the class loader of the pool/spa entity class.
        this.service = in.readParcelable(SavantEntities.PoolSpaEntity.class.getClassLoader());
    }

    public static final Creator<PoolSpaItem> CREATOR = new Creator<PoolSpaItem>() {
        @Override
        public PoolSpaItem createFromParcel(Parcel source) {
            return new PoolSpaItem(source);
        }

        @Override
        public PoolSpaItem[] newArray(int size) {
            return new PoolSpaItem[size];
        }
    };

    public int getType() {
        return entityType;
    }

    public boolean isControl() {
        return isControl;
    }

    /**
     * id and title both return the service component, so every item of the same service shares one
     * id and title.
     */
    @Override
    public String id() {
        return service.component;
    }

    @Override
    public String title() {
        return service.component;
    }
}
