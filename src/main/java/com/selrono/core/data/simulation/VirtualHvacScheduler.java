/*
 * Keeps an in-memory set of HVAC schedule profiles keyed by profile name and answers DIS requests
 * and state queries about them. initDemoServiceData must run first, since it creates the map that
 * the handlers read. route handles four profile-editing requests; each changes the map and answers
 * with state updates built from the current profiles. routeState answers read-only queries for a
 * room's assigned schedule, the profile names and dates, or the full schedules. The assigned
 * schedule is the active profile whose name sorts first.
 */
package com.selrono.core.data.simulation;

import com.selrono.control.messaging.hvac.HVACBoundsModel;
import com.selrono.control.messaging.hvac.SavantSchedule;
import com.selrono.core.connection.SavantMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class VirtualHvacScheduler {

    /**
     * Profile name to schedule; null until initDemoServiceData runs, and afterwards keyed by the
     * names given at load, add or save time.
     */
    private Map<String, SavantSchedule> mProfileSchedules;

    /**
     * Each call starts a fresh map, discarding earlier profiles, and writes a ProfileZones entry
     * into each given season map before building a schedule from it. The three maps share one zone
     * list, which holds the three floor names only when the summer map is present; otherwise
     * winter and spring get it empty. A later season with the same ProfileName replaces an earlier
     * one.
     */
    public void initDemoServiceData(Map<Object, Object> data) {
        mProfileSchedules = new HashMap<>();
        Map summerProps = (Map)data.get("Summer.ProfileProperties");
        ArrayList<String> zones = new ArrayList<>();
        if (summerProps != null) {
            zones.add("Main Floor");
            zones.add("Second Floor");
            zones.add("Basement");
            summerProps.put("ProfileZones", zones);
            String summer = (String)summerProps.get("ProfileName");
            mProfileSchedules.put(summer, new SavantSchedule(summer, summerProps, new HVACBoundsModel()));
        }
        Map winterProps = (Map)data.get("Winter.ProfileProperties");
        if (winterProps != null) {
            winterProps.put("ProfileZones", zones);
            String winter = (String)winterProps.get("ProfileName");
            mProfileSchedules.put(winter, new SavantSchedule(winter, winterProps, new HVACBoundsModel()));
        }
        Map springProps = (Map)data.get("Spring.ProfileProperties");
        if (springProps != null) {
            springProps.put("ProfileZones", zones);
            String spring = (String)springProps.get("ProfileName");
            mProfileSchedules.put(spring, new SavantSchedule(spring, springProps, new HVACBoundsModel()));
        }
    }

    /**
     * The null check is needed because switching on a null String throws; null and unknown request
     * names both return null.
     */
    public List<SavantMessages.MessageBase> route(SavantMessages.DISRequest message) {
        if (message.request != null) {
            switch (message.request) {
                case "SaveProfileProperties":
                    return saveProfileProperties(message);
                case "ActivateProfile":
                    return activateProfile(message);
                case "AddProfile":
                    return addProfile(message);
                case "DeleteProfile":
                    return deleteProfile(message);
            }
        }
        return null;
    }

    /**
     * state must be non-null. Matching is by suffix only, so any state ending in Schedules gets
     * the full schedules map, and any unmatched suffix returns null.
     */
    public List<SavantMessages.StateUpdate> routeState(String state) {
        List<SavantMessages.StateUpdate> response = null;
        if (state.endsWith("AssignedSchedule")) {
            response = new ArrayList<>();
            SavantMessages.StateUpdate stateUpdate = new SavantMessages.StateUpdate();
            // The room is the third dot-separated part, so the state needs at least three parts.
            // Example: dis.hvacSchedule.Kitchen.AssignedSchedule gives Kitchen, echoed in the
            // reply's state name.
            String room = state.split("\\.")[2];

            stateUpdate.state = "dis.hvacSchedule." + room + ".AssignedSchedule";
            SavantSchedule assigned = getAssignedSchedule();
            // With no active profile the value is left unset, but the update is still sent.
            if (assigned != null) {
                Map props = new HashMap<>();
                props.put("ProfileName", assigned.getScheduleName());
                stateUpdate.value = props;
            }
            response.add(stateUpdate);
        } else if (state.endsWith("ProfileNamesAndDates")) {
            response = fetchProfileNamesAndDates();
        } else if (state.endsWith("Schedules")) {
            response = new ArrayList<>();
            SavantMessages.StateUpdate update = new SavantMessages.StateUpdate();
            update.state = "dis.hvacSchedule.Schedules";
            update.value = fetchSchedulesMap();
            response.add(update);
        }
        return response;
    }

    /**
     * Keys run schedule0, schedule1 and so on in HashMap iteration order, so the key a given
     * profile gets can shift as profiles are added, renamed or removed.
     */
    private Object fetchSchedulesMap() {
        int x = 0;
        HashMap<String, Object> map = new HashMap<>();
        for(String key : mProfileSchedules.keySet()) {
            map.put("schedule" + x, fetchProfileProperties(key));
            x++;
        }
        return map;
    }

    private List<SavantMessages.MessageBase> activateProfile(SavantMessages.DISRequest message) {
        List<SavantMessages.MessageBase> response = new ArrayList<>();
        // An unknown name leaves everything unchanged and returns an empty list instead of a
        // Schedules update.
        String name = (String)message.requestArguments.get("ProfileName");
        SavantSchedule schedule = mProfileSchedules.get(name);
        if (schedule != null) {
            schedule.active = (Boolean)message.requestArguments.get("Active");
            SavantMessages.StateUpdate update = new SavantMessages.StateUpdate();
            update.state = "dis.hvacSchedule.Schedules";
            update.value = fetchSchedulesMap();
            response.add(update);
        }
        return response;
    }

    private List<SavantMessages.MessageBase> addProfile(SavantMessages.DISRequest message) {
        List<SavantMessages.MessageBase> response = new ArrayList<>();
        String name = (String)message.requestArguments.get("ProfileName");
        // Always starts a blank schedule, replacing any existing profile stored under the same
        // name.
        SavantSchedule schedule = new SavantSchedule();
        schedule.setScheduleName(name);
        mProfileSchedules.put(name, schedule);
        SavantMessages.StateUpdate update = new SavantMessages.StateUpdate();
        update.state = "dis.hvacSchedule.Schedules";
        update.value = fetchSchedulesMap();
        response.add(update);
        return response;
    }

    private List<SavantMessages.MessageBase> deleteProfile(SavantMessages.DISRequest message) {
        List<SavantMessages.MessageBase> response = new ArrayList<>();
        String name = (String)message.requestArguments.get("ProfileName");
        mProfileSchedules.remove(name);
        // Deletion answers with ProfileNamesAndDates and Schedules. Removing an unknown
        // name changes nothing.
        response.addAll(fetchProfileNamesAndDates());
        // This state name ends with Schedules, so routeState returns the full schedules update.
        response.addAll(routeState("dis.hvacSchedule.Schedules"));
        return response;
    }

    /**
     * The value has the shape ProfileNamesAndDates mapped to name mapped to Active, DateRange and
     * ProfileDays, one inner entry per profile; days are copied to a list, or sent as null when
     * the schedule has none.
     */
    private List<SavantMessages.StateUpdate> fetchProfileNamesAndDates() {
        List<SavantMessages.StateUpdate> response = new ArrayList<>();
        SavantMessages.StateUpdate update = new SavantMessages.StateUpdate();
        Map map = new HashMap<>();
        Map inner = new HashMap<>();

        for(SavantSchedule profile : mProfileSchedules.values()) {
            Map props = new HashMap<>();
            props.put("Active", profile.active);
            props.put("DateRange", profile.dateRange);
            props.put("ProfileDays", profile.days != null ? new ArrayList<>(profile.days) : null);
            inner.put(profile.getScheduleName(), props);
        }
        map.put("ProfileNamesAndDates", inner);

        update.state = "dis.hvacSchedule.ProfileNamesAndDates";
        update.value = map;
        response.add(update);
        return response;
    }

    /**
     * Serializes one profile for the Schedules map; the name must be a current key, as
     * fetchSchedulesMap guarantees. DateRange is left out for all-year profiles, and a set point
     * list that is null or empty is sent as null, while the ProfileSetPoints map itself is always
     * present.
     */
    @SuppressWarnings("unchecked")
    private HashMap<Object, Object> fetchProfileProperties(String profileName) {
        SavantSchedule profile = mProfileSchedules.get(profileName);
        HashMap<Object, Object> properties = new HashMap<>();
        properties.put("ProfileName", profile.getScheduleName());
        if (!profile.allYear) {
            properties.put("DateRange", profile.dateRange);
        }
        properties.put("Active", profile.active);
        properties.put("ProfileDays", new ArrayList<>(profile.days));
        properties.put("ProfileZones", new ArrayList<>(profile.zones));
        properties.put("Mode", profile.hvacMode);

        Map pts = new HashMap<>();
        ArrayList<Map> humidityPoints = null;
        if (profile.humiditySetPoints != null && !profile.humiditySetPoints.isEmpty()) {
            humidityPoints = new ArrayList<>();
            for (SavantSchedule.SetPoint point : profile.humiditySetPoints) {
                humidityPoints.add(point.toMap());
            }
        }
        pts.put("HumidityPoints", humidityPoints);
        ArrayList<Map> thermPoints = null;
        if (profile.temperatureSetPoints != null && !profile.temperatureSetPoints.isEmpty()) {
            thermPoints = new ArrayList<>();
            for (SavantSchedule.SetPoint point : profile.temperatureSetPoints) {
                thermPoints.add(point.toMap());
            }
        }
        pts.put("TemperaturePoints", thermPoints);
        properties.put("ProfileSetPoints", pts);

        return properties;
    }

    /**
     * ProfileSetPoints, ProfileDays and ProfileZones must be present in the arguments, since each
     * is read without a null check.
     */
    @SuppressWarnings("unchecked")
    private List<SavantMessages.MessageBase> saveProfileProperties(SavantMessages.DISRequest message) {
        List<SavantMessages.MessageBase> response = new ArrayList<>();
        Map<Object, Object> props = message.requestArguments;
        String oldName = (String)props.get("OldProfileName");
        String newName = (String)props.get("ProfileName");
        SavantSchedule schedule;
        // A rename removes the old key first; if the old name is unknown a blank schedule is used,
        // and it then replaces any profile already stored under the new name. Without
        // OldProfileName the schedule stored under the new name is edited in place, or a blank one
        // is made.
        if (oldName != null) {
            schedule = mProfileSchedules.get(oldName);
            mProfileSchedules.remove(oldName);
        } else {
            schedule = mProfileSchedules.get(newName);
        }
        if (schedule == null) {
            schedule = new SavantSchedule();
        }
        schedule.setScheduleName(newName);
        schedule.active = (Boolean)props.get("Active");
        schedule.dateRange = (Map)props.get("DateRange");
        // A missing DateRange marks the profile all-year, which makes fetchProfileProperties omit
        // DateRange later.
        schedule.allYear = schedule.dateRange == null;
        // Days go into a TreeSet, so they come back sorted and without duplicates; zones go into a
        // HashSet, deduplicated but unordered.
        schedule.days = new TreeSet<>((List)props.get("ProfileDays"));
        schedule.zones = new HashSet<>((List)props.get("ProfileZones"));
        schedule.hvacMode = (String)props.get("Mode");
        ArrayList<Map> setPoints;
        Map pts = (Map)props.get("ProfileSetPoints");
        setPoints = (ArrayList<Map>) pts.get("HumidityPoints");
        // An absent point list keeps the stored points, while an empty one clears them;
        // temperature points below follow the same rule.
        if (setPoints != null) {
            schedule.humiditySetPoints.clear();
            for(Map map : setPoints) {
                schedule.addSetPoint(map, SavantSchedule.SetPointType.HUMIDITY);
            }
        }
        setPoints = (ArrayList<Map>) pts.get("TemperaturePoints");
        if (setPoints != null) {
            schedule.temperatureSetPoints.clear();
            for(Map map : setPoints) {
                schedule.addSetPoint(map, SavantSchedule.SetPointType.TEMPERATURE);
            }
        }

        // Storing under the new name after the removal above is what completes a rename.
        mProfileSchedules.put(newName, schedule);

        SavantMessages.StateUpdate update = new SavantMessages.StateUpdate();
        update.state = "dis.hvacSchedule.Schedules";
        update.value = fetchSchedulesMap();
        response.add(update);
        return response;
    }

    /**
     * Returns null when no profiles are loaded or none is active. Example: with Spring and Summer
     * both active, Spring is returned because it sorts first.
     */
    private SavantSchedule getAssignedSchedule() {
        if (mProfileSchedules == null || mProfileSchedules.isEmpty()) {
            return null;
        }
        // sort the keys of the schedules map and evaluate in alphabetical order
        List<String> profileKeys = new ArrayList<>(mProfileSchedules.keySet());
        Collections.sort(profileKeys);
        for(String key : profileKeys) {
            SavantSchedule schedule = mProfileSchedules.get(key);
            if (schedule.active) {
                return schedule;
            }
        }
        return null;
    }

}
