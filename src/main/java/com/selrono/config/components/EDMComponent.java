/*
 * Holds one device component's descriptive, setup and status fields and converts them between
 * org.json input, a Map that Jackson writes out, and Android Parcels. Jackson chooses a subclass
 * from the componentType property, while parseComponents hands each array element to
 * ComponentFactory.buildDevice to pick the class. Subclasses extend the conversions by calling
 * fillComponent, toMap and writeToParcel on this class first and then adding their own fields. The
 * Parcel write and read sequences must stay in the same field order. Equality and hashing use only
 * id.
 */
package com.selrono.config.components;

import android.os.Parcel;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonValue;
import com.selrono.control.utility.ListUtils;
import com.selrono.control.utility.RoomUtils;
import com.selrono.core.data.Connection;
import com.selrono.core.data.Provider;
import com.selrono.core.data.SoftwareInfo;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.selection.Selectable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson reads the existing componentType value to choose the concrete class; types 2 and 7 both
 * give UEIComponent, and any value not listed falls back to this class.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "componentType", defaultImpl = EDMComponent.class, include = JsonTypeInfo.As.EXISTING_PROPERTY)
@JsonSubTypes({
        @JsonSubTypes.Type(name = "2", value = UEIComponent.class),
        @JsonSubTypes.Type(name = "7", value = UEIComponent.class),
        @JsonSubTypes.Type(name = "1", value = EmergentComponent.class),
        @JsonSubTypes.Type(name = "5", value = LightingComponent.class),
        @JsonSubTypes.Type(name = "3", value = SavantComponent.class)
})
public class EDMComponent implements Selectable {
    public String id;
    public String name;
    public String model;
    public String deviceClass;
    public String manufacturer;
    public int componentType;
    public List<Room> rooms;
    public boolean configured;
    public String modelNumber;
    public String partNumber;
    public String firmwareVersion;
    public String softwareRevision;
    public String serialNumber;
    // fillComponent never sets connectedState or batteryLevel, so a component parsed from JSON
    // keeps 0 and 100. toMap leaves them out; they travel only through copy, Parcels and toString.
    public int connectedState = 0;
    public int batteryLevel = 100;
    public boolean unauthorized;
    public SoftwareInfo softwareInfo;
    public String typeId;
    public int setupId;
    public String controllerId;
    public Provider provider;
    // inputs and connections start non-null; toMap loops over connections without a null check, so
    // it needs a list here.
    public List<String> inputs = new ArrayList<>();
    public List<Connection> connections = new ArrayList<>();

    public int setupCapabilities;
    public boolean suppressDiscoveryPrompt;

    // Starts rooms as an empty list; the Parcel constructor does not call this and takes rooms
    // from the Parcel instead.
    public EDMComponent() {
        this.rooms = new ArrayList<>();
    }

    // Builds a new Room from each room, clones softwareInfo and builds a new Provider, so edits to
    // those in the copy do not reach the source. inputs and connections get new lists, but the
    // Connection objects in them are shared.
    protected EDMComponent(EDMComponent other) {
        this();
        this.id = other.id;
        this.name = other.name;
        this.model = other.model;
        this.deviceClass = other.deviceClass;
        this.manufacturer = other.manufacturer;
        this.componentType = other.componentType;
        if (other.rooms != null) {
            for (Room room : other.rooms) {
                this.rooms.add(new Room(room));
            }
        }
        this.configured = other.configured;
        this.modelNumber = other.modelNumber;
        this.partNumber = other.partNumber;
        this.firmwareVersion = other.firmwareVersion;
        this.softwareRevision = other.softwareRevision;
        this.serialNumber = other.serialNumber;
        this.connectedState = other.connectedState;
        this.batteryLevel = other.batteryLevel;
        this.unauthorized = other.unauthorized;
        if (other.softwareInfo != null) {
            this.softwareInfo = other.softwareInfo.clone();
        }
        this.typeId = other.typeId;
        this.setupId = other.setupId;
        this.controllerId = other.controllerId;
        if (other.provider != null) {
            this.provider = new Provider(other.provider);
        }

        if (other.inputs != null) {
            this.inputs.addAll(other.inputs);
        }

        if (other.connections != null) {
            this.connections.addAll(other.connections);
        }
        this.setupCapabilities = other.setupCapabilities;
        this.suppressDiscoveryPrompt = other.suppressDiscoveryPrompt;
    }

    // The subclasses here override this with their own copy constructor, so copying through a base
    // reference keeps the runtime class.
    public EDMComponent copy() {
        return new EDMComponent(this);
    }

