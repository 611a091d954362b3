/*
 * Extends EDMComponent with a codeset id, a device class, a keys string and two key maps, and
 * converts it to and from JSON, Android parcels, a plain map and copies. parseComponent fills the
 * maps through parseControlTestKeys and parseControlKeys. toMap writes controlKeys back in the
 * same nested shape those helpers read. The parcel constructor reads the maps in the exact order
 * and layout writeToParcel emits them. Onboarding depends only on the inherited configured flag.
 */
package com.selrono.config.components;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UEIComponent extends EDMComponent implements Parcelable {

    public String codesetId;
    public String ueiDeviceClass;
    public String ueiKeys;

    /**
     * Maps a key name to a list of integer codes; it is filled from a JSON object whose values are
     * arrays.
     */
    public Map<String, List<Integer>> controlTestKeys = new HashMap<>();
    /**
     * Maps a key name to the single integer selected for it, read from each entry's selectedKey
     * field.
     */
    public Map<String, Integer> controlKeys = new HashMap<>();

    public UEIComponent() {
    }

    protected UEIComponent(UEIComponent source) {
        super(source);
        codesetId = source.codesetId;
        ueiDeviceClass = source.ueiDeviceClass;
        ueiKeys = source.ueiKeys;

        // putAll copies the entries but not the lists, so a copy and its source share the same
        // List instances inside controlTestKeys.
        if (source.controlTestKeys != null) controlTestKeys.putAll(source.controlTestKeys);
        if (source.controlKeys != null) controlKeys.putAll(source.controlKeys);
    }

    @Override
    public UEIComponent copy() {
        return new UEIComponent(this);
    }

    //region Parcelable
    protected UEIComponent(Parcel in) {
        super(in);
        codesetId = in.readString();
        ueiDeviceClass = in.readString();
        ueiKeys = in.readString();
        // Each map arrives as a count followed by its entries. For controlTestKeys each entry is a
        // key, a list length and that many ints; for example count 1, "a", 2, 7, 9 gives {a=[7,
        // 9]}.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            List<Integer> testKeys = new ArrayList<>();
            int listSize = in.readInt();
            for (int j = 0; j < listSize; j++) {
                testKeys.add(in.readInt());
            }
            controlTestKeys.put(key, testKeys);
        }
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            Integer value = in.readInt();
            controlKeys.put(key, value);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(codesetId);
        dest.writeString(ueiDeviceClass);
        dest.writeString(ueiKeys);
        // The layout written here must stay in step with the parcel constructor, and any change to
        // one needs the same change in the other.
        dest.writeInt(controlTestKeys.size());
        for (Map.Entry<String, List<Integer>> entry : controlTestKeys.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue().size());
            for (Integer i : entry.getValue()) {
                dest.writeInt(i);
            }
        }
        dest.writeInt(controlKeys.size());
        for (Map.Entry<String, Integer> entry : controlKeys.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UEIComponent> CREATOR = new Creator<UEIComponent>() {
        @Override
        public UEIComponent createFromParcel(Parcel in) {
            return new UEIComponent(in);
        }

        @Override
        public UEIComponent[] newArray(int size) {
            return new UEIComponent[size];
        }
    };
    //endregion

    @Override
    public Map<String, Object> toMap() {
        Map<String, Object> map = super.toMap();
        map.put("codesetId", codesetId);
        map.put("ueiDeviceClass", ueiDeviceClass);
        map.put("ueiKeys", ueiKeys);
        map.put("controlTestKeys", controlTestKeys);

        // Wraps each selected value in its own map, so {power=5} becomes {power={selectedKey=5}},
        // the same shape parseControlKeys expects.
        Map<String, Object> controlKeysMap = new HashMap<>();
        for (Map.Entry<String, Integer> entry : controlKeys.entrySet()) {
            Map<String, Object> selectedKeyMap = new HashMap<>();
            selectedKeyMap.put("selectedKey", entry.getValue());
            controlKeysMap.put(entry.getKey(), selectedKeyMap);
        }
        map.put("controlKeys", controlKeysMap);
        return map;
    }

    @Override
    public boolean isOnboardable() {
        // Returns the inherited configured flag and does not consult the parent's isOnboardable.
        return configured;
    }

    @JsonCreator
    public static UEIComponent parseComponent(JSONObject json) {
        if (json == null) return null;

        UEIComponent component = new UEIComponent();
        fillComponent(component, json);
        // optString yields an empty string rather than null for a missing key.
        component.codesetId = json.optString("codesetId");
        component.ueiDeviceClass = json.optString("ueiDeviceClass");
        component.ueiKeys = json.optString("ueiKeys");

        JSONObject controlTestKeysObject = json.optJSONObject("controlTestKeys");
        parseControlTestKeys(component.controlTestKeys, controlTestKeysObject);

        JSONObject controlKeysObject = json.optJSONObject("controlKeys");
        parseControlKeys(component.controlKeys, controlKeysObject);
        return component;
    }

    private static void parseControlTestKeys(Map<String, List<Integer>> testKeys, JSONObject object) {
        if(object == null) return;

        // Each key is handled on its own. A value that isn't an array logs a stack trace and is
        // skipped, and the remaining keys still load.
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                JSONArray array = object.getJSONArray(key);
                List<Integer> keys = parseIntList(array);
                testKeys.put(key, keys);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void parseControlKeys(Map<String, Integer> controlKeys, JSONObject object) {
        if(object == null) return;

        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                // A value must be an object with an integer selectedKey; otherwise that key is
                // left out of the map and parsing continues.
                JSONObject keyObject = object.getJSONObject(key);
                controlKeys.put(key, keyObject.getInt("selectedKey"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
