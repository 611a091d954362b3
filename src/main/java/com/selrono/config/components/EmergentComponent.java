/*
 * Adds discovery data to the base component: a discovery id and type, a Sonos pairing type, and
 * capabilities and discovery info. Capabilities and discovery info are kept both as parsed objects
 * and as the raw JSONObjects they came from. The raw JSON is what toMap writes and what the Parcel
 * carries as text, and the parsed objects are rebuilt from it when a Parcel is read. Onboarding
 * also needs a discovery id, and a Sonos device with a controller but no connections is reported
 * as not configured.
 */
package com.selrono.config.components;

import android.os.Parcel;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.selrono.control.utility.JSONUtils;
import com.selrono.core.data.EmergentCapabilities;
import com.selrono.core.data.EmergentDiscoveryInfo;

import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class EmergentComponent extends EDMComponent {
    public EmergentCapabilities capabilities;
    public EmergentDiscoveryInfo discoveryInfo;
    public String discoveryId;
    public String discoveryType;
    /**
     * sonosPairType is copied and parcelled but neither read from JSON nor written by toMap.
     */
    public String sonosPairType;

    /**
     * parseComponent and the Parcel constructor both make these non-null, using an empty object
     * when the source has none.
     */
    protected JSONObject capabilitiesJSON;
    protected JSONObject discoveryJSON;

    public EmergentComponent() {

    }

    /**
     * Assigns references, so the copy shares the capabilities, discovery info and raw JSON objects
     * with the source, unlike the base fields that get new Room and Provider instances.
     */
    protected EmergentComponent(EmergentComponent other) {
        super(other);

        this.discoveryId = other.discoveryId;
        this.discoveryType = other.discoveryType;
        this.sonosPairType = other.sonosPairType;
        this.capabilities = other.capabilities;
        this.discoveryInfo = other.discoveryInfo;
        this.capabilitiesJSON = other.capabilitiesJSON;
        this.discoveryJSON = other.discoveryJSON;
    }

    @Override
    public EDMComponent copy() {
        return new EmergentComponent(this);
    }

    @Override
    public String getDiscoveryId() {
        // A missing discoveryId parses as "", so this then falls back to the base id.
        return !TextUtils.isEmpty(discoveryId) ? discoveryId : super.getDiscoveryId();
    }

    @Override
    public boolean isOnboardable() {
        // For emergent components, discoveryId is also required.
        return super.isOnboardable() && !TextUtils.isEmpty(discoveryId);
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();

        map.put("discoveryId", discoveryId);
        map.put("discoveryType", discoveryType);
        // Writes the raw JSON, not the parsed capabilities or discoveryInfo objects, so changes
        // made to those parsed objects do not appear here.
        map.put("capabilities", JSONUtils.jsonToMap(capabilitiesJSON));
        map.put("discoveryInfo", JSONUtils.jsonToMap(discoveryJSON));

        return map;
    }

    /**
     * Equality uses discoveryId and discoveryType and ignores id, so two components with different
     * ids but the same discovery pair are equal. A plain EDMComponent argument always gives false.
     */
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof EmergentComponent) {
            EmergentComponent other = (EmergentComponent) obj;
            return new EqualsBuilder()
                    .append(discoveryId, other.discoveryId)
                    .append(discoveryType, other.discoveryType)
                    .isEquals();
        } else {
            return false;
        }
    }

    @JsonCreator
    public static EmergentComponent parseComponent(JSONObject json) {
        if (json == null) return null;

        EmergentComponent component = new EmergentComponent();
        EDMComponent.fillComponent(component, json);

        component.discoveryId = json.optString("discoveryId");
        component.discoveryType = json.optString("discoveryType");
        component.capabilities = EmergentCapabilities.parseEmergentCapabilities(json.optJSONObject("capabilities"));
        component.discoveryInfo = EmergentDiscoveryInfo.parseDiscoveryInfo(json.optJSONObject("discoveryInfo"));
        component.capabilitiesJSON = json.optJSONObject("capabilities");
        component.discoveryJSON = json.optJSONObject("discoveryInfo");

        if (component.capabilitiesJSON == null) component.capabilitiesJSON = new JSONObject();
        if (component.discoveryJSON == null) component.discoveryJSON = new JSONObject();

        return component;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields come first; these appended values must be read back in the same order in
        // the Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeString(this.discoveryId);
        dest.writeString(this.discoveryType);
        dest.writeString(this.sonosPairType);
        // A null object is written as "{}", so the reader always gets JSON text it can parse.
        dest.writeString(this.capabilitiesJSON != null ? this.capabilitiesJSON.toString() : "{}");
        dest.writeString(this.discoveryJSON != null ? this.discoveryJSON.toString() : "{}");
    }

    protected EmergentComponent(Parcel in) {
        super(in);

        this.discoveryId = in.readString();
        this.discoveryType = in.readString();
        this.sonosPairType = in.readString();
        // Text that does not parse becomes an empty object rather than an error.
        try {
            this.capabilitiesJSON = new JSONObject(in.readString());
        } catch (JSONException e) {
            this.capabilitiesJSON = new JSONObject();
        }
        try {
            this.discoveryJSON = new JSONObject(in.readString());
        } catch (JSONException e) {
            this.discoveryJSON = new JSONObject();
        }
        // Rebuilt from the JSON just read, so the receiver never shares parsed objects with the
        // sender.
        this.capabilities = EmergentCapabilities.parseEmergentCapabilities(this.capabilitiesJSON);
        this.discoveryInfo = EmergentDiscoveryInfo.parseDiscoveryInfo(this.discoveryJSON);
    }

    /**
     * Example: a Sonos device with controllerId "c1" and no connections gives false even when
     * configured is true; after one connection is added it returns configured. connections must be
     * non-null here.
     */
    @Override
    public boolean isConfigured() {
        // A Sonos device that has a controller id but no connections yet is
        // reported as not configured.
        return !(ComponentFactory.isSonosDevice(this)
                && !TextUtils.isEmpty(controllerId)
                && connections.isEmpty())
                && configured;
    }

    public static final Creator<EmergentComponent> CREATOR = new Creator<EmergentComponent>() {
        @Override
        public EmergentComponent createFromParcel(Parcel source) {
            return new EmergentComponent(source);
        }

        @Override
        public EmergentComponent[] newArray(int size) {
            return new EmergentComponent[size];
        }
    };
}
