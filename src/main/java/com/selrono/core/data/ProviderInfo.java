/*
 * Holds a provider's id, display name and device type, read from org.json objects and written to
 * and restored from an Android Parcel. parseProviders runs parseProvider over each array element,
 * and the Parcel constructor must read the three strings in the same order writeToParcel writes
 * them. It acts as a Selectable through id and title.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.selrono.core.data.selection.Selectable;

import java.util.ArrayList;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderInfo implements Selectable {

    /**
     * name is filled from the JSON key "provider", not "name".
     */
    public String id, name, providerDeviceType;

    public ProviderInfo(String id, String providerName, String providerDeviceType) {
        this.id = id;
        this.name = providerName;
        this.providerDeviceType = providerDeviceType;
    }

    /**
     * A null array gives an empty list; an element that is not a JSON object makes getJSONObject
     * throw, and it is logged and skipped without stopping the loop.
     */
    public static ArrayList<ProviderInfo> parseProviders(JSONArray json) {
        ArrayList<ProviderInfo> providers = new ArrayList<>();

        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject providerJson = json.getJSONObject(i);
                    providers.add(parseProvider(providerJson));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return providers;
    }

    @JsonCreator
    public static ProviderInfo parseProvider(JSONObject json) {
        // json must be non-null, as there is no null check; parseProviders passes only objects
        // returned by getJSONObject. Missing keys become empty strings through optString.
        return new ProviderInfo(
                json.optString("id"),
                json.optString("provider"),
                json.optString("providerDeviceType"));
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String title() {
        return name;
    }

    /**
     * Reads id, name, providerDeviceType in the same order writeToParcel writes them.
     */
    protected ProviderInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        providerDeviceType = in.readString();
    }

    public static final Parcelable.Creator<ProviderInfo> CREATOR = new Parcelable.Creator<ProviderInfo>() {
        @Override
        public ProviderInfo createFromParcel(Parcel in) {
            return new ProviderInfo(in);
        }

        @Override
        public ProviderInfo[] newArray(int size) {
            return new ProviderInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(providerDeviceType);
    }

    @Override
    public String toString() {
        return "ProviderInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", providerDeviceType='" + providerDeviceType + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        // Equality covers all three fields, null-safe per field through EqualsBuilder; any other
        // type, or null, is unequal.
        if (obj instanceof ProviderInfo) {
            ProviderInfo rhs = (ProviderInfo) obj;
            return new EqualsBuilder()
                    .append(this.name, rhs.name)
                    .append(this.id, rhs.id)
                    .append(this.providerDeviceType, rhs.providerDeviceType)
                    .isEquals();
        } else return false;
    }
}
