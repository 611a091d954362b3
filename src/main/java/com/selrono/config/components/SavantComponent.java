/*
 * Models a component with a uid, a controller id and a list of controlled component ids on top of
 * EDMComponent. It converts that component to and from JSON, Android parcels, a plain map and
 * copies. The parcel constructor must read fields in the same order writeToParcel writes them,
 * after the parent's own fields. The uid decides discovery identity, onboarding eligibility and
 * equality.
 */
package com.selrono.config.components;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.json.JSONObject;

public class SavantComponent extends EDMComponent {

    public String uid;
    public String controllerId;

    public List<String> controlledComponents = new ArrayList<>();

    public SavantComponent() {
    }

    /**
     * Copies the list contents into this instance's own list, so later additions to either list
     * don't affect the other; the strings themselves are shared.
     */
    protected SavantComponent(SavantComponent source) {
        super(source);
        uid = source.uid;
        controllerId = source.controllerId;
        controlledComponents.addAll(source.controlledComponents);
    }

    @Override
    public SavantComponent copy() {
        return new SavantComponent(this);
    }

    //region Parcelable
    protected SavantComponent(Parcel in) {
        super(in);
        uid = in.readString();
        controllerId = in.readString();
        // Replaces the initialised list with the one read back, so a list written as null comes
        // back as null here.
        controlledComponents = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uid);
        dest.writeString(controllerId);
        dest.writeStringList(controlledComponents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SavantComponent> CREATOR = new Parcelable.Creator<SavantComponent>() {
        @Override
        public SavantComponent createFromParcel(Parcel in) {
            return new SavantComponent(in);
        }

        @Override
        public SavantComponent[] newArray(int size) {
            return new SavantComponent[size];
        }
    };
    //endregion

    @Override
    public String getDiscoveryId() {
        // Uses the uid when it is neither null nor empty, otherwise falls back to the parent's id.
        // parseComponent stores an empty string for a missing uid, which lands in this fallback.
        return !TextUtils.isEmpty(uid) ? uid : super.getDiscoveryId();
    }

    @Override
    public boolean isOnboardable() {
        // Onboarding also needs a non-empty uid, so a parsed component without one is not
        // onboardable.
        return super.isOnboardable() && !TextUtils.isEmpty(uid);
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof SavantComponent)) {
            return false;
        }

        SavantComponent component = (SavantComponent)obj;
        // Equality looks only at id and uid, so two components that differ only in controller or
        // controlled list compare equal.
        return new EqualsBuilder()
                .append(id, component.id)
                .append(uid, component.uid)
                .isEquals();
    }

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("uid", uid);
        map.put("controllerId", controllerId);
        map.put("controlledComponents", controlledComponents);
        return map;
    }

    @JsonCreator
    public static SavantComponent parseComponent(JSONObject json) {
        if (json == null) return null;

        SavantComponent component = new SavantComponent();
        fillComponent(component, json);
        component.uid = json.optString("uid");
        component.controllerId = json.optString("controllerId");
        parseStringList(component.controlledComponents, json.optJSONArray("controlledComponents"));
        return component;
    }
}
