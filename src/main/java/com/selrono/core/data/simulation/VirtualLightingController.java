/*
 * Simulates a lighting controller over an in-memory state map: lighting service requests write new
 * levels into the shared map and come back as StateUpdate objects that report them, while dynamic
 * color requests read and replace a single "Natural Light" daylight curve. Callers must call
 * setSavantData and setStatesMap before initializeData, which loads the rooms, fills the per-room
 * service and entity caches, adds daylight room entries as a side effect of each first entity
 * lookup, then builds the curve and pushes an unlock status. A light state is stored as a bare
 * int, a six-field colour CSV ("r,g,b,w,level,100") or a three-field "kelvin,level,100";
 * getBrightnessFromCSV reads the level in each form and withLevel rewrites it. Room and global
 * aggregates are recomputed from the map on every call rather than cached.
 */
package com.selrono.core.data.simulation;

import com.selrono.Savant;
import com.selrono.control.utility.ListUtils;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.connection.SavantMessages.DynamicColorManagerRequest;
import com.selrono.core.connection.SavantMessages.ServiceRequest;
import com.selrono.core.connection.SavantMessages.StateUpdate;
import com.selrono.core.connection.SavantMessages.TrueImageUnlockDeviceStatus;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.SavantEntities.Entity;
import com.selrono.core.data.SavantEntities.LightEntity;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.selrono.core.connection.SavantMessages.getBoolValue;
import static com.selrono.core.connection.SavantMessages.getIntValue;

/**
 * VirtualLightingController
 *
 * All the logic for lighting.
 */
public class VirtualLightingController {

    private static final String BRIGHTNESS_KEY = "brightness";
    /**
     * Suffix joined to a room id or name to form that room's daylight state key, e.g. "Kitchen"
     * gives "Kitchen.NaturalLightIsOn"; used when reading, reporting and switching off daylight.
     */
    private static final String IS_NATURAL_LIGHT_ON = ".NaturalLightIsOn";
    private static final String NATURAL_LIGHT = "Natural Light";
    private static final String CURVES_KEY = "curves";
    private static final String NAME_KEY = "name";
    private static final String ROOMS_KEY = "rooms";
    private static final String SET_POINTS_KEY = "setPoints";
    private static final String TEMPERATURE_KEY = "temperature";
    private static final String SCHEDULE_KEY = "schedule";
    private static final String TYPE_KEY = "type";
    private static final String ENABLED_KEY = "enabled";
    private static final String SCHEDULED_TIME_KEY = "scheduledTime";
    private static final String LIGHTS_KEY = "lights";
    private static final String NORMAL = "normal";
    private static final String MORNING = "Morning";
    private static final String DAY = "Day";
    private static final String EVENING = "Evening";
    private static final String NIGHT = "Night";
    private static final String SCHEDULED_DAYS_KEY = "scheduledDays";
    private static final String REQUEST_ARGS_KEY = "requestArgs";
    private static final String ACTIVE_KEY = "active";

    /**
     * Sentinel readAddress returns for null or non-numeric text, so two such addresses compare
     * equal in findLightEntityByAddress.
     */
    private static final int CONSTANT_INVALID_ADDR = Integer.MIN_VALUE;

    /**
     * Shared map from state name to current value; every setter here writes into it and every
     * report reads back from it, so it must be set before initializeData or any request.
     */
    private Map<Object, Object> mLocalStatesMap;
    private SavantData mData;
    /**
     * Light entities per lighting service, filled once by getLightingEntitiesForRoom; an empty
     * list is still a hit because only null counts as a miss.
     */
    private Map<Service, List<SavantEntities.LightEntity>> mEntityCache = new HashMap<>();
    /**
     * Lighting services per Room; lookups made with a freshly built Room hit only as far as Room's
     * equals and hashCode allow.
     */
    private Map<Room, List<Service>> mServicesCache = new HashMap<>();
    private List<Room> mRooms;
    /**
     * The one daylight curve returned in every get, set and activate reply; replies hold this map
     * itself, so later changes show in earlier replies.
     */
    private Map<Object, Object> daylightCurve;
    /**
     * Rooms appended by getLightingEntitiesForRoom; the curve's "rooms" entry is this same list
     * until a set or activate request replaces it, after which later appends no longer reach the
     * curve.
     */
    private List<Map<String,Object>> daylightRooms = new ArrayList<>();

    public void setSavantData(SavantData savantData) {
        mData = savantData;
    }

    public void setStatesMap(Map<Object, Object> map) {
        mLocalStatesMap = map;
    }

