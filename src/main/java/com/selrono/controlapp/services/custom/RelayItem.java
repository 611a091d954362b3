package com.selrono.controlapp.services.custom;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.service.Service;
import com.selrono.elements.data.DiscreteValueLatcher;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Row model for one relay service. The latcher is not parcelled, so an item read from a Parcel has
 * a null latcher until setRelayLatcher is called.
 */
public class RelayItem implements Parcelable {

    public Service mService;
    public String mTitle;
    public String mRoom;
    private DiscreteValueLatcher<Boolean> mRelayLatcher;

    public RelayItem(Service service) {
        mService = service;
        mTitle = service.alias;
        mRoom = service.zone;
    }

    public DiscreteValueLatcher<Boolean> getRelayLatcher() {
        return mRelayLatcher;
    }
    public void setRelayLatcher(DiscreteValueLatcher<Boolean> latcher) {
        mRelayLatcher = latcher;
    }

    @Override
    public boolean equals(Object other) {
        if (other != null && other instanceof RelayItem) {
            RelayItem relayItem = (RelayItem) other;
            return new EqualsBuilder()
                    .append(this.mService, relayItem.mService).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(this.mService).toHashCode();
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation.
     *
     * @return a bitmask indicating the set of special object types marshaled by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (service, title, room) must match the read order in RelayItem(Parcel).
        dest.writeParcelable(mService, 0);
        dest.writeString(mTitle);
        dest.writeString(mRoom);
    }

    protected RelayItem(Parcel in) {
        mService = in.readParcelable(Service.class.getClassLoader());
        mTitle = in.readString();
        mRoom = in.readString();
    }

    public static final Creator<RelayItem> CREATOR = new Creator<RelayItem>() {
        @Override
        public RelayItem createFromParcel(Parcel in) {
            return new RelayItem(in);
        }

        @Override
        public RelayItem[] newArray(int size) {
            return new RelayItem[size];
        }
    };

    public interface RelayUpdatedListener {
        void onRelayUpdated(RelayItem relayItem);
    }
}
