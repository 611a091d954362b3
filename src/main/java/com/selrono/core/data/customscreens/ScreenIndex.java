/*
 * Identifies one custom screen within map.json by id, display name and sort order, and can be
 * passed between Android components as a Parcelable.
 */
package com.selrono.core.data.customscreens;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Keep
public class ScreenIndex implements Parcelable {

    @SerializedName("id")
    public String screenId;

    @SerializedName("name")
    public String screenName;

    @SerializedName("order")
    public int order;


    /**
     * Hashes the id and the name only, matching equals, so order plays no part in identity; a
     * HashSet keeps one entry for each id and name pair.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        return hashCodeBuilder.append(screenId)
                .append(screenName)
                .hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScreenIndex)) {
            return false;
        }
        ScreenIndex other = (ScreenIndex) obj;
        return new EqualsBuilder().append(screenId, other.screenId)
                .append(screenName, other.screenName)
                .isEquals();
    }

    /**
     * Gson uses this no-arg constructor when it builds instances from map.json, then sets the
     * fields.
     */
    public ScreenIndex() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.screenId);
        dest.writeString(this.screenName);
        dest.writeInt(this.order);
    }

    protected ScreenIndex(Parcel in) {
        this.screenId = in.readString();
        this.screenName = in.readString();
        this.order = in.readInt();
    }

    /**
     * Android calls this to rebuild instances through the protected Parcel constructor when
     * unparceling single objects or arrays.
     */
    public static final Creator<ScreenIndex> CREATOR = new Creator<ScreenIndex>() {
        @Override
        public ScreenIndex createFromParcel(Parcel source) {
            return new ScreenIndex(source);
        }

        @Override
        public ScreenIndex[] newArray(int size) {
            return new ScreenIndex[size];
        }
    };
}
