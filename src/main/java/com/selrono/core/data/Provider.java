/*
 * Holds one lineup provider as six string fields and moves it between three formats: a map for
 * Jackson output through toMap, org.json input through parseProvider and parseProviders, and
 * Android Parcel round trips through writeToParcel and CREATOR. The Parcel constructor reads the
 * strings in the exact order writeToParcel writes them, so a new field must be added to both in
 * the same position. As a Selectable it reports lineupId as its id and name as its title.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.selrono.core.data.selection.Selectable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Provider implements Parcelable, Selectable {

    /**
     * toMap writes under these keys and parseProvider reads under them, so the two stay in step
     * only while both use these constants.
     */
    public static final String LINEUP_ID_KEY = "lineupId";
    public static final String NAME_KEY = "name";
    public static final String ORIGINAL_NAME_KEY = "originalName";
    public static final String TYPE_KEY = "type";
    public static final String DEVICE_KEY = "device";
    public static final String LOCATION_KEY = "location";

    /**
     * Expected values for the type field; nothing in this class checks type against them.
     */
    public static final String TYPE_SAT = "SATELLITE";
    public static final String TYPE_CABLE = "CABLE";

    public String lineupId, name, originalName, type, device, location;

    public Provider(String lineupId, String name, String originalName, String type, String device, String location) {
        this.lineupId = lineupId;
        this.name = name;
        this.originalName = originalName;
        this.type = type;
        this.device = device;
        this.location = location;
    }

    /**
     * Sets only type; the other five fields stay null, and toMap then stores null values under
     * their keys.
     */
    public Provider(String type) {
        this.type = type;
    }

    /**
     * Copies each field reference; because String is immutable, later assignment to either
     * object's fields does not affect the other.
     */
    public Provider(Provider provider) {
        this.lineupId = provider.lineupId;
        this.name = provider.name;
        this.originalName = provider.originalName;
        this.type = provider.type;
        this.device = provider.device;
        this.location = provider.location;
    }

    @JsonValue
    public Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();
        result.put(LINEUP_ID_KEY, lineupId);
        result.put(NAME_KEY, name);
        result.put(ORIGINAL_NAME_KEY, originalName);
        result.put(TYPE_KEY, type);
        result.put(DEVICE_KEY, device);
        result.put(LOCATION_KEY, location);

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares all six fields through EqualsBuilder, which treats two null fields as equal;
        // any non-Provider argument, including null, is unequal.
        if (obj instanceof Provider) {
            Provider rhs = (Provider) obj;
            return new EqualsBuilder()
                    .append(this.lineupId, rhs.lineupId)
                    .append(this.name, rhs.name)
                    .append(this.originalName, rhs.originalName)
                    .append(this.type, rhs.type)
                    .append(this.device, rhs.device)
                    .append(this.location, rhs.location)
                    .isEquals();
        } else return false;
    }

    /**
     * A null array yields an empty list. An element that is not a JSON object makes getJSONObject
     * throw, so it is logged and skipped while the rest still parse; for example, an array of
     * object, number, object gives two providers.
     */
    public static ArrayList<Provider> parseProviders(JSONArray json) {
        ArrayList<Provider> providers = new ArrayList<>();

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
    public static Provider parseProvider(JSONObject json) {
        // Only a null object gives null. optString returns an empty string for a missing key, so a
        // parsed provider never has null fields.
        if (json == null) return null;

        return new Provider(
                json.optString(LINEUP_ID_KEY),
                json.optString(NAME_KEY),
                json.optString(ORIGINAL_NAME_KEY),
                json.optString(TYPE_KEY),
                json.optString(DEVICE_KEY),
                json.optString(LOCATION_KEY));
    }

    /**
     * Reads in the same order writeToParcel writes; reordering either side shifts every value into
     * the wrong field.
     */
    protected Provider(Parcel in) {
        lineupId = in.readString();
        name = in.readString();
        originalName = in.readString();
        type = in.readString();
        device = in.readString();
        location = in.readString();
    }

    public static final Parcelable.Creator<Provider> CREATOR = new Parcelable.Creator<Provider>() {
        @Override
        public Provider createFromParcel(Parcel in) {
            return new Provider(in);
        }

        @Override
        public Provider[] newArray(int size) {
            return new Provider[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lineupId);
        dest.writeString(name);
        dest.writeString(originalName);
        dest.writeString(type);
        dest.writeString(device);
        dest.writeString(location);
    }

    @Override
    public String id() {
        return lineupId;
    }

    @Override
    public String title() {
        return name;
    }
}
