/*
 * Adds lighting addressing to the base component: a uid, a numeric address and offset, and a
 * dimmer or switch entity type. JSON controlType is mapped to EntityType by matching the constant
 * name without regard to case, and toMap writes it back as "Dimmer" or "Switch". The Parcel
 * carries the entity type as its ordinal, or -1 for null. Onboarding also needs a uid and a chosen
 * entity type.
 */
package com.selrono.config.components;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.selrono.core.data.selection.Selectable;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.json.JSONObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LightingComponent extends EDMComponent {
    public String uid;
    public int address;
    public int offset;
    // DIMMER applies only to instances built directly; parseComponent always overwrites it, so a
    // missing controlType gives NOT_SELECTED.
    public EntityType entityType = EntityType.DIMMER;
    // These are the only two values toMap writes for controlType.
    public static final String TYPE_DIMMER = "Dimmer";
    public static final String TYPE_SWITCH = "Switch";

    public LightingComponent() {
        super();
    }

    protected LightingComponent(Parcel in) {
        super(in);
        this.uid = in.readString();
        this.address = in.readInt();
        this.offset = in.readInt();

        // The ordinal depends on the enum constant order, for example DIMMER is 2, so reordering
        // the constants changes how existing Parcels are read.
        int entityTypeOrdinal = in.readInt();
        this.entityType = entityTypeOrdinal == -1 ? null : EntityType.values()[entityTypeOrdinal];
    }

    protected LightingComponent(LightingComponent other) {
        super(other);
        this.uid = other.uid;
        this.address = other.address;
        this.offset = other.offset;
        this.entityType = other.entityType;
    }

    // Narrows the return type so callers of a LightingComponent get one back without a cast.
    @Override
    public LightingComponent copy() {
        return new LightingComponent(this);
    }

    @Override
    public String getDiscoveryId() {
        // A missing uid parses as "", which falls back to the base id.
        return !TextUtils.isEmpty(uid) ? uid : super.getDiscoveryId();
    }

    @Override
    public boolean isOnboardable() {
        // For lighting components, uid and entity type are also required.
        return super.isOnboardable()
                && !TextUtils.isEmpty(uid)
                && entityType != EntityType.NOT_SELECTED;
    }

    // Requires both id and uid to match.
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof LightingComponent) {
            LightingComponent other = (LightingComponent) obj;
            return new EqualsBuilder()
                    .append(id, other.id)
                    .append(uid, other.uid)
                    .isEquals();
        } else {
            return false;
        }
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("uid", uid);
        map.put("address", address);
        map.put("offset", offset);
        // Anything other than DIMMER, including NOT_SELECTED and null, is written as "Switch".
        // Parsing that output again gives SWITCH, so NOT_SELECTED does not survive a round trip
        // through this map.
        map.put("controlType", entityType == EntityType.DIMMER ? TYPE_DIMMER : TYPE_SWITCH);
        return map;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.uid);
        dest.writeInt(this.address);
        dest.writeInt(this.offset);
        // -1 marks null; the Parcel constructor checks for it before indexing values().
        dest.writeInt(this.entityType == null ? -1 : this.entityType.ordinal());
    }

    @JsonCreator
    public static LightingComponent parseComponent(JSONObject json) {
        LightingComponent component = new LightingComponent();
        EDMComponent.fillComponent(component, json);
        component.uid = json.optString("uid");
        component.address = json.optInt("address");
        component.offset = json.optInt("offset");
        // Matches the constant name, so "Dimmer" or "DIMMER" gives DIMMER. A missing key reads as
        // "", which gives NOT_SELECTED.
        component.entityType = EntityType.fromString(json.optString("controlType"));
        return component;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Implements Selectable so the types can be offered as choices; id and title both return the
    // lowercase identifier. writeToParcel is empty because LightingComponent writes the type as an
    // ordinal itself.
    public enum EntityType implements Selectable {
        NOT_SELECTED("unknown"), SWITCH("switch"), DIMMER("dimmer");

        private String identifier;

        EntityType(String id) {
            this.identifier = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @SuppressLint("ParcelCreator")
        @Override
        public void writeToParcel(Parcel dest, int flags) {}

        /**
         * Compares with name(), not the identifier; a null or unmatched string returns
         * NOT_SELECTED rather than null.
         */
        public static EntityType fromString(String string) {
            for (EntityType entityType : values()) {
                if (entityType.name().equalsIgnoreCase(string)) {
                    return entityType;
                }
            }
            return NOT_SELECTED;
        }

        @Override
        public String id() {
            return identifier;
        }

        @Override
        public String title() {
            return identifier;
        }
    }

    // Needed because the Parcel holds the base fields followed by the lighting fields, which only
    // this class's constructor reads.
    public static final Creator<LightingComponent> CREATOR = new Creator<LightingComponent>() {
        @Override
        public LightingComponent createFromParcel(Parcel source) {
            return new LightingComponent(source);
        }

        @Override
        public LightingComponent[] newArray(int size) {
            return new LightingComponent[size];
        }
    };
}
