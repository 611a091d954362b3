/*
 * Holds an installer's id, name, email and phone, filled from a JSON object and passed between
 * Android components as a Parcelable. The Parcel constructor reads the four strings in the same
 * order that writeToParcel writes them.
 */
package com.selrono.core.data.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class InstallerInfo implements Parcelable {
    public String id;
    public String name;
    public String email;
    public String phone;

    /**
     * optString without a fallback gives an empty string, not null, for a missing key. A null
     * installerObj throws NullPointerException.
     */
    public InstallerInfo(JSONObject installerObj) {
        id = installerObj.optString("id");
        name = installerObj.optString("name");
        email = installerObj.optString("email");
        phone = installerObj.optString("phone");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.email);
        dest.writeString(this.phone);
    }

    /**
     * Reads the fields in write order; changing only one side would shift every later value.
     */
    private InstallerInfo(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.email = in.readString();
        this.phone = in.readString();
    }

    public static final Creator<InstallerInfo> CREATOR = new Creator<InstallerInfo>() {
        @Override
        public InstallerInfo createFromParcel(Parcel source) {
            return new InstallerInfo(source);
        }

        @Override
        public InstallerInfo[] newArray(int size) {
            return new InstallerInfo[size];
        }
    };
}
