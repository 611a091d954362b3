/*
 * Holds a version record, a number, a name and four numeric parts, and converts it between a JSON
 * object, an Android Parcel and a Map, with clone() giving a separate copy. parseVersion reads the
 * same keys that toMap writes. The Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Version implements Parcelable, Cloneable {

    public int number;
    public String name;
    public int major;
    public int minor;
    public int maintenance;
    public int build;

    public static final String NUMBER_KEY = "number";
    public static final String NAME_KEY = "name";
    public static final String MAJOR_KEY = "major";
    public static final String MINOR_KEY = "minor";
    public static final String MAINTENANCE_KEY = "maintenance";
    public static final String BUILD_KEY = "build";

    public Version() {}

    @Override
    protected Version clone() throws CloneNotSupportedException {
        Version version = (Version) super.clone();
        version.number = number;
        version.name = name;
        version.major = major;
        version.minor = minor;
        version.maintenance = maintenance;
        version.build = build;
        return version;
    }

    /**
     * Reads in the exact order writeToParcel writes; reordering either side without the other
     * shifts every later field into the wrong slot.
     */
    protected Version(Parcel in) {
        number = in.readInt();
        name = in.readString();
        major = in.readInt();
        minor = in.readInt();
        maintenance = in.readInt();
        build = in.readInt();
    }


    /**
     * Null input returns null. The opt getters never throw: a missing or non-numeric int key gives
     * 0, a numeric string such as "5" is converted to 5, and a missing name gives an empty string.
     * Example: {"major":2,"minor":"5"} yields major 2, minor 5, number 0, maintenance 0, build 0.
     */
    public static Version parseVersion(JSONObject jsonObject){
        if (jsonObject != null){
            final Version version = new Version();
            version.number = jsonObject.optInt(NUMBER_KEY);
            version.name = jsonObject.optString(NAME_KEY);
            version.major = jsonObject.optInt(MAJOR_KEY);
            version.minor = jsonObject.optInt(MINOR_KEY);
            version.maintenance = jsonObject.optInt(MAINTENANCE_KEY);
            version.build = jsonObject.optInt(BUILD_KEY);

            return version;
        }

        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(number);
        dest.writeString(name);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(maintenance);
        dest.writeInt(build);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    /**
     * Uses the same keys that parseVersion reads, with ints boxed as Integer; name may be null if
     * the object was built without parseVersion.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> dict = new HashMap<String, Object>();

        dict.put(NUMBER_KEY, number);
        dict.put(NAME_KEY, name);
        dict.put(MAJOR_KEY, major);
        dict.put(MINOR_KEY, minor);
        dict.put(MAINTENANCE_KEY, maintenance);
        dict.put(BUILD_KEY, build);

        return dict;
    }
}