    public void initializeData() {
        // Loading every room's entities here fills both caches and daylightRooms, which
        // buildDaylightCurve then references, so this loop must come before building the curve.
        mRooms = mData.getAllRooms();
        for (Room room: mRooms) {
            getLightingEntitiesForRoom(room);
        }
        daylightCurve = buildDaylightCurve();
        sendTrueImageUnlockState();
    }

    /**
     * Builds the curve map with four set points in Morning, Day, Evening, Night order and the live
     * daylightRooms list as its rooms.
     */
    private Map<Object,Object> buildDaylightCurve(){
        Map<Object, Object> daylightCurve = new HashMap<>();
        List<Map<String,Object>> daylightSchedule = new ArrayList<>();
        daylightSchedule.add(buildDaylightSetPoint(MORNING));
        daylightSchedule.add(buildDaylightSetPoint(DAY));
        daylightSchedule.add(buildDaylightSetPoint(EVENING));
        daylightSchedule.add(buildDaylightSetPoint(NIGHT));

        daylightCurve.put(NAME_KEY, NATURAL_LIGHT);
        daylightCurve.put(ROOMS_KEY, daylightRooms);
        daylightCurve.put(SET_POINTS_KEY, daylightSchedule);

        return daylightCurve;
    }

    /**
     * Times are seconds since midnight, and temperature and brightness are stored as strings; a
     * name matching no case gets empty strings and time 0.
     */
    private Map<String,Object> buildDaylightSetPoint(String setPointName) {
        Map<String,Object> setpointMap = new HashMap<>();
        Map<String,Object> scheduleMap;
        String temperatureValue;
        String brightness;
        int  scheduledTime;
        switch (setPointName){
            // ***** FAKE DATA *****
            case MORNING:
                // 6 * 3600 + 30 * 60 = 23400 seconds.
                scheduledTime = 6 * 60 * 60 + 30 * 60; // 06:30am
                temperatureValue = "3000";
                brightness = "50";
                break;
            case DAY:
                scheduledTime = 8 * 60 * 60 + 30 * 60; // 8:30am
                temperatureValue = "6000";
                brightness = "100";
                break;
            case EVENING:
                scheduledTime = 19 * 60 * 60 + 30 * 60; // 7:30pm
                temperatureValue = "3000";
                brightness = "50";
                break;
            case NIGHT:
                // 22 * 3600 + 30 * 60 = 81000 seconds.
                scheduledTime = 22 * 60 * 60 + 30 * 60; // 22:30pm
                temperatureValue = "2200";
                brightness = "5";
                break;
            default:
                temperatureValue = "";
                scheduledTime = 0;
                brightness = "";
                break;
        }

        scheduleMap = new HashMap<>();
        // Seven true flags put every day of the week on the schedule.
        Boolean[] days = {true, true, true, true, true, true, true};
        scheduleMap.put(SCHEDULED_DAYS_KEY, Arrays.asList(days));
        scheduleMap.put(SCHEDULED_TIME_KEY, scheduledTime);
        scheduleMap.put(TYPE_KEY, NORMAL);

        setpointMap.put(NAME_KEY, setPointName);
        setpointMap.put(TEMPERATURE_KEY, temperatureValue);
        setpointMap.put(SCHEDULE_KEY, scheduleMap);
        setpointMap.put(BRIGHTNESS_KEY, brightness);


        return setpointMap;
    }

    /**
     * The room entry is named by room.id, not room.name; its active flag is read from the room's
     * NaturalLightIsOn state, and each light is listed by label with enabled set to 1.
     */
    private Map<String,Object> buildDaylightRoom(Room room, List<SavantEntities.LightEntity> entities){
        Map<String,Object> daylightRoomMap = new HashMap<>();
        List<Map<String,Object>> daylightLightsList = new ArrayList<>();
        boolean isActive = getBoolValue(mLocalStatesMap.get(room.id + IS_NATURAL_LIGHT_ON));

        daylightRoomMap.put(NAME_KEY, room.id);
        daylightRoomMap.put(ACTIVE_KEY, isActive);
        daylightRoomMap.put(LIGHTS_KEY,daylightLightsList);
        for (Entity entity: entities) {
            HashMap<String,Object> daylightLightMap = new HashMap<>();
            daylightLightMap.put("name",entity.label);
            daylightLightMap.put(ENABLED_KEY,1);
            daylightLightsList.add(daylightLightMap);
        }

        return daylightRoomMap;
    }

