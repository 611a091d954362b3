/*
 * Wraps a SavantUser together with an id, an integer kind taken from the constants below, and
 * optional installer and installer-request details, and passes all of it through a Parcel.
 * Ordering, equality, hashing and text all delegate to the wrapped SavantUser. Two wrappers are
 * therefore equal when their users' ids match, whatever their own id or type.
 */
package com.selrono.core.data.user;

import android.os.Parcel;
import android.os.Parcelable;

public class UberUser implements Parcelable, Comparable<UberUser> {
    /**
     * Values for type; the constructors do not check that type is one of them.
     */
    public static final int USER             = 0;
    public static final int INVITATION       = 1;
    public static final int ACCESS_REQUEST   = 2;
    public static final int INSTALLER_REQUEST = 3;
    public static final int INSTALLER = 4;


    public String id;
    public int type;
    public SavantUser savantUser;
    public InstallerInfo installerInfo;
    public InstallerRequestInfo installerRequestInfo;

    // Constructor for regular user
    public UberUser(SavantUser user) {
        // A plain user has no wrapper id and no installer data.
        this.id = null;
        this.type = UberUser.USER;
        this.savantUser = user;
    }

    // Constructor for multiple user types.
    public UberUser(String id, int type, SavantUser user) {
        this(id, type, user, null);
    }

    public UberUser(String id, int type, SavantUser user, InstallerInfo installerInfo) {
        this(id, type, user, installerInfo, null);
    }

    /**
     * The shorter constructors chain here, passing null for the parts they omit.
     */
    public UberUser(String id, int type, SavantUser user, InstallerInfo installerInfo, InstallerRequestInfo installerRequestInfo) {
        this.id = id;
        this.type = type;
        this.savantUser = user;
        this.installerInfo = installerInfo;
        this.installerRequestInfo = installerRequestInfo;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Null parcelables are allowed and read back as null; the Parcel constructor reads in the same
     * order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeParcelable(this.savantUser, flags);
        dest.writeParcelable(this.installerInfo, flags);
        dest.writeParcelable(this.installerRequestInfo, flags);
    }

    private UberUser(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.savantUser = in.readParcelable(SavantUser.class.getClassLoader());
        this.installerInfo = in.readParcelable(InstallerInfo.class.getClassLoader());
        this.installerRequestInfo = in.readParcelable(InstallerRequestInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<UberUser> CREATOR = new Parcelable.Creator<UberUser>() {
        public UberUser createFromParcel(Parcel source) {
            return new UberUser(source);
        }

        public UberUser[] newArray(int size) {
            return new UberUser[size];
        }
    };

    @Override
    public int compareTo(UberUser user) {
        return this.savantUser.compareTo(user.savantUser);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof binds tighter than ==, so this returns false for null and for any other
        // class.
        if (false == o instanceof UberUser)
            return false;

        UberUser u = (UberUser) o;
        return this.savantUser.equals(u.savantUser);
    }

    @Override
    public int hashCode() {
        return this.savantUser.hashCode();
    }

    @Override
    public String toString() {
        return this.savantUser.toString() + ", id: " + this.id + ", type = " + this.type;
    }
}