    // Subclasses override this to prefer their own discovery key and fall back to id.
    public String getDiscoveryId() {
        return id;
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public String title() {
        return name;
    }

    // Compares id only, so two components with different names but the same id are equal, and two
    // with null ids are equal too; this matches hashCode.
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof EDMComponent) {
            EDMComponent other = (EDMComponent) obj;
            return new EqualsBuilder()
                    .append(id, other.id)
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(id)
                .toHashCode();
    }
    // && binds tighter than ||, so name, manufacturer, model and a non-zero type are always
    // required, while the room requirement is dropped for Savant Wi-Fi bridges and Nest devices.
    // Example: name "A", manufacturer "B", model "C", type 5, no rooms and not a bridge or Nest
    // gives false; the same fields on a Nest device give true.
    public boolean isOnboardable() {
        return !(TextUtils.isEmpty(name) || TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(model)
                || componentType == 0 || (rooms == null  || rooms.isEmpty())
                && !ComponentFactory.isSavantWifiBridge(this)
                && !ComponentFactory.isNest(this));
    }

    // Jackson writes this map as the JSON form. id is left out only when null, the main
    // descriptive fields are always written even when null, and the detail strings and rooms are
    // left out when null or empty.
    @JsonValue
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (id != null) {
            map.put("id", id);
        }
        map.put("name", name);
        map.put("manufacturer", manufacturer);
        map.put("deviceClass", deviceClass);
        map.put("model", model);
        map.put("componentType", componentType);
        map.put("configured", configured);
        if (!TextUtils.isEmpty(modelNumber))
            map.put("modelNumber", modelNumber);
        if (!TextUtils.isEmpty(partNumber))
            map.put("partNumber", partNumber);
        if (!TextUtils.isEmpty(firmwareVersion))
            map.put("firmwareVersion", firmwareVersion);
        if (!TextUtils.isEmpty(softwareRevision))
            map.put("softwareRevision", softwareRevision);
        if (!TextUtils.isEmpty(serialNumber))
            map.put("serialNumber", serialNumber);
        if (!ListUtils.isEmpty(rooms)) {
            List<Map<String, Object>> roomList = new ArrayList<Map<String, Object>>();
            for (Room room : rooms) {
                roomList.add(room.toMap());
            }
            map.put("rooms", roomList);
        }
        if (softwareInfo != null) {
            map.put("softwareInfo", softwareInfo.toMap());
        }
        map.put("typeId", typeId);
        map.put("setupId", setupId);
        map.put("controllerId", controllerId);
        if (provider != null) {
            map.put("provider", provider.toMap());
        }
        map.put("inputs", inputs);

        // connections is always written, as an empty list when there are none.
        List<Map<String, Object>> connectionList = new ArrayList<Map<String, Object>>();
        for (Connection connection : connections) {
            connectionList.add(connection.toMap());
        }
        map.put("connections", connectionList);

        map.put("setupCapabilities", setupCapabilities);
        map.put("suppressDiscoveryPrompt", suppressDiscoveryPrompt);