    /**
     * Receive 'get mode' to return the current dynamic color state.
     */
    DynamicColorManagerRequest getGetModeUpdate(DynamicColorManagerRequest update) {
        // Wraps the shared curve in a one-element curves list and replaces the request's arguments
        // with it, so the same request object comes back as the reply.
        Map<Object, Object> requestArgs = new HashMap<>();
        List<Map<Object, Object>> curveList = Collections.singletonList(daylightCurve);
        requestArgs.put(CURVES_KEY, curveList);
        update.requestArgs = requestArgs;
        return update;
    }

    /**
     * Receive 'set mode' and reset the rooms dynamic color state.
     */
    DynamicColorManagerRequest getSetModeUpdate(DynamicColorManagerRequest update) {
        // The client's arguments sit one level down, under "requestArgs" inside
        // update.requestArgs; without them the update is returned with its arguments untouched.
        Map<String,Object> requestArgs = (Map<String,Object>)update.requestArgs.get(REQUEST_ARGS_KEY);

        if(requestArgs != null) {
            List<Map<Object,Object>> rooms = (List<Map<Object,Object>>)requestArgs.get(ROOMS_KEY);
            List<Map<Object,Object>> setPoints = (List<Map<Object,Object>>)requestArgs.get(SET_POINTS_KEY);
            // Rooms and set points are replaced only together; if either is missing the curve is
            // left as it was but is still returned.
            if (rooms != null && setPoints != null) {
                daylightCurve.put(ROOMS_KEY, rooms);
                daylightCurve.put(SET_POINTS_KEY, setPoints);
            }

            Map<Object, Object> returnArgs = new HashMap<>();
            List<Map<Object, Object>> curveList = Collections.singletonList(daylightCurve);
            returnArgs.put(CURVES_KEY, curveList);
            update.requestArgs = returnArgs;
        }
        return update;
    }

    /**
     * Receive 'activate mode' to turn on or off the dynamic color state.
     */
    DynamicColorManagerRequest getActivateModeUpdate(DynamicColorManagerRequest update) {
        // Only the room list, which carries each room's active flag, is replaced here; set points
        // stay as they are.
        Map<String,Object> requestArgs = (Map<String,Object>)update.requestArgs.get(REQUEST_ARGS_KEY);

        if (requestArgs != null) {
            List<Map<Object, Object>> rooms = (List<Map<Object, Object>>)requestArgs.get(ROOMS_KEY);
            if (rooms != null) {
                daylightCurve.put(ROOMS_KEY, rooms);
            }
            Map<Object, Object> returnArgs = new HashMap<>();
            List<Map<Object, Object>> curveList = Collections.singletonList(daylightCurve);
            returnArgs.put(CURVES_KEY, curveList);
            update.requestArgs = returnArgs;
        }

        return update;
    }

    /**
     * Creates StateUpdates for the 'isNaturalLightOn' state which is currently wired with
     * 'daylight / natural light / sun activation'.
     */
    List<StateUpdate> getDaylightRoomStatusUpdates(DynamicColorManagerRequest clientRequest){
        List<StateUpdate> updates = new ArrayList<>();
        // Expects the reply shape built by the mode handlers: a curves list whose first curve
        // alone is read.
        List<Map<Object, Object>> curves = (List<Map<Object, Object>>) clientRequest.requestArgs.get(CURVES_KEY);
        if(curves != null && !curves.isEmpty()){
            Map<Object, Object> curve = curves.get(0);
            List<Map<String, Object>> rooms = (List<Map<String, Object>>) curve.get(ROOMS_KEY);
            if(rooms != null && !rooms.isEmpty()){
                for (Map<String, Object> daylightRoom: rooms) {
                    StateUpdate update = new StateUpdate();
                    String roomName = (String) daylightRoom.get(NAME_KEY);
                    Object roomActive = daylightRoom.get(ACTIVE_KEY);
                    update.state = roomName + IS_NATURAL_LIGHT_ON;
                    // The active value is passed through as given, whatever its type, e.g. room
                    // "Kitchen" with active true gives "Kitchen.NaturalLightIsOn" = true.
                    update.value = roomActive;
                    // Add the StateUpdate to the List.
                    updates.add(update);
                }
            }
        }
        return updates;
    }

    /**
     * Creates a StateUpdate for the 'isNaturalLightOn' state which is currently wired with
     * 'daylight / natural light / sun activation'. Intended to set turn off daylight.
     */
    StateUpdate getRoomDaylightStateOff(String roomName){
        StateUpdate update = new StateUpdate();
        update.state = roomName + IS_NATURAL_LIGHT_ON;
        // The off value is the string "0", not an int.
        update.value = "0";

        return update;
    }

