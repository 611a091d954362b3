/*
 * Holds one software component record (ids, start and end times and a Version) and moves it
 * between JSON, a Map, a Parcel and clones. parseSoftwareInfo reads the JSON form and toMap writes
 * a map under the same keys. The Version is handled by its own parse, toMap, clone and Parcelable
 * code.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SoftwareInfo implements Parcelable, Cloneable {
    public static final String ID_KEY = "id";
    public static final String COMPONENT_ID_KEY = "componentId";
    public static final String START_TIME_KEY = "startTime";
    public static final String END_TIME_KEY = "endTime";
    public static final String VERSION_KEY = "version";

    public String id;
    public String componentId;
    public long startTime;
    public long endTime;
    public Version version;

    public SoftwareInfo() {}

    protected SoftwareInfo(Parcel in) {
        id = in.readString();
        componentId = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        version = in.readParcelable(Version.class.getClassLoader());
    }

    /**
     * super.clone already copies every field, and the reassignments repeat that; only version gets
     * its own clone, so the copy does not share it. The class implements Cloneable, so super.clone
     * succeeds and the catch path that returns null is not reached.
     */
    @Override
    public SoftwareInfo clone() {
        SoftwareInfo clone = null;

        try {
            clone = (SoftwareInfo) super.clone();
            clone.id = this.id;
            clone.componentId = this.componentId;
            clone.startTime = this.startTime;
            clone.endTime = this.endTime;
            if(this.version != null) {
                clone.version = this.version.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return clone;
    }

    /**
     * Returns null for null input. Missing strings become "" and missing times 0, through
     * optString and optLong.
     */
    public static SoftwareInfo parseSoftwareInfo(JSONObject jsonObject) {

        if(jsonObject == null) {
            return null;
        }

        SoftwareInfo softwareInfo = new SoftwareInfo();
        softwareInfo.id = jsonObject.optString(ID_KEY);
        softwareInfo.componentId = jsonObject.optString(COMPONENT_ID_KEY);
        softwareInfo.startTime = jsonObject.optLong(START_TIME_KEY);
        softwareInfo.endTime = jsonObject.optLong(END_TIME_KEY);
        softwareInfo.version = Version.parseVersion(jsonObject.optJSONObject(VERSION_KEY));
        return softwareInfo;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(ID_KEY, id);
        map.put(COMPONENT_ID_KEY, componentId);
        map.put(START_TIME_KEY, startTime);
        map.put(END_TIME_KEY, endTime);
        // version may be null, so toMap is only called on it when present.
        map.put(VERSION_KEY, version != null ? version.toMap() : null);
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor; version goes through writeParcelable, which
     * also accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
         dest.writeString(id);
         dest.writeString(componentId);
         dest.writeLong(startTime);
         dest.writeLong(endTime);
         dest.writeParcelable(version, flags);
    }

    public static final Creator<SoftwareInfo> CREATOR = new Creator<SoftwareInfo>() {
        @Override
        public SoftwareInfo createFromParcel(Parcel in) {
            return new SoftwareInfo(in);
        }

        @Override
        public SoftwareInfo[] newArray(int size) {
            return new SoftwareInfo[size];
        }
    };
}
