/*
 * Carries a request id and a requested domain id, plus a monitor-access flag and a long
 * configAccess value. An instance is built directly or rebuilt from a Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order: two strings, a byte, then a
 * long.
 */
package com.selrono.core.data.user;

import android.os.Parcel;
import android.os.Parcelable;

public class InstallerRequestInfo implements Parcelable {
    public String requestId;
    public String requestedDomainId;
    public boolean monitorAccess;
    public long configAccess;

    /**
     * Shorthand for the four-argument form with monitorAccess false and configAccess 0.
     */
    public InstallerRequestInfo(String requestId, String requestedDomainId) {
        this.requestId = requestId;
        this.requestedDomainId = requestedDomainId;
        this.monitorAccess = false;
        this.configAccess = 0;
    }

    public InstallerRequestInfo(String requestId, String requestedDomainId, boolean monitorAccess, long configAccess) {
        this.requestId = requestId;
        this.requestedDomainId = requestedDomainId;
        this.monitorAccess = monitorAccess;
        this.configAccess = configAccess;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.requestId);
        dest.writeString(this.requestedDomainId);
        // The flag is written as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.monitorAccess ? (byte) 1 : (byte) 0);
        dest.writeLong(this.configAccess);
    }

    private InstallerRequestInfo(Parcel in) {
        this.requestId = in.readString();
        this.requestedDomainId = in.readString();
        this.monitorAccess = in.readByte() != 0;
        this.configAccess = in.readLong();
    }

    public static final Creator<InstallerRequestInfo> CREATOR = new Creator<InstallerRequestInfo>() {
        @Override
        public InstallerRequestInfo createFromParcel(Parcel source) {
            return new InstallerRequestInfo(source);
        }

        @Override
        public InstallerRequestInfo[] newArray(int size) {
            return new InstallerRequestInfo[size];
        }
    };
}