    /**
     * Run once from initializeData: reports an UNCONFIGURED lock status with no controllers
     * unlocked to the shared control object.
     */
    private void sendTrueImageUnlockState() {
        Map<Object, Object> args = new HashMap<>();
        args.put("state", TrueImageUnlockDeviceStatus.TILockStatus.UNCONFIGURED);
        args.put("controllersUnlocked", 0);

        TrueImageUnlockDeviceStatus trueImageUnlockDeviceStatus = new TrueImageUnlockDeviceStatus(args);
        Savant.control.onTrueImageUnlockDeviceStatusUpdate(trueImageUnlockDeviceStatus);
    }

    private List<Service> getLightingServicesForRoom(Room room) {
        // A null cached value counts as a miss, so the lookup runs again.
        if (mServicesCache.get(room) != null) { return mServicesCache.get(room); }
        Service filter = new Service();
        filter.zone = room.name;
        // Only services with this service ID in the room's zone are lighting services.
        filter.serviceID = "SVC_ENV_LIGHTING";
        List<Service> services = mData.getServices(filter);
        mServicesCache.put(room, services);
        return services;
    }

    /**
     * Returns the light entities of the room's first lighting service, building and caching them
     * on first use; a room with no lighting service gets a new empty list each time and nothing is
     * cached.
     */
    private List<SavantEntities.LightEntity> getLightingEntitiesForRoom(Room room) {
        List<Service> lightingServices = getLightingServicesForRoom(room);
        // TODO For now, only using the first lighting service for a room.
        Service lightingService = lightingServices.isEmpty() ? null : lightingServices.get(0);
        if (lightingService == null) { return new ArrayList<>(); }
        if (mEntityCache.get(lightingService) != null) { return mEntityCache.get(lightingService); }
        // Entities of other kinds from the service are dropped by the instanceof filter below.
        List<SavantEntities.Entity> generalEntities = mData.getEntities(room, null, lightingService);
        List<LightEntity> lightEntities = new ArrayList<>();
        for (SavantEntities.Entity entity: generalEntities) {
            if (entity instanceof SavantEntities.LightEntity) {
                lightEntities.add((SavantEntities.LightEntity)entity);
            }
        }

        // The daylight entry is added only on a cache miss, so each lit room is listed once as
        // long as its service is found in the entity cache.
        if(room.hasLighting) {
            daylightRooms.add(buildDaylightRoom(room,lightEntities));
        }

        mEntityCache.put(lightingService, lightEntities);
        return lightEntities;
    }

    /**
     * Returns the first entity whose addresses all equal the given ones as integers, comparing
     * only as many positions as the shorter array has; entity {"1","2","3"} against
     * "1","2","3",null compares three positions and matches, and "07" equals "7".
     */
    private static SavantEntities.LightEntity findLightEntityByAddress(List<SavantEntities.LightEntity> entities, String... addressStrings) {
        if (!ListUtils.isEmpty(entities)) {
            for (SavantEntities.LightEntity entity: entities) {
                boolean mismatchFound = false;
                for (int i = 0, len = Math.min(entity.addresses.length, addressStrings.length); i < len; i++) {
                    String listValue = entity.addresses[i];
                    String mapValue = addressStrings[i];
                    if (readAddress(listValue) != readAddress(mapValue)) {
                        mismatchFound = true;
                        break;
                    }
                }

                if (!mismatchFound) {
                    return entity;
                }
            }
        }
        return null;
    }

    public StateUpdate getGlobalLightsAreOnUpdate() {
        // True when any light in any room reports a level above zero.
        boolean lightsAreOn = getGlobalNumberOfLightsOn() > 0;
        StateUpdate lightsAreOnUpdate = new StateUpdate();
        lightsAreOnUpdate.state = "global.LightsAreOn";
        lightsAreOnUpdate.value = lightsAreOn;
        return lightsAreOnUpdate;
    }

    public List<StateUpdate> getLightsAreOnUpdates(String roomName) {
        // Returns two updates in order: RoomLightsAreOn as a boolean, then RoomNumberOfLightsOn as
        // the count.
        int numLightsOn = getNumberOfLightsOn(new Room(roomName));
        boolean lightsAreOn = numLightsOn > 0;
        List<StateUpdate> updates = new ArrayList<>();
        StateUpdate lightsAreOnUpdate = new StateUpdate();
        lightsAreOnUpdate.state = roomName + ".RoomLightsAreOn";
        lightsAreOnUpdate.value = lightsAreOn;
        updates.add(lightsAreOnUpdate);
        StateUpdate numLightsOnUpdate = new StateUpdate();
        numLightsOnUpdate.state = roomName + ".RoomNumberOfLightsOn";
        numLightsOnUpdate.value = numLightsOn;
        updates.add(numLightsOnUpdate);
        return updates;
    }