        return map;
    }

    // Returns null for null input. Otherwise it builds a plain base instance, without looking at
    // componentType.
    @JsonCreator
    public static EDMComponent parseComponent(JSONObject json) {
        if (json == null) return null;

        EDMComponent component = new EDMComponent();
        fillComponent(component, json);
        return component;
    }

    // optString gives "" for a missing key, optInt 0 and optBoolean false. So a missing id becomes
    // "" rather than null, and toMap then writes "id": "". A missing modelNumber becomes "", which
    // toMap leaves out.
    protected static EDMComponent fillComponent(EDMComponent component, JSONObject json) {
        component.id = json.optString("id");
        component.name = json.optString("name");
        component.deviceClass = json.optString("deviceClass");
        component.manufacturer = json.optString("manufacturer");
        component.model = json.optString("model");
        component.componentType = json.optInt("componentType");
        component.configured = json.optBoolean("configured");
        component.rooms = RoomUtils.parseRooms(json.optJSONArray("rooms"));
        component.modelNumber = json.optString("modelNumber");
        component.partNumber = json.optString("partNumber");
        component.firmwareVersion = json.optString("firmwareVersion");
        component.softwareRevision = json.optString("softwareRevision");
        component.serialNumber = json.optString("serialNumber");
        component.softwareInfo = SoftwareInfo.parseSoftwareInfo(json.optJSONObject("softwareInfo"));
        component.typeId = json.optString("typeId");
        component.setupId = json.optInt("setupId");
        component.controllerId = json.optString("controllerId");
        component.provider = Provider.parseProvider(json.optJSONObject("provider"));
        // inputs gets the new values added to its current contents, while connections is replaced
        // outright.
        parseStringList(component.inputs, json.optJSONArray("inputs"));
        component.connections = Connection.parseConnections(json.optJSONArray("connections"));
        component.setupCapabilities = json.optInt("setupCapabilities");
        component.suppressDiscoveryPrompt = json.optBoolean("suppressDiscoveryPrompt");

        return component;
    }

    // Never returns null. A null array gives an empty list. An element that is not an object
    // raises JSONException, which is printed before that element is skipped. A null result from
    // the factory is dropped.
    public static ArrayList<EDMComponent> parseComponents(JSONArray array) {
        ArrayList<EDMComponent> components = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    EDMComponent edmComponent = ComponentFactory.buildDevice(array.getJSONObject(i));
                    if (edmComponent != null) {
                        components.add(edmComponent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return components;
    }

    // Values are written without field names, in this order. rooms, softwareInfo, provider,
    // inputs, connections, typeId, setupId and controllerId are not included.
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append(id)
                .append(name)
                .append(deviceClass)
                .append(manufacturer)
                .append(model)
                .append(componentType)
                .append(configured)
                .append(modelNumber)
                .append(partNumber)
                .append(firmwareVersion)
                .append(softwareRevision)
                .append(serialNumber)
                .append(connectedState)
                .append(batteryLevel)
                .append(unauthorized)
                .append(setupCapabilities)
                .append(suppressDiscoveryPrompt)
                .toString();
    }

    // The base class returns the flag as stored; EmergentComponent narrows it for some Sonos
    // devices.
    @SuppressWarnings("unused")
    public boolean isConfigured() {
        return configured;
    }

    @SuppressWarnings("unused")
    public static void parseStringList(List<String> stringList, JSONArray array) {
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    stringList.add(array.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public static List<Integer> parseIntList(JSONArray array) {
        List<Integer> integerList = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    integerList.add((Integer) array.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return integerList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Subclasses call this first and then add their fields. Each write here must match, in order
    // and type, a read in the Parcel constructor.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.model);
        dest.writeString(this.deviceClass);
        dest.writeString(this.manufacturer);
        dest.writeInt(this.componentType);
        dest.writeTypedList(this.rooms);
        dest.writeByte(this.configured ? (byte) 1 : (byte) 0);
        dest.writeString(this.modelNumber);
        dest.writeString(this.partNumber);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.softwareRevision);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.connectedState);
        dest.writeInt(this.batteryLevel);
        dest.writeByte(this.unauthorized ? (byte) 1 : (byte) 0);
        // writeParcelable records a null marker, so a null softwareInfo or provider comes back as
        // null.
        dest.writeParcelable(this.softwareInfo, flags);
        dest.writeString(this.typeId);
        dest.writeInt(this.setupId);
        dest.writeString(this.controllerId);
        dest.writeParcelable(this.provider, flags);
        dest.writeStringList(this.inputs);
        dest.writeTypedList(this.connections);
        dest.writeInt(this.setupCapabilities);
        dest.writeByte(this.suppressDiscoveryPrompt ? (byte) 1 : (byte) 0);
    }

    // Field initializers still run first, but every field, including rooms, inputs and
    // connections, is then overwritten from the Parcel in the writing order.
    protected EDMComponent(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.model = in.readString();
        this.deviceClass = in.readString();
        this.manufacturer = in.readString();
        this.componentType = in.readInt();
        this.rooms = in.createTypedArrayList(Room.CREATOR);
        this.configured = in.readByte() != 0;
        this.modelNumber = in.readString();
        this.partNumber = in.readString();
        this.firmwareVersion = in.readString();
        this.softwareRevision = in.readString();
        this.serialNumber = in.readString();
        this.connectedState = in.readInt();
        this.batteryLevel = in.readInt();
        this.unauthorized = in.readByte() != 0;
        this.softwareInfo = in.readParcelable(SoftwareInfo.class.getClassLoader());
        this.typeId = in.readString();
        this.setupId = in.readInt();
        this.controllerId = in.readString();
        this.provider = in.readParcelable(Provider.class.getClassLoader());
        this.inputs = in.createStringArrayList();
        this.connections = in.createTypedArrayList(Connection.CREATOR);
        this.setupCapabilities = in.readInt();
        this.suppressDiscoveryPrompt = in.readByte() != 0;
    }

    // Builds only base instances; each subclass declares its own CREATOR, since its extra fields
    // follow the base fields in the Parcel.
    public static final Creator<EDMComponent> CREATOR = new Creator<EDMComponent>() {
        @Override
        public EDMComponent createFromParcel(Parcel source) {
            return new EDMComponent(source);
        }

        @Override
        public EDMComponent[] newArray(int size) {
            return new EDMComponent[size];
        }
    };
}
