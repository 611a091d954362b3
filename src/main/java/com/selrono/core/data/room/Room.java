/*
 * Models one room: its identifiers, AV wiring ids, group, type, zone type and a set of capability
 * flags. It converts a room to and from org.json objects, plain maps and Android parcels. The map
 * and JSON forms carry only id, name, the four AV wiring fields and the type, so flags, group and
 * zone type keep their defaults when parsed that way, while the parcel form carries every field.
 * Equality and hashing use the name alone, and the name also keys the room's image and the zone
 * filter that getServices sends to the shared data.
 */
package com.selrono.core.data.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.selrono.control.SavantControl;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.data.selection.Selectable;
import com.selrono.core.data.service.Service;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONObject;

public class Room implements Selectable, ImageKeyProvider {

    /**
     * Int codes for zoneType. The field is a plain int, so any integer can be stored, and the
     * parcel passes it through unchanged.
     */
    public interface ZoneType {
        int UNKNOWN = 0;
        int USER = 1;
        int GLOBAL = 2;
        int ALIAS = 3;
    }

    /**
     * Int codes for connectionConfigurationId. Zero is not among them and acts as unset: toMap
     * drops any value not above zero, and parseRoom(Map) stores 0 when the key is missing.
     */
    public interface ConnectionConfiguration {
        int TV_AV = 1;
        int AVR_AV = 2;
        int TV_V_AVR_A = 3;
        int BOTH_AV = 4;
        int TV_A_AVR_V = 5;
    }

    /**
     * Keys shared by toMap and both parseRoom overloads, so renaming one changes the format in
     * both directions.
     */
    private static final String TV_KEY = "tvId";
    private static final String AVR_SWITCH_KEY = "switchId";
    private static final String CONNECTION_CONFIGURATION_KEY = "connectionConfigurationId";
    private static final String VOLUME_CONTROLLER_KEY = "volumeComponentId";

    /*
     * Public instance variables
     */
    public String id;
    public String name;
    public String tvId;
    public String switchId;
    public int connectionConfigurationId;
    public String volumeComponentId;
    public RoomGroup group;
    public RoomType type;
    public int zoneType;

    /**
     * hasAV, hasEntry and hasEnergy start true while the other flags start false. The no-argument
     * and id/name constructors and both parsers leave the flags at these defaults.
     */
    public boolean hasAV = true;
    public boolean hasLighting;
    public boolean hasShades;
    public boolean hasHVAC;
    public boolean hasSecurity;
    public boolean hasCameras;
    public boolean hasFans;
    public boolean hasDimmers;
    public boolean hasVariableShades;
    public boolean hasGarageDoor;
    public boolean hasDoorLock;
    public boolean hasEntry = true;
    public boolean allowsIndependentServices;
    public boolean hasEnergy = true;

    @Override
    public String id() {
        return id;
    }

    @Override
    public String title() {
        return name;
    }

    /**
     * Simple constructor
     */
    public Room() {

    }