    public List<StateUpdate> getLightsTurnedOffUpdates(ServiceRequest request) {
        List<StateUpdate> updates = new ArrayList<>();
        // A null zone means every room; that branch also adds each room's recomputed
        // BrightnessLevel, which a single-zone request does not.
        if (request.zone == null) {
            for (Room room : mRooms) {
                updates.addAll(getLightsTurnedOffUpdates(room));
                updates.add(getRoomBrightnessUpdate(room.name));
            }
        } else {
            updates.addAll(getLightsTurnedOffUpdates(new Room(request.zone)));
        }
        return updates;
    }
    private List<StateUpdate> getLightsTurnedOffUpdates(Room room) {
        // States are zeroed first and then read back, so each reported value is the value just
        // stored.
        turnLightsOff(room);
        List<StateUpdate> updates = new ArrayList<>();
        for (SavantEntities.LightEntity entity : getLightingEntitiesForRoom(room)) {
            StateUpdate update = new StateUpdate();
            update.state = entity.stateName;
            update.value = getIntValue(mLocalStatesMap.get(update.state));
            updates.add(update);
        }
        return updates;
    }

    public StateUpdate getGlobalBrightnessUpdate() {
        StateUpdate brightnessUpdate = new StateUpdate();
        brightnessUpdate.state = "global.BrightnessLevel";
        // The float average is truncated to int, e.g. 62.7 is reported as 62.
        brightnessUpdate.value = (int) getGlobalBrightnessLevel();
        return brightnessUpdate;
    }

    public StateUpdate getRoomBrightnessUpdate(String roomName) {
        StateUpdate brightnessUpdate = new StateUpdate();
        brightnessUpdate.state = roomName + ".BrightnessLevel";
        brightnessUpdate.value = (int) getRoomBrightnessLevel(new Room(roomName));
        return brightnessUpdate;
    }

    public List<StateUpdate> getRoomBrightnessLevelSetUpdates(ServiceRequest request) {
        List<StateUpdate> updates = new ArrayList<>();
        // Missing arguments leave the target level at 0, so the request turns the lights off.
        int brightness = 0;
        if (request.requestArguments != null) {
            brightness = getIntValue(request.requestArguments.get("BrightnessLevel"));
        }
        // As with turning off, a null zone sets every room and adds each room's BrightnessLevel; a
        // named zone gets only the per-light updates.
        if (request.zone == null) {
            for (Room room : mRooms) {
                updates.addAll(getRoomBrightnessLevelSetUpdates(room, brightness));
                updates.add(getRoomBrightnessUpdate(room.name));
            }
        } else {
            updates.addAll(getRoomBrightnessLevelSetUpdates(new Room(request.zone), brightness));
        }
        return updates;
    }
    private List<StateUpdate> getRoomBrightnessLevelSetUpdates(Room room, int brightness) {
        List<StateUpdate> updates = new ArrayList<>();
        for (SavantEntities.LightEntity entity : setRoomBrightness(room, brightness)) {
            StateUpdate update = new StateUpdate();
            // Colour loads (6, 7) get the level twice in the colour form: for brightness 40,
            // "000,000,000,255,40,40|0000,000,000|Infinite Color". Other loads report the value
            // setRoomBrightness stored: the level, 1 or 0 for a switch (type 3), or
            // "kelvin,level,100" for a 0-10 V load (type 8), which keeps its kelvin.
            String value = entity.type == LightEntity.TYPE_SAVANT_SMART_BULB || entity.type == LightEntity.TYPE_DMX ? "000,000,000,255," + brightness + "," + brightness + "|0000,000,000|Infinite Color" : String.valueOf(mLocalStatesMap.get(entity.stateName));
            update.state = entity.stateName;
            update.value = value;
            updates.add(update);
        }
        return updates;
    }

