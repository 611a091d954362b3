/*
 * Holds one notification trigger: which delivery channels are on, which rooms, zones, aliases and
 * components it covers, its trigger values, an enabled flag, a type and subtype, and a
 * SchedulingSettings for when it applies. A trigger is built with defaults, parsed from a JSON
 * object, or rebuilt from an Android Parcel. toMap turns it back into nested maps with the keys
 * the JSON constructor reads, and Jackson uses that map through @JsonValue. clone copies every
 * collection and the schedule, so a copy can be edited without touching the original.
 */
package com.selrono.control.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.selrono.control.utility.JSONLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavantTrigger implements Cloneable,Parcelable {
    public String id;
    /**
     * Keyed by channel name; the default and JSON constructors only ever put "push", "email" and
     * "sms", but the parcel constructor accepts whatever keys were written.
     */
    public Map<String, Boolean> delivery;
    public Set<String> rooms;
    public Set<String> zones;
    public Set<String> aliases;
    public Map<String, String> components;
    /**
     * Kept as a List rather than a Set, so order and duplicates from the JSON survive, unlike
     * rooms, zones and aliases.
     */
    public List<String> triggerValues;
    public boolean enabled;
    public SchedulingSettings schedule;
    public String type;
    public String subType;

    /**
     * Builds a new, enabled trigger that delivers by push only and has empty target collections.
     */
    public SavantTrigger() {
        delivery = new HashMap<>();
        rooms = new HashSet<>();
        zones = new HashSet<>();
        aliases = new HashSet<>();
        components = new HashMap<>();
        triggerValues = new ArrayList<>();
        enabled = true;

        delivery.put("push", true);
        delivery.put("email", false);
        delivery.put("sms", false);

        schedule = new SchedulingSettings();

        // Replaces the seven false days that the SchedulingSettings default constructor sets, so a
        // new trigger is scheduled on every day of the week.
        schedule.scheduledDays = new ArrayList<Boolean>(Arrays.asList(true, true, true, true, true, true, true));
    }

    @JsonCreator
    public SavantTrigger(JSONObject json) {
        if (json != null) {
            id = json.optString("id", null);
            // optBoolean yields false when the key is missing, unlike the default constructor,
            // which starts enabled.
            enabled = json.optBoolean("enabled");

            delivery = new HashMap<>();
            JSONObject obj = json.optJSONObject("delivery");
            // A missing "delivery" object leaves the map empty; a present one always gets all
            // three channels, with any missing channel read as false.
            if (obj != null) {
                delivery.put("push", obj.optBoolean("push"));
                delivery.put("email", obj.optBoolean("email"));
                delivery.put("sms", obj.optBoolean("sms"));
            }

            obj = json.optJSONObject("rule");
            // Everything below is nested under "rule"; without it, rooms, zones, aliases,
            // components, triggerValues, schedule, type and subType all stay null, and toMap then
            // leaves them out.
            if (obj != null) {
                rooms = new HashSet<>();
                JSONArray array = obj.optJSONArray("rooms");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // With a null fallback, any entry for which optString returns null is
                        // skipped rather than stored.
                        String str = array.optString(i, null);
                        if (str != null) {
                            rooms.add(str);
                        }
                    }
                }

                aliases = new HashSet<>();
                array = obj.optJSONArray("aliases");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String str = array.optString(i, null);
                        if (str != null) {
                            aliases.add(str);
                        }
                    }
                }

                zones = new HashSet<>();
                array = obj.optJSONArray("zones");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String str = array.optString(i, null);
                        if (str != null) {
                            zones.add(str);
                        }
                    }
                }

                components = new HashMap<>();
                JSONObject comps = obj.optJSONObject("components");
                if (comps != null) {
                    for (Iterator<String> it = comps.keys(); it.hasNext();) {
                        String key = it.next();
                        try {
                            Object val = comps.get(key);
                            // Only string values are kept; for {"a":"x","b":5} the map ends up
                            // holding just "a" -> "x".
                            if (val instanceof String) {
                                components.put(key, (String)val);
                            }
                        } catch (JSONException e) {
                            // no op
                        }
                    }
                }

                triggerValues = new ArrayList<>();
                array = obj.optJSONArray("trigger_values");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String str = array.optString(i, null);
                        if (str != null) {
                            triggerValues.add(str);
                        }
                    }
                }
                // The schedule is set only when the rule carries one; otherwise it stays null here
                // rather than taking the default schedule.
                JSONObject sched = obj.optJSONObject("schedule");
                if(sched!=null) {
                    Map<Object, Object> settings = JSONLoader.JSONObjecToMap(sched);

                    if (sched != null) {
                        schedule = new SchedulingSettings(settings);
                    }
                }
                type = obj.optString("type", null);
                subType = obj.optString("subType", null);
            }
        }
    }

    @JsonValue
    public Map<String, Object> toMap() {
        Map<String, Object> trigger = new HashMap<>();
        if (id != null) {
            trigger.put("id", id);
        }
        if (delivery != null) {
            trigger.put("delivery", delivery);
        }
        trigger.put("enabled", enabled);

        Map<String, Object> rule = new HashMap<>();
        if (rooms != null) {
            rule.put("rooms", rooms);
        }
        if (zones != null) {
            rule.put("zones", zones);
        }
        if (aliases != null) {
            rule.put("aliases", aliases);
        }
        if (components != null) {
            rule.put("components", components);
        }
        if (triggerValues != null) {
            rule.put("trigger_values", triggerValues);
        }
        if (schedule != null) {
            rule.put("schedule", schedule.toMap());
        }
        if (type != null) {
            rule.put("type", type);
        }
        if (subType != null) {
            rule.put("subType", subType);
        }

        trigger.put("rule", rule);
        return trigger;
    }

    @Override
    public SavantTrigger clone() throws CloneNotSupportedException {
        SavantTrigger copy = (SavantTrigger) super.clone();
        copy.id = id;
        copy.delivery = new HashMap<>(delivery);
        copy.enabled = enabled;

        copy.rooms = new HashSet<>(rooms);
        copy.zones = new HashSet<>(zones);
        copy.aliases = new HashSet<>(aliases);
        copy.components = new HashMap<>(components);
        copy.triggerValues = new ArrayList<>(triggerValues);
        if (schedule != null) {
            copy.schedule = schedule.clone();
        }
        copy.type = type;
        copy.subType = subType;
        return copy;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    protected SavantTrigger(Parcel in) {
        id = in.readString();
        delivery = new HashMap<>();
        // Maps arrive as a count followed by that many key/value pairs, booleans as a byte where
        // nonzero means true.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            delivery.put(in.readString(), in.readByte() != 0);
        }
        components = new HashMap<>();
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            components.put(in.readString(), in.readString());
        }

        enabled = in.readByte() != 0;
        // Sets travel as lists and are rebuilt into HashSets here, so their iteration order may
        // differ after the round trip.
        rooms = new HashSet<>(in.createStringArrayList());
        zones = new HashSet<>(in.createStringArrayList());
        aliases = new HashSet<>(in.createStringArrayList());
        triggerValues = in.createStringArrayList();
        // readParcelable returns null when null was written, so a trigger without a schedule keeps
        // a null schedule.
        schedule = in.readParcelable(SchedulingSettings.class.getClassLoader());
        type = in.readString();
        subType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(delivery.size());
        for (Map.Entry<String, Boolean> entry : delivery.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeByte((byte) (entry.getValue() ? 1 : 0));
        }
        dest.writeInt(components.size());
        for (Map.Entry<String, String> entry : components.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeStringList(new ArrayList<>(rooms));
        dest.writeStringList(new ArrayList<>(zones));
        dest.writeStringList(new ArrayList<>(aliases));
        dest.writeStringList(triggerValues);
        dest.writeParcelable(schedule, 0);
        dest.writeString(type);
        dest.writeString(subType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android requires this static field to create SavantTrigger instances and arrays from a
     * Parcel.
     */
    public static final Creator<SavantTrigger> CREATOR = new Creator<SavantTrigger>() {
        @Override
        public SavantTrigger createFromParcel(Parcel in) {
            return new SavantTrigger(in);
        }

        @Override
        public SavantTrigger[] newArray(int size) {
            return new SavantTrigger[size];
        }
    };
}
