/*
 * Holds a room type's id and name, which it can build from a JSONObject, a map, another RoomType
 * or a Parcel. toMap gives Jackson its serialized form, and equality depends only on a non-empty
 * id.
 */
package com.selrono.core.data.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.selrono.core.data.selection.Selectable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RoomType implements Selectable {
    public String id;
    public String name;

    @JsonCreator
    public static RoomType parseRoomType(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        // optString with no fallback turns missing keys into "". The JSONObject constructor below
        // leaves them null instead.
        return new RoomType(jsonObject.optString("id"), jsonObject.optString("name"));
    }

    public static RoomType parseRoomType(final Map<String, Object> map) {
        // An empty map gives null rather than a RoomType with null fields.
        if (map == null || map.isEmpty()) {
            return null;
        }

        // Missing keys give null fields. A value that is not a String throws ClassCastException.
        return new RoomType((String)map.get("id"), (String)map.get("name"));
    }

    public RoomType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public RoomType(JSONObject jsonObject) {
        id = jsonObject.optString("id", null);
        name = jsonObject.optString("name", null);
    }

    public RoomType(RoomType rts) {
        this.id = rts.id;
        this.name = rts.name;
    }

    @JsonValue
    public Map<String, Object> toMap(){
        Map<String,Object> roomType = new HashMap<>();
        roomType.put("name", name);
        roomType.put("id", id);
        return roomType;
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    /**
     * Reads id then name, the same order writeToParcel writes them.
     */
    protected RoomType(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Parcelable.Creator<RoomType> CREATOR = new Parcelable.Creator<RoomType>() {
        @Override
        public RoomType createFromParcel(Parcel source) {
            return new RoomType(source);
        }

        @Override
        public RoomType[] newArray(int size) {
            return new RoomType[size];
        }
    };

    @Override
    public String id() {
        return id;
    }

    @Override
    public String title() {
        return name;
    }

    /**
     * Two objects with an empty or null id are never equal, not even to themselves. Otherwise they
     * match by id alone, ignoring name.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RoomType)) {
            return false;
        }

        final RoomType other = (RoomType) obj;
        if (TextUtils.isEmpty(this.id) || TextUtils.isEmpty(other.id)) {
            return false;
        }

        return this.id.equals(other.id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because objects that are equal share the same non-empty id.
        return id == null ? 0 : id.hashCode();
    }
}