    /**
     * The step size comes from "Magnitude" and defaults to 0 when arguments are missing; reported
     * values are the stored states after clamping.
     */
    public List<StateUpdate> getRoomBrightnessLevelIncrementedUpdates(ServiceRequest request) {
        String roomName = request.zone;
        int brightnessMagnitude = 0;
        if (request.requestArguments != null) {
            brightnessMagnitude = getIntValue(request.requestArguments.get("Magnitude"));
        }
        List<StateUpdate> updates = new ArrayList<>();
        for (SavantEntities.LightEntity entity : setRoomBrightnessBy(new Room(roomName), brightnessMagnitude)) {
            StateUpdate update = new StateUpdate();
            update.state = entity.stateName;
            update.value = mLocalStatesMap.get(update.state);
            updates.add(update);
        }
        return updates;
    }

    public List<StateUpdate> getRoomBrightnessLevelDecrementedUpdates(ServiceRequest request) {
        String roomName = request.zone;
        int brightnessMagnitude = 0;
        if (request.requestArguments != null) {
            brightnessMagnitude = getIntValue(request.requestArguments.get("Magnitude"));
        }
        List<StateUpdate> updates = new ArrayList<>();
        // Decrement reuses the increment path with the magnitude negated, e.g. Magnitude 20
        // becomes -20.
        for (SavantEntities.LightEntity entity : setRoomBrightnessBy(new Room(roomName), brightnessMagnitude * -1)) {
            StateUpdate update = new StateUpdate();
            update.state = entity.stateName;
            update.value = mLocalStatesMap.get(update.state);
            updates.add(update);
        }
        return updates;
    }

    /**
     * Reads Address1 to Address4, DimmerLevel and optionally bleColor from requestArguments, which
     * must be present; when no light matches, the returned update has no state or value and the
     * map is not changed.
     */
    public StateUpdate getDimmerLevelSetUpdates(ServiceRequest request) {
        StateUpdate update = new StateUpdate();
        List<SavantEntities.LightEntity> lights = getLightingEntitiesForRoom(new Room(request.zone));
        SavantEntities.LightEntity light = findLightEntityByAddress(lights,
                (String) request.requestArguments.get("Address1"),
                (String) request.requestArguments.get("Address2"),
                (String) request.requestArguments.get("Address3"),
                (String) request.requestArguments.get("Address4"));
        if (light != null) {
            Object level = request.requestArguments.get("DimmerLevel");
            update.state = light.stateName;
            StringBuilder sb = new StringBuilder();
            Map<Object, Object> requestArguments = request.requestArguments;
            Map<Object, Object> bleColor = (Map<Object, Object>) requestArguments.get("bleColor");
            // Smart bulbs (6) and DMX loads (7) take the bleColor channels, as the app sends a
            // colour to both; without a bleColor they get the fixed 0,0,0,255 prefix.
            boolean isBleColor = light.type == LightEntity.TYPE_SAVANT_SMART_BULB || light.type == LightEntity.TYPE_DMX;

            if (isBleColor && bleColor != null) {
                Object w = bleColor.get("white");
                Object r = bleColor.get("red");
                Object g = bleColor.get("green");
                Object b = bleColor.get("blue");
                // Example: red 255, green 0, blue 0, white 0 and level 60 give "255,0,0,0,60,100".
                sb.append(r).append(",").append(g).append(",").append(b).append(",").append(w).append(",").append(level).append(",").append("100");
            } else if (light.type == LightEntity.TYPE_SAVANT_SMART_BULB || light.type == LightEntity.TYPE_DMX) {
                sb.append("0").append(",").append("0").append(",").append("0").append(",").append("255").append(",").append(level).append(",").append("100");
            } else if (light.type == LightEntity.TYPE_010V) {
                // 0-10 loads report "kelvin,level,100"; a level sent alone keeps the kelvin they had.
                Object kelvin = bleColor != null ? bleColor.get("kelvin") : String.valueOf(mLocalStatesMap.get(update.state)).split(",")[0];
                sb.append(kelvin).append(",").append(level).append(",").append("100");
            } else {
                // Plain dimmers report their level alone, as the demo states and the host do.
                sb.append(level);
            }

            update.value = sb.toString();
            // The built string is stored as the light's new state, so later level reads parse this
            // form.
            mLocalStatesMap.put(update.state, update.value);
        }
        return update;
    }

