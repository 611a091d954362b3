/*
 * Describes an over-the-air software release, with a release id, a url and whether it blocks
 * configuration, filled by Jackson through the annotated fields and passed between components as a
 * Parcelable. The parcel constructor reads the fields in the order writeToParcel writes them, with
 * the flag stored as one byte.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OTASoftwareDetail implements Parcelable {

    @JsonProperty("releaseId")
    public String releaseId;

    @JsonProperty("url")
    public String url;

    @JsonProperty("blocksConfiguration")
    public boolean blocksConfiguration;

    /**
     * Jackson creates an empty instance with this constructor and then sets the three properties
     * by name.
     */
    @JsonCreator
    public OTASoftwareDetail() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.releaseId);
        dest.writeString(this.url);
        dest.writeByte(this.blocksConfiguration ? (byte) 1 : (byte) 0);
    }

    protected OTASoftwareDetail(Parcel in) {
        this.releaseId = in.readString();
        this.url = in.readString();
        this.blocksConfiguration = in.readByte() != 0;
    }

    public static final Creator<OTASoftwareDetail> CREATOR = new Creator<OTASoftwareDetail>() {
        @Override
        public OTASoftwareDetail createFromParcel(Parcel source) {
            return new OTASoftwareDetail(source);
        }

        @Override
        public OTASoftwareDetail[] newArray(int size) {
            return new OTASoftwareDetail[size];
        }
    };
}
