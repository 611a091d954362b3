/*
 * Turns notification trigger records, parsed from a JSON array, into localized display text: short
 * "if" labels, category names, locations, delivery methods and full description sentences. Each
 * text method switches on the trigger's type string, picks string resources, and for on/off style
 * triggers reads the first trigger value, where "1" selects on, open or unlocked. Entry-station
 * wording is shared: a private helper maps event keys to phrases, joins them with a localized "or"
 * and adds an "a" or "an" article. The class keeps no state, and every method reads only the
 * trigger and Resources passed to it.
 */
package com.selrono.controlapp.utilities;

import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;

import com.selrono.control.messaging.SavantTrigger;
import com.selrono.controlapp.R;
import com.selrono.elements.utillities.ClimateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TriggerUtils {
    private TriggerUtils() {}

    /**
     * Walks the array in order and builds one SavantTrigger per object element. Elements that are
     * not JSON objects make optJSONObject return null and are skipped. An empty array gives an
     * empty list, and a null array fails on length().
     */
    public static ArrayList<SavantTrigger> parseTriggers(JSONArray array) {
        ArrayList<SavantTrigger> triggers = new ArrayList<>();
        JSONObject obj;
        for (int i = 0; i < array.length(); i++) {
            obj = array.optJSONObject(i);
            if (obj != null) {
                SavantTrigger trigger = new SavantTrigger(obj);
                // Only triggers whose id is still null after construction are dropped, so a
                // trigger with an empty-string id is kept and later counts as new in isNewTrigger.
                if (trigger.id != null) {
                    triggers.add(trigger);
                }
            }
        }
        return triggers;
    }

    /**
     * Returns a short condition phrase, or null for a null trigger, null resources, an unknown
     * type, or a climate trigger without exactly two values. The return type is CharSequence
     * because the climate branch returns styled text from Html.fromHtml, while other branches
     * return plain strings.
     */
    public static CharSequence getTriggerIfLabel(SavantTrigger trigger, Resources resources) {
        // Energy triggers are exempt from the empty-values check because their wording comes from
        // the subtype. The type is read here before resources is checked, so type must be non-null
        // whenever triggerValues is empty.
        if (trigger == null || (trigger.triggerValues.isEmpty() && !trigger.type.equals("energy")) || resources == null) {
            return null;
        }

        String label = null;

        String item;
        switch (trigger.type) {
            case "doorLock":
                // Only the exact value "1" selects the unlocked wording; "0" or any other value
                // falls to locked. The same rule holds for the garage, lighting and entertainment
                // cases below.
                item = resources.getString(trigger.triggerValues.get(0).equals("1") ? R.string.notifications_door_lock_rule_unlocked : R.string.notifications_door_lock_rule_locked);
                label = item;
                break;

            case "garage":
                item = resources.getString(trigger.triggerValues.get(0).equals("1") ? R.string.notifications_garage_door_rule_open : R.string.notifications_garage_door_rule_closed);
                label = item;
                break;

            case "lighting":
                item = resources.getString(trigger.triggerValues.get(0).equals("1") ? R.string.notifications_lighting_rule_on : R.string.notifications_lighting_rule_off);
                label = item;
                break;

            case "entertainment":
                item = resources.getString(trigger.triggerValues.get(0).equals("1") ? R.string.notifications_entertainment_rule_on : R.string.notifications_entertainment_rule_off);
                label = item;
                break;

            case "temperature":
            case "humidity":
                // Climate triggers carry a minimum and a maximum. For example, a temperature
                // trigger with ["50","80"] produces "50" and "80", each with the degree symbol
                // appended, inserted into the temperature range format. Any other count breaks out
                // and returns null.
                if (trigger.triggerValues.size() == 2) {
                    String distanceUnits = resources.getString("humidity".equals(trigger.type) ? R.string.percent_symbol : R.string.degree_symbol);
                    String minMeasurement = trigger.triggerValues.get(0) + distanceUnits;
                    String maxMeasurement = trigger.triggerValues.get(1) + distanceUnits;
                    // Returns straight away rather than through label, because the formatted range
                    // is parsed as HTML into styled text.
                    return Html.fromHtml(String.format(resources.getString("humidity".equals(trigger.type) ? R.string.notification_humidity_range_description : R.string.notification_temperature_range_description), minMeasurement, maxMeasurement));
                }
                break;

            case "energy":
                String subtype = trigger.subType;
                if (subtype != null) {
                    switch (subtype) {
                        case "GeneratorOn":
                            item = resources.getString(R.string.notification_energy_generator_on_description);
                            label = item;
                            break;

                        case "GeneratorOff":
                            item = resources.getString(R.string.notification_energy_generator_off_description);
                            label = item;
                            break;

                        case "GridUp":
                            item = resources.getString(R.string.notification_energy_grid_reconnected_description);
                            label = item;
                            break;

                        case "GridDown":
                            item = resources.getString(R.string.notification_energy_grid_disconnected_description);
                            label = item;
                            break;

                        case "BatteryCritical":
                            item = resources.getString(R.string.notification_energy_battery_below_threshold_20_description);
                            label = item;
                            break;

                        case "CLPMode":
                            item = resources.getString(R.string.notification_energy_system_entering_critical_load_mode_description);
                            label = item;
                            break;

                        // An unrecognized subtype yields an empty string rather than null, so
                        // callers get a blank label instead of the null returned for unknown
                        // types.
                        default:
                            label = "";
                            break;
                    }
                } else {
                    // Energy triggers without a subtype get the garage door wording
                    item = resources.getString(!trigger.triggerValues.isEmpty() && trigger.triggerValues.get(0).equals("1") ? R.string.notifications_garage_door_rule_open : R.string.notifications_garage_door_rule_closed);
                    label = item;
                }
                break;

            case "doorEntry":
                // The entry phrase, such as an article plus a joined list of events, is inserted
                // as the format argument of the entry rule string.
                item = resources.getString(R.string.notifications_entry_rule, getEntryItemList(trigger, resources));
                label = item;
                break;

            case "securityCamera":
                item = resources.getString(R.string.notifications_camera_rule);
                label = item;
                break;
        }
        return label;
    }

    /**
     * Chooses which name set describes where the trigger applies: rooms by default, zones for
     * climate triggers, and aliases for entry and camera triggers. The chosen set must be
     * non-null. No names gives the "anywhere" text, one name is returned as is, and more gives the
     * count plus "stations" for entry triggers or "rooms" otherwise. For example, three aliases on
     * a camera trigger give "3 " followed by the rooms string.
     */
    public static String getTriggerLocation(SavantTrigger trigger, Resources resources) {
        Set<String> locations = trigger.rooms;
        switch (trigger.type) {
            // The default label comes first, but Java still tries the named cases before falling
            // back to it.
            default:
                break;

            case "temperature":
            case "humidity":
                locations = trigger.zones;
                break;

            case "doorEntry":
            case "securityCamera":
                locations = trigger.aliases;
                break;
        }

        String location;
        if (locations.isEmpty()) {
            location = resources.getString(R.string.anywhere);
        } else if (locations.size() == 1) {
            // With exactly one element, the set's iteration order does not matter.
            location = locations.iterator().next();
        } else {
            int stringResId = "doorEntry".equals(trigger.type) ? R.string.stations : R.string.rooms;
            location = locations.size() + " " + resources.getString(stringResId);
        }
        return location;
    }

    /**
     * Builds the delivery text from the push and email flags, giving the push text, the email
     * text, both joined by " + ", or an empty string when neither is set. Both keys must be
     * present, because a missing key returns null and unboxing it in the if throws
     * NullPointerException.
     */
    public static String getTriggerDelivery(SavantTrigger trigger, Resources resources) {
        Map<String, Boolean> delivery = trigger.delivery;
        String method = "";
        if (delivery.get("push")) {
            method = resources.getString(R.string.notification);
        }
        if (delivery.get("email")) {
            // The separator is added only when push text is already present, so an email-only
            // trigger shows just the email text.
            if (!TextUtils.isEmpty(method)) {
                method += " + ";
            }
            method += resources.getString(R.string.notification_email);
        }
        return method;
    }

    /**
     * Maps the trigger type to its category name. Temperature and humidity share the climate name,
     * and unknown types or null arguments give null.
     */
    public static String getTriggerType(SavantTrigger trigger, Resources resources) {
        if (trigger == null || resources == null) {
            return null;
        }

        String label = null;

        String item;
        switch (trigger.type) {
            case "garage":
                item = resources.getString(R.string.garage);
                label = item;
                break;

            case "doorLock":
                item = resources.getString(R.string.door_lock);
                label = item;
                break;

            case "lighting":
                item = resources.getString(R.string.lighting);
                label = item;
                break;

            case "entertainment":
                item = resources.getString(R.string.entertainment);
                label = item;
                break;

            case "temperature":
            case "humidity":
                item = resources.getString(R.string.climate);
                label = item;
                break;

            case "energy":
                item = resources.getString(R.string.energy);
                label = item;
                break;

            case "doorEntry":
                item = resources.getString(R.string.entry);
                label = item;
                break;

            case "securityCamera":
                item = resources.getString(R.string.cameras);
                label = item;
                break;
        }
        return label;
    }

    /**
     * Builds the full sentence shown for a trigger. Neither the trigger nor resources is
     * null-checked, so both must be non-null. The state words default to off, closed and locked,
     * and switch to their active forms when the first value is "1". For most types, the plain
     * format is used when the schedule text is null or equals the "anytime" string; otherwise the
     * schedule variant puts the schedule between the state and the location. An unknown type
     * leaves the empty string.
     */
    public static String getTriggerDescription(SavantTrigger trigger, Resources resources) {
        String description = "";
        List<String> values = trigger.triggerValues;
        String home = resources.getString(R.string.home).toLowerCase();
        String powerState = resources.getString(R.string.off).toLowerCase();
        String doorState = resources.getString(R.string.closed).toLowerCase();
        String lockState = resources.getString(R.string.locked).toLowerCase();
        // The location defaults to the rooms joined with ", ". With no rooms, the lowercased
        // "home" text is used instead.
        String inputString = trigger.rooms != null && !trigger.rooms.isEmpty() ? StringUtils.join(trigger.rooms, ", ") : home;
        String triggerValue = !values.isEmpty() ? values.get(0) : null;
        // A missing first value counts the same as any value other than "1", so the inactive
        // wording is kept.
        boolean isFlagActive = triggerValue != null && triggerValue.equals("1");

        if (isFlagActive) {
            powerState = resources.getString(R.string.on).toLowerCase();
            doorState = resources.getString(R.string.open).toLowerCase();
            lockState = resources.getString(R.string.unlocked).toLowerCase();
        }
        String schedule = ScheduleUtils.scheduleToString(resources, trigger.schedule, false, true);

        switch (trigger.type) {
            case "garage":
                // For example, a garage trigger with ["1"], rooms {Garage} and an "anytime"
                // schedule produces the plain garage format with "open" and "Garage".
                if (schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))) {
                    description = resources.getString(R.string.notification_description_garage_door, doorState, inputString);
                } else {
                    description = resources.getString(R.string.notification_description_garage_door_schedule, doorState, schedule, inputString);
                }
                break;

            case "doorLock":
                if (schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))) {
                    description = resources.getString(R.string.notification_description_door_lock, lockState, inputString);
                } else {
                    description = resources.getString(R.string.notification_description_door_lock_schedule, lockState, schedule, inputString);
                }
                break;

            case "lighting":
                if (schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))) {
                    description = resources.getString(R.string.notification_description_lights, powerState, inputString);
                } else {
                    description = resources.getString(R.string.notification_description_lights_schedule, powerState, schedule, inputString);
                }
                break;

            case "entertainment":
                if (schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))) {
                    description = resources.getString(R.string.notification_description_entertainment, powerState, inputString);
                } else {
                    description = resources.getString(R.string.notification_description_entertainment_schedule, powerState, schedule, inputString);
                }
                break;

            case "temperature":
            case "humidity":
                // Climate descriptions need exactly two values, otherwise the result stays empty.
                // The location switches to zones, falling back to "home". Both values go through
                // Float.valueOf, so a non-numeric value throws NumberFormatException before
                // ClimateUtils formats them.
                if (values.size() == 2) {
                    inputString = resources.getString(R.string.home).toLowerCase();
                    if (trigger.zones != null && !trigger.zones.isEmpty()) {
                        inputString = StringUtils.join(trigger.zones, ", ");
                    }
                    description = resources.getString("humidity".equals(trigger.type) ? R.string.notification_description_humidity : R.string.notification_description_temp,
                            ClimateUtils.getFormattedValueString(Float.valueOf(values.get(0)).floatValue()),
                            ClimateUtils.getFormattedValueString(Float.valueOf(values.get(1)).floatValue()),
                            inputString);
                }
                break;

            case "energy":
                String subtype = trigger.subType;
                if (subtype != null) {
                    // Removes trailing commas from the schedule text before it is used in energy
                    // sentences. stripEnd drops every trailing comma, not just one. The isEmpty
                    // check keeps substring from being called with a negative index on an empty
                    // string.
                    if (schedule != null && !schedule.isEmpty() && schedule.substring(schedule.length() - 1).equals(",")) {
                        schedule = StringUtils.stripEnd(schedule, ",");
                    }
                    // A null subtype or one not listed here leaves the description empty.
                    switch (subtype) {
                        case "GeneratorOn":
                            String item = schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))
                                            ? resources.getString(R.string.notification_description_energy_generator_on)
                                            : resources.getString(R.string.notification_description_energy_generator_on_schedule, schedule);
                            description = item;
                            break;

                        case "GeneratorOff":
                            item = schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))
                                    ? resources.getString(R.string.notification_description_energy_generator_off)
                                    : resources.getString(R.string.notification_description_energy_generator_off_schedule, schedule);
                            description = item;
                            break;

                        case "GridUp":
                            item = schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))
                                    ? resources.getString(R.string.notification_description_energy_grid_reconnected)
                                    : resources.getString(R.string.notification_description_energy_grid_reconnected_schedule, schedule);
                            description = item;
                            break;

                        case "GridDown":
                            item = schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))
                                    ? resources.getString(R.string.notification_description_energy_grid_disconnected)
                                    : resources.getString(R.string.notification_description_energy_grid_disconnected_schedule, schedule);
                            description = item;
                            break;

                        case "BatteryCritical":
                            item = schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))
                                    ? resources.getString(R.string.notification_description_energy_battery_below_threshold_20)
                                    : resources.getString(R.string.notification_description_energy_battery_below_threshold_20_schedule, schedule);
                            description = item;
                            break;

                        case "CLPMode":
                            item = schedule == null || schedule.equals(resources.getString(R.string.notification_schedule_anytime))
                                    ? resources.getString(R.string.notification_description_energy_system_entering_critical_load_mode)
                                    : resources.getString(R.string.notification_description_energy_system_entering_critical_load_mode_schedule, schedule);
                            description = item;
                            break;
                    }
                }
                break;

            case "doorEntry":
                // Collects the lowercased component values and skips null ones; the map keys are
                // not used. They are joined with the localized "or", and an empty list falls back
                // to the lowercased "home" text.
                ArrayList<String> locationList = new ArrayList<>();
                if (trigger.components != null && !trigger.components.isEmpty()) {
                    for (Map.Entry<String, String> entry : trigger.components.entrySet()) {
                        String location = entry.getValue();
                        if (location != null) {
                            locationList.add(location.toLowerCase());
                        }
                    }
                }
                String locationString = getStructuredCommaSeparatedString(locationList, resources.getString(R.string.or), resources.getString(R.string.home).toLowerCase());
                String stationString = getEntryItemList(trigger, resources);
                // The test is written the other way round from the other cases but picks the same
                // branch: the schedule variant is used only for a non-null schedule other than
                // "anytime".
                if (schedule != null && !schedule.equals(resources.getString(R.string.notification_schedule_anytime))) {
                    description = resources.getString(R.string.notification_description_entry_schedule, stationString, schedule, locationString);
                } else {
                    description = resources.getString(R.string.notification_description_entry, stationString, locationString);
                }
                break;

            case "securityCamera":
                description = resources.getString(R.string.notification_camera_motion_detected);
                break;
        }
        return description;
    }

    /**
     * Null-safe, and true only for the two types that carry a min/max pair and use zones.
     */
    public static boolean isClimateLikeTrigger(SavantTrigger trigger) {
        return trigger != null
                && ("temperature".equals(trigger.type) || "humidity".equals(trigger.type));
    }


    /**
     * Builds three fixed sample triggers with non-null ids: entertainment off, lighting on but
     * disabled, and a temperature range from 50 to 80. Only id, type, triggerValues and, for the
     * second, enabled are set here. Because their ids are non-empty, isNewTrigger is false for all
     * three.
     */
    public static List<SavantTrigger> getDemoTriggers() {
        List<SavantTrigger> triggerList = new ArrayList<>();

        SavantTrigger trigger = new SavantTrigger();
        trigger.id = "Demo Notification 1";
        trigger.type = "entertainment";
        List<String> trig = new ArrayList<>();
        trig.add("0");
        trigger.triggerValues = trig;
        triggerList.add(trigger);

        trigger = new SavantTrigger();
        trigger.id = "Demo Notification 2";
        trigger.type = "lighting";
        trigger.enabled = false;
        trig = new ArrayList<>();
        trig.add("1");
        trigger.triggerValues = trig;
        triggerList.add(trigger);

        trigger = new SavantTrigger();
        trigger.id = "Demo Notification 3";
        trigger.type = "temperature";
        trig = new ArrayList<>();
        trig.add("50");
        trig.add("80");
        trigger.triggerValues = trig;
        triggerList.add(trigger);

        return triggerList;
    }

    /**
     * A trigger counts as new when its id is null or empty, since TextUtils.isEmpty accepts null.
     */
    public static boolean isNewTrigger(SavantTrigger trigger) {
        return trigger != null && TextUtils.isEmpty(trigger.id);
    }

    /**
     * Only entry and camera triggers return true. TextUtils.equals is null-safe, so a null type
     * gives false instead of throwing.
     */
    public static boolean isTriggerTypeEditable(SavantTrigger trigger) {
        return trigger != null && (TextUtils.equals(trigger.type, "doorEntry") || TextUtils.equals(trigger.type, "securityCamera"));
    }

    /**
     * Joins items as a list that reads naturally: ["a","b","c"] with "or" gives "a, b or c",
     * ["a","b"] gives "a or b", and ["a"] gives "a". An empty list returns defaultText. With a
     * null default, an empty list reaches get(0) and throws IndexOutOfBoundsException, so callers
     * must pass a non-null default whenever the list can be empty.
     */
    public static String getStructuredCommaSeparatedString(List<String> stringList, String connector, String defaultText) {
        StringBuilder resultString = new StringBuilder();
        if (stringList.size() == 0 && defaultText != null) {
            resultString.append(defaultText);
        } else {
            resultString.append(stringList.get(0));

            if (stringList.size() > 1) {
                // The loop covers only the middle items, from index 1 to size minus 2. The last
                // item is added after the connector so that it gets no comma.
                for (int i = 1; i < (stringList.size() - 1); i++) {
                    resultString.append(", ");
                    resultString.append(stringList.get(i));
                }
                resultString.append(" ");
                resultString.append(connector);
                resultString.append(" ");
                resultString.append(stringList.get(stringList.size() - 1));
            }
        }
        return resultString.toString();
    }

    /**
     * Chooses the article from the first letter only, with ASCII vowels giving "an" (for example
     * 'e') and every other character giving "a". A vowel letter that starts with a consonant sound
     * still gets "an".
     */
    public static String getArticlePrefix(char start, Resources resources) {
        if ("AEIOUaeiou".indexOf(start) != -1) {
            return resources.getString(R.string.an);
        }
        return resources.getString(R.string.a);
    }

    /**
     * Maps each recognized event key in triggerValues to its phrase, keeping their order and
     * ignoring unknown keys. The phrases are joined with "or", and the generic event text is used
     * when none is recognized. For example, ["KeyPressed","MotionDetected"] gives the key-press
     * phrase, then " or ", then the motion phrase.
     */
    private static String getEntryItemList(SavantTrigger trigger, Resources resources) {
        ArrayList<String> flagList = new ArrayList<>();
        for (String key : trigger.triggerValues) {
            String item;
            switch (key) {
                case "TamperSwitchActivated":
                    item = resources.getString(R.string.notification_description_entry_tampering);
                    flagList.add(item);
                    break;

                case "NoiseDetected":
                    item = resources.getString(R.string.notification_description_entry_noise);
                    flagList.add(item);
                    break;

                case "KeyPressed":
                    item = resources.getString(R.string.notification_description_entry_key_press);
                    flagList.add(item);
                    break;

                case "EntryRingTimeStamp":
                    item = resources.getString(R.string.notification_description_entry_ring);
                    flagList.add(item);
                    break;

                case "MotionDetected":
                    item = resources.getString(R.string.notification_description_entry_motion);
                    flagList.add(item);
                    break;
            }
        }

        String stationString = resources.getString(R.string.notification_description_entry_event);
        stationString = getStructuredCommaSeparatedString(flagList, resources.getString(R.string.or), stationString);
        // The article is chosen from the first character of the joined text, so the joined text
        // must be non-empty or charAt(0) throws.
        return getArticlePrefix(stationString.charAt(0), resources) + " " + stationString;
    }
}