    /**
     * Toggles two state keys that name the same keypad LED in two layouts, storing 1 when the key
     * was absent or equal to Integer 0 and 0 otherwise; the one StateUpdate object is reused, so
     * only the second key and its value are returned.
     */
    public StateUpdate getSceneButtonPressedUpdates(ServiceRequest request) {
        Map<Object, Object> requestArguments = request.requestArguments;
        String loadAddress = (String) requestArguments.get("Address1");
        String deviceAddress = (String) requestArguments.get("Address2");
        String ledAddress = (String) requestArguments.get("Address3");
        StateUpdate update = new StateUpdate();

        // Updating virtual architecture to match new state
        update.state = request.component + "." + request.logicalComponent + ".IsLED" + ledAddress + "On_" + loadAddress + "_" + deviceAddress;
        Object value = mLocalStatesMap.get(update.state);
        // equals compares against Integer 0, so a stored string "0" counts as on.
        boolean isOn = value != null ? !value.equals(0) : false; // was the state 'on' before?
        update.value = (!isOn ? 1 : 0);
        mLocalStatesMap.put(update.state, update.value);

        update.state = request.component + "." + request.logicalComponent + ".IsLEDOn_" + loadAddress + "_" + deviceAddress + "_" + ledAddress;
        value = mLocalStatesMap.get(update.state);
        isOn = value != null ? !value.equals(0) : false; // was the state 'on' before?
        update.value = (!isOn ? 1 : 0);
        mLocalStatesMap.put(update.state, update.value);

        return update;
    }

    /**
     * Every entity in the room is set to int 0 whatever its type, which drops any colour or kelvin
     * fields it held.
     */
    private void turnLightsOff(Room room) {
        for (SavantEntities.LightEntity entity : getLightingEntitiesForRoom(room)) {
            mLocalStatesMap.put(entity.stateName, 0);
        }
    }

    private int getNumberOfLightsOn(Room room) {
        int numLightsOn = 0;
        for (SavantEntities.LightEntity entity : getLightingEntitiesForRoom(room)) {
            // A switch stored as 1 is a single field and reads as 1, so switches are counted too.
            numLightsOn += getBrightnessFromCSV(mLocalStatesMap.get(entity.stateName)) > 0 ? 1 : 0;
        }
        return numLightsOn;
    }

    /**
     * Reads the level at index 4 of a comma-separated value. For "0,0,0,255,75,100" this returns
     * 75. A bare int such as 40 is the level itself, and a 0-10 V load's "kelvin,level,100" gives
     * the level at index 1; null and anything else with two to five fields yield 0.
     */
    private int getBrightnessFromCSV(Object brightnessObject) {
        if(brightnessObject == null) return 0;

        String brightnessCSV = brightnessObject.toString();
        // There should be at least 5 value separated by commas.
        // The value at index 4 is a percentage.
        String[] brightnessStringArray = brightnessCSV.split(",");

        // Colour strings reach this branch; for "000,000,000,255,40,40|0000,000,000|Infinite
        // Color" index 4 is "40", because later '|' parts stay inside fields.
        if(brightnessStringArray.length > 4) {
            return Integer.parseInt(brightnessStringArray[4]);
        }

        return brightnessStringArray.length == 1 ? getIntValue(brightnessObject) : brightnessStringArray.length == 3 ? getIntValue(brightnessStringArray[1]) : 0;
    }

    /**
     * Sums the per-room counts over every room loaded by initializeData.
     */
    private int getGlobalNumberOfLightsOn() {
        int numLightsOn = 0;
        for (Room room : mRooms) {
            numLightsOn += getNumberOfLightsOn(room);
        }
        return numLightsOn;
    }

    /**
     * Averages only the entities of known types: dimming loads give their parsed level and
     * switches count as 100 or 0, e.g. a dimmer at 40 and a switch that is on give (40 + 100) / 2
     * = 70; a room with no counted entity gives 0.
     */
    private float getRoomBrightnessLevel(Room room) {
        int totalBrightness = 0;
        int numDevices = 0;
        for (SavantEntities.LightEntity entity : getLightingEntitiesForRoom(room)) {
            int brightness;
            switch (entity.type) {
                case LightEntity.TYPE_DIMMER:
                case LightEntity.TYPE_COLOR_DIMMER:
                case LightEntity.TYPE_SAVANT_SMART_BULB:
                case LightEntity.TYPE_DMX:
                case LightEntity.TYPE_010V:
                    brightness = getBrightnessFromCSV(mLocalStatesMap.get(entity.stateName));
                    break;
                case LightEntity.TYPE_SWITCH:
                    brightness = getIntValue(mLocalStatesMap.get(entity.stateName)) > 0 ? 100 : 0;
                    break;
                default:
                    brightness = -1;
            }
            if (brightness > -1) {
                totalBrightness += brightness;
                numDevices++;
            }
        }
        return numDevices > 0 ? ((float)totalBrightness / numDevices) : 0;
    }

