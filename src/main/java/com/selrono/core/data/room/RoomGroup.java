/*
 * Holds a room group's id and alias and writes both fields to an Android parcel. Equality, hashing
 * and cloning go by the id, so two groups with different aliases but the same id count as the same
 * group.
 */
package com.selrono.core.data.room;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class RoomGroup implements Cloneable, Parcelable {

    public String id;

    /**
     * The alias associated to this room, such as "Main Level"
     */
    public String alias;

    public RoomGroup() {
    }

    public RoomGroup(String id) {
        this.id = id;
    }

    public RoomGroup(String id, String alias) {
        this.id = id;
        this.alias = alias;
    }

    public RoomGroup(RoomGroup group) {
        this();
        id = group.id;
        alias = group.alias;
    }

    /**
     * Hashes the id alone, consistent with equals.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hbc = new HashCodeBuilder();
        hbc.append(id);
        return hbc.toHashCode();
    }

    /**
     * Requires exactly the same class, unlike Room's instanceof test, and treats two null ids as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        final RoomGroup other = (RoomGroup) obj;

        if (id == null) {
            if (other.id != null) return false;
        }
        else if (!id.equals(other.id)) return false;

        return true;
    }

    /**
     * Builds a new group by hand instead of calling super.clone, so it never throws despite the
     * declared exception.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        RoomGroup group = new RoomGroup();
        group.id = id;
        group.alias = alias;

        return group;
    }

    @Override
    public String toString() {
        // Prefers the alias, then the id, then an empty string, so it never returns null.
        if (alias != null) {
            return alias;
        }

        if (id != null) {
            return id;
        }

        return "";
    }

    /*
     * Parcelable Implementation
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private parcel constructor reads id then alias, so both must keep this order.
        dest.writeString(this.id);
        dest.writeString(this.alias);
    }

    private RoomGroup(Parcel in) {
        this.id = in.readString();
        this.alias = in.readString();
    }

    public static final Parcelable.Creator<RoomGroup> CREATOR = new Parcelable.Creator<RoomGroup>() {
        public RoomGroup createFromParcel(Parcel source) {
            return new RoomGroup(source);
        }

        public RoomGroup[] newArray(int size) {
            return new RoomGroup[size];
        }
    };
}
