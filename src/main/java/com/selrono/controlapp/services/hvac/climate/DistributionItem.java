/*
 * Represents one HVAC zone entry that can be selected, sorted and sent through a Parcel. id and
 * title both return the zone name, and ordering compares zone names with AlphaNumComparator.
 * Equality and hashing look only at the HVAC entity, so sorted order and set membership use
 * different keys.
 */
package com.selrono.controlapp.services.hvac.climate;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.controlapp.utilities.AlphaNumComparator;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.selection.Selectable;
import com.selrono.core.data.service.Service;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class DistributionItem implements Parcelable, Selectable, Comparable<DistributionItem> {

    public Service service;
    public SavantEntities.HVACEntity entity;
    /**
     * zone serves as both the selection id and the display title.
     */
    public String zone;
    public boolean isSelected;

    public DistributionItem(){}

    public DistributionItem(String zone, boolean isSelected, SavantEntities.HVACEntity entity) {
        this.entity = entity;
        this.zone = zone;
        this.isSelected = isSelected;
    }

    @Override
    public String id() {
        return zone;
    }

    @Override
    public String title() {
        return zone;
    }


    @Override
    public int compareTo(DistributionItem distributionItem) {
        return new AlphaNumComparator().compare(this.zone, distributionItem.zone);
    }

    /**
     * EqualsBuilder treats two null entities as equal, so items without an entity all match one
     * another.
     */
    @Override
    public boolean equals(Object o) {
        if ((o == null) || (!(o instanceof DistributionItem))){
            return false;
        }
        DistributionItem other = (DistributionItem) o;
        return new EqualsBuilder()
                .append(this.entity, other.entity)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // The hash depends only on entity, matching equals.
        return new HashCodeBuilder(37, 37)
                .append(this.entity)
                .toHashCode();
    }

    // Parcelable Methods
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below must read fields in this same order: entity, selection, service, zone.
        dest.writeParcelable(this.entity, 0);
        dest.writeInt(this.isSelected ? 1 : 0);
        dest.writeParcelable(this.service, flags);
        dest.writeString(this.zone);
    }

    /**
     * Reached through CREATOR; it rebuilds an item from what writeToParcel wrote.
     */
    protected DistributionItem(Parcel in) {
        this.entity = in.readParcelable(SavantEntities.HVACEntity.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.service = in.readParcelable(Service.class.getClassLoader());
        this.zone = in.readString();
    }

    /**
     * Android finds this static field by name to rebuild items from a Parcel, and uses newArray to
     * build arrays of them.
     */
    public static final Parcelable.Creator<DistributionItem> CREATOR = new Parcelable.Creator<DistributionItem>() {
        @Override
        public DistributionItem createFromParcel(Parcel source) {
            return new DistributionItem(source);
        }

        @Override
        public DistributionItem[] newArray(int size) {
            return new DistributionItem[size];
        }
    };
}