    private float getGlobalBrightnessLevel() {
        int numRoomsWithLights = 0;
        int totalRoomBrightness = 0;
        for (Room room : mRooms) {
            if (!room.hasLighting) { continue; }
            numRoomsWithLights++;
            // Adding a float to an int truncates each room's average first, e.g. 70.5 adds 70; lit
            // rooms with no counted lights still add to the divisor.
            totalRoomBrightness += getRoomBrightnessLevel(room);
        }
        return numRoomsWithLights > 0 ? ((float)totalRoomBrightness / numRoomsWithLights) : 0;
    }

    /**
     * Writes one target level to every known-type light and returns the ones written, in entity
     * order; a switch stores 1 for any level above 0, e.g. 30 gives 1.
     */
    private List<LightEntity> setRoomBrightness(Room room, int brightness) {
        List<LightEntity> entitiesThatWereUpdated = new ArrayList<>();
        for (LightEntity entity : getLightingEntitiesForRoom(room)) {
            int value;
            switch (entity.type) {
                case LightEntity.TYPE_DIMMER:
                case LightEntity.TYPE_COLOR_DIMMER:
                case LightEntity.TYPE_SAVANT_SMART_BULB:
                case LightEntity.TYPE_DMX:
                case LightEntity.TYPE_010V:
                    value = brightness;
                    break;
                case LightEntity.TYPE_SWITCH:
                    value = brightness > 0 ? 1 : 0;
                    break;
                default:
                    value = -1;
            }

            if (value > -1) {
                // A 0-10 V load keeps the first field of its old state as its kelvin, e.g.
                // "2700,40,100" at brightness 70 becomes "2700,70,100"; other types store the bare
                // int.
                mLocalStatesMap.put(entity.stateName, entity.type == LightEntity.TYPE_010V ? String.valueOf(mLocalStatesMap.get(entity.stateName)).split(",")[0] + "," + value + ",100" : value);
                entitiesThatWereUpdated.add(entity);
            }
        }
        return entitiesThatWereUpdated;
    }

    /**
     * Switches fall to the default branch, so a relative step never changes them and they are not
     * reported.
     */
    private List<LightEntity> setRoomBrightnessBy(Room room, int brightnessMagnitude) {
        List<LightEntity> entitiesThatWereUpdated = new ArrayList<>();
        for (LightEntity entity : getLightingEntitiesForRoom(room)) {
            int oldValue = getBrightnessFromCSV(mLocalStatesMap.get(entity.stateName));
            int newValue;
            switch (entity.type) {
                case LightEntity.TYPE_DIMMER:
                case LightEntity.TYPE_COLOR_DIMMER:
                case LightEntity.TYPE_SAVANT_SMART_BULB:
                case LightEntity.TYPE_DMX:
                case LightEntity.TYPE_010V:
                    // The result is clamped to 0..100, e.g. 90 + 20 gives 100 and 10 - 20 gives 0.
                    newValue = Math.min(100, Math.max(oldValue + brightnessMagnitude, 0));
                    break;
                default:
                    newValue = -1;
            }

            if (newValue > -1) {
                // The old form is kept and only its level field replaced, so a colour or kelvin
                // string keeps its other fields.
                mLocalStatesMap.put(entity.stateName, withLevel(mLocalStatesMap.get(entity.stateName), newValue));
                entitiesThatWereUpdated.add(entity);
            }
        }
        return entitiesThatWereUpdated;
    }

    /**
     * Splitting with limit -1 keeps trailing empty fields, so the rebuilt string has the same
     * number of commas; a six-field state has index 4 replaced ("0,0,0,255,40,100" with 55 gives
     * "0,0,0,255,55,100"), a three-field one index 1, and any other shape, null included, becomes
     * the bare int.
     */
    private static Object withLevel(Object oldState, int level) {
        String[] fields = String.valueOf(oldState).split(",", -1);
        int index = fields.length > 4 ? 4 : fields.length == 3 ? 1 : -1;
        if (index < 0) { return level; }
        fields[index] = String.valueOf(level);
        StringBuilder sb = new StringBuilder(fields[0]);
        for (int i = 1; i < fields.length; i++) { sb.append(",").append(fields[i]); }
        return sb.toString();
    }

    /**
     * Parses the text as a decimal integer, so leading zeros are accepted, while spaces or other
     * characters fail and leave the sentinel.
     */
    private static int readAddress(String str) {
        int address = CONSTANT_INVALID_ADDR;
        if (str != null) {
            try {
                address = Integer.valueOf(str);
            } catch (NumberFormatException e) {
                // not a number, keep the invalid address
            }
        }
        return address;
    }
}