    public Room(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Uses the name as the id too, so new Room("Den") has both id and name "Den".
     */
    public Room(String name) {
        this(name, name);
    }

    /**
     * Copies every field. Group and type are rebuilt through their copy constructors, so the copy
     * holds new objects, and a null group or type stays null.
     */
    public Room(Room room) {
        this();
        id = room.id;
        name = room.name;
        tvId = room.tvId;
        switchId = room.switchId;
        connectionConfigurationId = room.connectionConfigurationId;
        volumeComponentId = room.volumeComponentId;

        if (room.group != null) {
            group = new RoomGroup(room.group);
        }

        if (room.type != null) {
            type = new RoomType(room.type);
        }

        zoneType = room.zoneType;

        hasAV = room.hasAV;
        hasLighting = room.hasLighting;
        hasShades = room.hasShades;
        hasHVAC = room.hasHVAC;
        hasSecurity = room.hasSecurity;
        hasCameras = room.hasCameras;
        hasFans = room.hasFans;
        hasDimmers = room.hasDimmers;
        hasVariableShades = room.hasVariableShades;
        hasGarageDoor = room.hasGarageDoor;
        hasDoorLock = room.hasDoorLock;
        hasEntry = room.hasEntry;
        hasEnergy = room.hasEnergy;
        allowsIndependentServices = room.allowsIndependentServices;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one must be matched in the other, or every later value is read from the wrong
     * position. Each flag is one byte, and any nonzero byte means true.
     */
    protected Room(Parcel in) {
        id = in.readString();
        name = in.readString();
        tvId = in.readString();
        switchId = in.readString();
        connectionConfigurationId = in.readInt();
        volumeComponentId = in.readString();
        group = in.readParcelable(RoomGroup.class.getClassLoader());
        type = in.readParcelable(RoomType.class.getClassLoader());
        zoneType = in.readInt();
        hasAV = in.readByte() != 0;
        hasLighting = in.readByte() != 0;
        hasShades = in.readByte() != 0;
        hasHVAC = in.readByte() != 0;
        hasSecurity = in.readByte() != 0;
        hasCameras = in.readByte() != 0;
        hasFans = in.readByte() != 0;
        hasDimmers = in.readByte() != 0;
        hasVariableShades = in.readByte() != 0;
        hasGarageDoor = in.readByte() != 0;
        hasDoorLock = in.readByte() != 0;
        hasEntry = in.readByte() != 0;
        hasEnergy = in.readByte() != 0;
        allowsIndependentServices = in.readByte() != 0;
    }

    /**
     * Builds a Service with zone set to this room's name and asks the shared data for the services
     * that filter selects. When the data is not available, it returns a new empty list rather than
     * null.
     */
    public List<Service> getServices() {
        SavantData data = getSavantData();
        if (data != null) {
            Service serviceFilter = new Service();
            serviceFilter.zone = name;
            return data.getServices(serviceFilter);
        }
        return new ArrayList<>();
    }


    /**
     * Example: a room named "Kitchen" gets the key "room.Kitchen". Rooms with equal names share an
     * image key, in line with equals.
     */
    @Override
    public String getImageKey() {
        return "room." + name;
    }

    @Override
    public SavantImageManager.ImageType getImageType() {
        return SavantImageManager.ImageType.ROOM;
    }

    @Override
    public boolean isGlobalImage() {
        return true;
    }

    /**
     * Compares name only, so two rooms with the same name but different ids or flags are equal,
     * and so are two rooms with null names. The instanceof test also accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Room)) {
            return false;
        }

        Room room = (Room) o;
        return new EqualsBuilder()
                .append(name, room.name)
                .isEquals();
    }

    /**
     * Falls back from name to id to an empty string, so it never returns null.
     */
    @Override
    public String toString() {
        if (name != null) {
            return name;
        }

        if (id != null) {
            return id;
        }

        return "";
    }

    /**
     * Each flag is ANDed with its permission, so this can only switch capabilities off, never on,
     * and a second call with the same permissions changes nothing. Some flags share one
     * permission: fans and dimmers follow allowLighting, and variable shades follow allowShades.
     * allowsIndependentServices is not touched, and null permissions leave the room unchanged.
     */
    public void applyPermissions(SavantPermissions permissions) {
        if (permissions != null) {
            // Restrictions only apply when a service type blacklist is present
            List<String> blackList = permissions.serviceTypeBlacklist;
            if (blackList != null && !blackList.isEmpty()) {
                hasAV = hasAV && permissions.allowAV;
                hasLighting = hasLighting && permissions.allowLighting;
                hasCameras = hasCameras && permissions.allowCameras;
                hasHVAC = hasHVAC && permissions.allowClimate;
                hasSecurity = hasSecurity && permissions.allowSecurity;
                hasShades = hasShades && permissions.allowShades;
                hasFans = hasFans && permissions.allowLighting;
                hasDimmers = hasDimmers && permissions.allowLighting;
                hasVariableShades = hasVariableShades && permissions.allowShades;
                hasGarageDoor = hasGarageDoor && permissions.allowGarageDoors;
                hasDoorLock = hasDoorLock && permissions.allowDoorLocks;
                hasEntry = hasEntry && permissions.allowEntries;
                hasEnergy = hasEnergy && permissions.allowEnergy;
            }
        }
    }

    /**
     * Always puts name and id, even when null. The optional fields go in only when non-empty, or
     * above zero for the connection configuration, and the type goes in as its own nested map.
     * Example: id "r1", name "Den", tvId "" and connectionConfigurationId 0 yield just {name=Den,
     * id=r1}. Flags, group and zoneType are not written.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("id", id);

        if (!TextUtils.isEmpty(tvId)) {
            map.put(TV_KEY, tvId);
        }

        if (!TextUtils.isEmpty(switchId)) {
            map.put(AVR_SWITCH_KEY, switchId);
        }

        if (connectionConfigurationId > 0) {
            map.put(CONNECTION_CONFIGURATION_KEY, connectionConfigurationId);
        }

        if (!TextUtils.isEmpty(volumeComponentId)) {
            map.put(VOLUME_CONTROLLER_KEY, volumeComponentId);
        }

        if (type != null) {
            map.put("type", type.toMap());
        }

        return map;
    }

    /**
     * Hashes the name alone, so rooms that equals treats as equal always get equal hash codes.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder hbc = new HashCodeBuilder();
        hbc.append(name);

        return hbc.toHashCode();
    }

    /*
     * Private helper methods
     */

    private SavantData getSavantData() {
        // Returns null unless the shared control exists and reports ready, so callers such as
        // getServices must handle null.
        SavantControl control = SavantControl.shared();
        SavantData data = null;

        if (control != null && control.isReady()) {
            data = control.getData();
        }

        return data;
    }

    /*
     * Json Parsing
     */

    @JsonCreator
    public static Room parseRoom(JSONObject json) {
        // optString returns an empty string for a missing key, so missing text fields become ""
        // here rather than null. toMap treats "" and null alike through TextUtils.isEmpty. A
        // missing connection id reads as 0.
        Room room = new Room(json.optString("id"), json.optString("name"));

        room.tvId = json.optString(TV_KEY);
        room.switchId = json.optString(AVR_SWITCH_KEY);
        room.connectionConfigurationId = json.optInt(CONNECTION_CONFIGURATION_KEY);
        room.volumeComponentId = json.optString(VOLUME_CONTROLLER_KEY);
        room.type = RoomType.parseRoomType(json.optJSONObject("type"));

        return room;
    }

    /**
     * Returns null for a null or empty map. Values are cast directly, so the text fields must be
     * Strings, the connection configuration an Integer and the type a map, or a ClassCastException
     * is thrown. A missing key gives null, or 0 for the connection configuration.
     */
    public static Room parseRoom(Map<String, Object> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        Room room = new Room((String)map.get("id"), (String)map.get("name"));
        room.tvId = (String)map.get(TV_KEY);
        room.switchId = (String)map.get(AVR_SWITCH_KEY);

        Integer connection = (Integer)map.get(CONNECTION_CONFIGURATION_KEY);
        room.connectionConfigurationId = connection != null ? connection : 0;
        room.volumeComponentId = (String)map.get(VOLUME_CONTROLLER_KEY);
        room.type = RoomType.parseRoomType((Map<String, Object>)map.get("type"));

        return room;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the layout that Room(Parcel) reads back. Group and type may be null, and
     * writeParcelable records a null that reads back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(tvId);
        dest.writeString(switchId);
        dest.writeInt(connectionConfigurationId);
        dest.writeString(volumeComponentId);
        dest.writeParcelable(group, 0);
        dest.writeParcelable(type, 0);
        dest.writeInt(zoneType);
        dest.writeByte(hasAV ? (byte) 1 : (byte) 0);
        dest.writeByte(hasLighting ? (byte) 1 : (byte) 0);
        dest.writeByte(hasShades ? (byte) 1 : (byte) 0);
        dest.writeByte(hasHVAC ? (byte) 1 : (byte) 0);
        dest.writeByte(hasSecurity ? (byte) 1 : (byte) 0);
        dest.writeByte(hasCameras ? (byte) 1 : (byte) 0);
        dest.writeByte(hasFans ? (byte) 1 : (byte) 0);
        dest.writeByte(hasDimmers ? (byte) 1 : (byte) 0);
        dest.writeByte(hasVariableShades ? (byte) 1 : (byte) 0);
        dest.writeByte(hasGarageDoor ? (byte) 1 : (byte) 0);
        dest.writeByte(hasDoorLock ? (byte) 1 : (byte) 0);
        dest.writeByte(hasEntry ? (byte) 1 : (byte) 0);
        dest.writeByte(hasEnergy ? (byte) 1 : (byte) 0);
        dest.writeByte(allowsIndependentServices ? (byte) 1 : (byte) 0);
    }

    /**
     * Android uses this creator to rebuild rooms from a parcel through the protected constructor.
     */
    public static final Parcelable.Creator<Room> CREATOR = new Parcelable.Creator<Room>() {
        public Room createFromParcel(Parcel source) {
            return new Room(source);
        }

        public Room[] newArray(int size) {
            return new Room[size];
        }
    };
}
