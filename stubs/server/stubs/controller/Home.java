/*
 * Part of the home-controller stand-in (see HomeController): the home it controls. It holds the
 * home's identity and local users, the configuration, and the state table (ordinary states by
 * their full name, DIS states as "dis.<app>.<state>"). Service requests and state sets change the
 * table; every change is announced to the listening client sessions, which push the updates for
 * the states they registered. Room and home lighting and shade totals and room fan totals are worked out
 * from the loads', fans' and shades' states; a shade's request moves it; a security keypad's code is checked against the user code
 * before it arms or disarms; a relay or trigger reports whether it is on.
 */
package stubs.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Home {

    interface Listener {
        /** The listed states changed. */
        void onStatesChanged(Collection<String> states);

        /** Any registered state starting with prefix may have changed. */
        void onStatesRefreshed(String prefix);
    }

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(arg:)?([^}]+)}");
    private static final List<String> KEYPAD_DIGITS = Arrays.asList("NumberZero", "NumberOne", "NumberTwo", "NumberThree",
            "NumberFour", "NumberFive", "NumberSix", "NumberSeven", "NumberEight", "NumberNine");

    final Map<String, Object> info;
    final List<Map<String, Object>> users;
    final Configuration configuration;
    private final Map<String, Object> states = new LinkedHashMap<>();
    /** The last level each dimmable load had while on. */
    private final Map<String, Integer> lastLevels = new HashMap<>();
    private final List<Map<String, Object>> requestRules;
    /** The service requests handed to the home's devices, as "component-request". */
    private final Set<String> handed = ConcurrentHashMap.newKeySet();
    /** The security panel's user code, and the digits each partition's keypad gathered since its last arm or disarm key. */
    private final Object userCode;
    private final Map<String, StringBuilder> keypadCodes = new HashMap<>();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private DisApps dis;

    @SuppressWarnings("unchecked")
    Home(Map<String, Object> data, Map<String, Object> initialStates, Configuration configuration) {
        this.info = data.get("home") instanceof Map ? (Map<String, Object>) data.get("home") : new LinkedHashMap<>();
        this.users = data.get("users") instanceof List ? (List<Map<String, Object>>) data.get("users") : new ArrayList<>();
        this.requestRules = data.get("requestRules") instanceof List ? (List<Map<String, Object>>) data.get("requestRules") : new ArrayList<>();
        this.configuration = configuration;
        this.userCode = DisApps.map(data.get("security")).get("userCode");
        states.putAll(initialStates);
        if (data.get("states") instanceof Map) {
            states.putAll((Map<String, Object>) data.get("states"));
        }
    }

    void setDisApps(DisApps dis) {
        this.dis = dis;
    }

    String text(String key) {
        Object value = info.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    int number(String key, int fallback) {
        Object value = info.get(key);
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * The current value of a state: a stored value, a lighting total, or a value a DIS app works
     * out. Null when the controller knows nothing of the state.
     */
    Object get(String state) {
        synchronized (this) {
            // Lighting totals always follow the loads, whatever was stored under their names.
            Object total = lightingTotal(state);
            if (total == null) {
                total = fanTotal(state);
            }
            if (total == null) {
                total = shadeTotal(state);
            }
            if (total != null) {
                return total;
            }
            if (states.containsKey(state)) {
                return states.get(state);
            }
        }
        // Outside the home's lock: the DIS apps take their own lock and then the home's.
        if (state.startsWith("dis.") && dis != null) {
            return dis.resolve(state);
        }
        return null;
    }

    /**
     * Stores values without announcing them (used by the DIS apps, which announce by prefix).
     */
    synchronized void put(String state, Object value) {
        for (Configuration.Light light : configuration.lights) {
            if (light.stateName.equals(state) && light.isLevel() && level(light) > 0) {
                lastLevels.put(state, level(light));
            }
        }
        if (value == null) {
            states.remove(state);
        } else {
            states.put(state, value);
        }
    }

    synchronized Map<String, Object> snapshot(String prefix) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : states.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /** Sets one state and pushes it (with the lighting totals it affects). */
    void set(String state, Object value) {
        Map<String, Object> changes = new LinkedHashMap<>();
        changes.put(state, value);
        apply(changes);
    }

    void apply(Map<String, Object> changes) {
        if (changes.isEmpty()) {
            return;
        }
        Set<String> changed = new LinkedHashSet<>();
        synchronized (this) {
            for (Map.Entry<String, Object> change : changes.entrySet()) {
                put(change.getKey(), change.getValue());
                changed.add(change.getKey());
                for (Configuration.Light light : configuration.lights) {
                    if (light.stateName.equals(change.getKey()) && light.room != null) {
                        changed.add(light.room + ".RoomLightsAreOn");
                        changed.add(light.room + ".RoomNumberOfLightsOn");
                        changed.add(light.room + ".BrightnessLevel");
                        changed.add("global.LightsAreOn");
                        changed.add("global.BrightnessLevel");
                    }
                }
                for (Map.Entry<String, List<String>> room : configuration.fansByRoom.entrySet()) {
                    if (room.getValue().contains(change.getKey())) {
                        changed.add(room.getKey() + ".RoomFansAreOn");
                        changed.add(room.getKey() + ".FanLevel");
                        changed.add(room.getKey() + ".RoomNumberOfFansOn");
                    }
                }
                for (Map.Entry<String, List<String>> room : configuration.shadesByRoom.entrySet()) {
                    if (room.getValue().contains(change.getKey())) {
                        changed.add(room.getKey() + ".RoomShadesAreOpen");
                        changed.add(room.getKey() + ".RoomNumberOfShadesOpen");
                        changed.add("global.ShadesAreOpen");
                    }
                }
            }
        }
        for (Listener listener : listeners) {
            listener.onStatesChanged(changed);
        }
    }

    void refresh(String prefix) {
        for (Listener listener : listeners) {
            listener.onStatesRefreshed(prefix);
        }
    }

    /**
     * Regroups Sonos rooms (command/sonos/setGroups: changedRoom, group = the room whose screen sent
     * it, added). global.SonosGroups holds {household: {leader: [member rooms]}} as JSON text. The
     * sending room stands for its group, whether it leads it or is a member. An added room leaves its
     * group and joins that group; a removed room leaves it and plays on its own, and a group whose
     * leader left is led by its first remaining room. The new groups are pushed.
     */
    void setSonosGroup(Map<?, ?> change) {
        String room = string(change.get("changedRoom"));
        String sender = string(change.get("group"));
        boolean added = boolValue(change.get("added"));
        Map<String, Object> households;
        try {
            households = Json.parseObject(String.valueOf(get("global.SonosGroups")));
        } catch (org.json.JSONException e) {
            return;
        }
        for (Object household : households.values()) {
            Map<String, Object> groups = DisApps.map(household);
            String leader = null;
            for (Map.Entry<String, Object> group : groups.entrySet()) {
                if (group.getKey().equals(sender) || DisApps.list(group.getValue()).contains(sender)) {
                    leader = group.getKey();
                }
            }
            if (room == null || room.equals(sender) || leader == null || added && room.equals(leader)) {
                continue;
            }
            Map<String, Object> regrouped = new LinkedHashMap<>();
            for (Map.Entry<String, Object> group : groups.entrySet()) {
                List<Object> members = DisApps.list(group.getValue());
                members.remove(room);
                if (!members.isEmpty()) {
                    regrouped.put(members.contains(group.getKey()) ? group.getKey() : String.valueOf(members.get(0)), members);
                }
            }
            groups.clear();
            groups.putAll(regrouped);
            if (added) {
                DisApps.list(groups.get(leader)).add(room);
            } else {
                groups.put(room, new ArrayList<>(Collections.singletonList(room)));
            }
        }
        set("global.SonosGroups", Json.write(households));
    }

    /** Whether a service request [request] was handed to [component]'s device. */
    boolean requested(String component, String request) {
        return handed.contains(component + "-" + request);
    }

    /**
     * Applies a service request (the map of SavantMessages.ServiceRequest) to the state table
     * and pushes what changed.
     */
    void applyServiceRequest(Map<?, ?> request) {
        handed.add(request.get("component") + "-" + request.get("request"));
        Map<String, Object> changes = serviceRequestChanges(request);
        apply(changes);
        // Powering a zone's media off ends the zone's sleep timer (outside the home's lock: the DIS apps lock first).
        String zone = string(request.get("zone"));
        if (dis != null && zone != null && "PowerOff".equals(request.get("request")) && !String.valueOf(request.get("serviceType")).startsWith("SVC_ENV_")) {
            dis.endSleepTimer(zone);
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> serviceRequestChanges(Map<?, ?> request) {
        Map<String, Object> changes = new LinkedHashMap<>();
        String name = string(request.get("request"));
        if (name == null) {
            return changes;
        }
        String zone = string(request.get("zone"));
        String serviceType = string(request.get("serviceType"));
        Map<Object, Object> args = request.get("requestArgs") instanceof Map ? (Map<Object, Object>) request.get("requestArgs") : new LinkedHashMap<>();

        switch (name) {
            case "PowerOn":
                if (zone != null && serviceType != null && !serviceType.startsWith("SVC_ENV_")) {
                    String service = zone + "-" + string(request.get("component")) + "-" + string(request.get("logicalComponent"))
                            + "-" + string(request.get("variantID")) + "-" + serviceType;
                    changes.put(zone + ".ActiveService", service);
                    changes.put(zone + ".ActiveServices", service);
                    changes.put(zone + ".LastActiveService", service);
                } else if (serviceType != null && serviceType.startsWith("SVC_ENV_")) {
                    changes.put(request.get("component") + "." + request.get("logicalComponent") + ".IsOn", true);
                }
                return changes;
            case "PowerOff":
                powerOff(request, zone, serviceType, changes);
                if (Boolean.TRUE.equals(args.get("RoomOff"))) {
                    setRoomLevels(zone, 0, false, changes);
                }
                return changes;
            case "__RoomLightsOff":
                setRoomLevels(zone, 0, false, changes);
                return changes;
            case "__RoomSetBrightness":
                setRoomLevels(zone, intValue(args.get("BrightnessLevel")), false, changes);
                return changes;
            case "__RoomIncrementBrightness":
                setRoomLevels(zone, intValue(args.get("Magnitude")), true, changes);
                return changes;
            case "__RoomDecrementBrightness":
                setRoomLevels(zone, -intValue(args.get("Magnitude")), true, changes);
                return changes;
            case "__RoomSetFanLevel":
                // FanLevel is the speed (0 Off to 3 High) each fan of the room is set to.
                for (String fan : configuration.fansByRoom.getOrDefault(zone, Collections.emptyList())) {
                    changes.put(fan, Math.max(0, Math.min(3, intValue(args.get("FanLevel")))));
                }
                return changes;
            case "__RoomSetShadeLevel":
                // ShadeLevel is the level (0 closed to 100 open) each shade of the room is set to.
                for (String shade : configuration.shadesByRoom.getOrDefault(zone, Collections.emptyList())) {
                    changes.put(shade, Math.max(0, Math.min(100, intValue(args.get("ShadeLevel")))));
                }
                return changes;
            case "ShadeSet":
            case "ShadeUp":
            case "ShadeDown":
                // The shade at the request's addresses goes to ShadeLevel (0 closed to 100 open), or all the way up or down.
                StringBuilder address = new StringBuilder(zone + " ");
                for (int i = 1; args.get("Address" + i) != null; i++) {
                    address.append(i > 1 ? "," : "").append(args.get("Address" + i));
                }
                String shade = configuration.shadesByAddress.get(address.toString());
                if (shade != null) {
                    changes.put(shade, name.equals("ShadeUp") ? 100 : name.equals("ShadeDown") ? 0 : Math.max(0, Math.min(100, intValue(args.get("ShadeLevel")))));
                }
                return changes;
            default:
                break;
        }

        if (args.get("PartitionNumber") != null && keypadChanges(name, request, args, changes)) {
            return changes;
        }
        Configuration.Light light = findLight(name, zone, args);
        if (light != null) {
            changes.put(light.stateName, lightValue(light, name, args));
            return changes;
        }

        for (Map<String, Object> rule : requestRules) {
            if (name.equals(rule.get("request"))) {
                applyRule(rule, request, args, changes);
            }
        }
        return changes;
    }

    /**
     * A security partition's keypad: digits gather a code; arm away, arm stay or disarm with the user code sets the
     * partition's arming status, status and display lines, another code is refused ("Invalid Code" shown, the arming
     * status reported as it was). False for other keys.
     */
    private boolean keypadChanges(String name, Map<?, ?> request, Map<Object, Object> args, Map<String, Object> changes) {
        String scope = request.get("component") + "." + request.get("logicalComponent") + ".";
        String suffix = "_" + args.get("PartitionNumber");
        StringBuilder code = keypadCodes.computeIfAbsent(scope + suffix, key -> new StringBuilder());
        int digit = KEYPAD_DIGITS.indexOf(name);
        String arming = name.equals("ArmAlarmAway") ? "ArmedAway" : name.equals("ArmAlarmStay") ? "ArmedStay"
                : name.equals("DisarmAlarm") ? "Disarmed" : null;
        if (digit >= 0) {
            code.append(digit);
        } else if (arming != null) {
            boolean valid = code.toString().equals(String.valueOf(userCode));
            code.setLength(0);
            if (!valid) {
                arming = String.valueOf(states.get(scope + "CurrentPartitionArmingStatus" + suffix));
            }
            String status = arming.equals("Disarmed") ? "Ready to Arm" : arming.equals("ArmedAway") ? "Armed Away" : "Armed Stay";
            changes.put(scope + "CurrentPartitionArmingStatus" + suffix, arming);
            changes.put(scope + "CurrentPartitionStatus" + suffix, status);
            changes.put(scope + "CurrentLCDContentsLine1" + suffix, !valid ? "Invalid Code" : arming.equals("Disarmed") ? "System Ready" : "System Armed");
            changes.put(scope + "CurrentLCDContentsLine2" + suffix, status);
        }
        return digit >= 0 || arming != null;
    }

    private void powerOff(Map<?, ?> request, String zone, String serviceType, Map<String, Object> changes) {
        if (zone != null) {
            if (serviceType == null || !serviceType.startsWith("SVC_ENV_")) {
                changes.put(zone + ".ActiveService", "");
                changes.put(zone + ".ActiveServices", "");
            } else {
                changes.put(request.get("component") + "." + request.get("logicalComponent") + ".IsOn", false);
            }
            return;
        }
        String component = string(request.get("component"));
        String logical = string(request.get("logicalComponent"));
        if (component == null) {
            return;
        }
        for (String room : configuration.rooms) {
            Object active = states.get(room + ".ActiveService");
            if (active instanceof String && ((String) active).contains("-" + component + "-" + logical + "-")) {
                changes.put(room + ".ActiveService", "");
                changes.put(room + ".ActiveServices", "");
            }
        }
    }

    /** The changes that set every load of a room (or of the home, for null) to a level. */
    synchronized Map<String, Object> roomLevelChanges(String room, int level) {
        Map<String, Object> changes = new LinkedHashMap<>();
        setRoomLevels(room, level, false, changes);
        return changes;
    }

    /** Sets (or, with relative, moves) the level of every load in a room, or in the home. */
    private void setRoomLevels(String room, int level, boolean relative, Map<String, Object> changes) {
        for (Configuration.Light light : configuration.lightsInRoom(room)) {
            int target = Math.max(0, Math.min(100, relative ? level(light) + level : level));
            if (light.isLevel()) {
                changes.put(light.stateName, levelValue(light, target, null));
            } else if (light.type == Configuration.Light.SWITCH) {
                changes.put(light.stateName, target > 0 ? 1 : 0);
            }
        }
    }

    private Configuration.Light findLight(String request, String zone, Map<Object, Object> args) {
        Configuration.Light match = null;
        for (Configuration.Light light : configuration.lights) {
            if (!light.commands.contains(request) || !addressesMatch(light, args)) {
                continue;
            }
            if (zone == null || zone.equals(light.room) || zone.equals(light.zone)) {
                return light;
            }
            if (match == null) {
                match = light;
            }
        }
        return match;
    }

    private static boolean addressesMatch(Configuration.Light light, Map<Object, Object> args) {
        for (int i = 0; i < light.addresses.size(); i++) {
            Object value = args.get("Address" + (i + 1));
            if (value == null || !light.addresses.get(i).equals(String.valueOf(value))) {
                return false;
            }
        }
        return true;
    }

    private Object lightValue(Configuration.Light light, String request, Map<Object, Object> args) {
        int current = level(light);
        int level;
        if (args.get("DimmerLevel") != null) {
            level = Math.max(0, Math.min(100, intValue(args.get("DimmerLevel"))));
            // "Use the last dimmer value": switching on restores the level the load had.
            if (level > 0 && intValue(args.get("useLastDimmerValue")) == 1 && current == 0 && lastLevels.containsKey(light.stateName)) {
                level = lastLevels.get(light.stateName);
            }
        } else if (light.isButton() || light.onCommands.contains(request) && light.offCommands.contains(request)) {
            level = current > 0 ? 0 : 100;
        } else if (light.offCommands.contains(request)) {
            level = 0;
        } else {
            level = 100;
        }
        if (!light.isLevel()) {
            return level > 0 ? 1 : 0;
        }
        return levelValue(light, level, args.get("bleColor"));
    }

    /** The state value of a level load at a level, in the form its type uses. */
    private Object levelValue(Configuration.Light light, int level, Object color) {
        int last = level(light) > 0 ? level(light) : level;
        String[] current = String.valueOf(states.getOrDefault(light.stateName, "")).split("[,|]");
        if (light.isKelvinCsv()) {
            Object kelvin = color instanceof Map ? ((Map<?, ?>) color).get("kelvin") : null;
            String value = kelvin != null ? String.valueOf(intValue(kelvin)) : current.length > 2 ? current[0] : "2700";
            return value + "," + level + "," + last;
        }
        if (light.isColorCsv()) {
            if (color instanceof Map && ((Map<?, ?>) color).containsKey("red")) {
                Map<?, ?> rgbw = (Map<?, ?>) color;
                return intValue(rgbw.get("red")) + "," + intValue(rgbw.get("green")) + "," + intValue(rgbw.get("blue"))
                        + "," + intValue(rgbw.get("white")) + "," + level + "," + last;
            }
            if (current.length > 3) {
                return current[0] + "," + current[1] + "," + current[2] + "," + current[3] + "," + level + "," + last;
            }
            return "0,0,0,255," + level + "," + last;
        }
        return level;
    }

    /** The level (0-100) of a load from its state. */
    private int level(Configuration.Light light) {
        Object value = states.get(light.stateName);
        if (value == null) {
            return 0;
        }
        String text = String.valueOf(value);
        if (light.isKelvinCsv() && text.contains(",")) {
            String[] parts = text.split("[,|]");
            return intValue(parts[1]);
        }
        if (light.isColorCsv() && text.contains(",")) {
            String[] parts = text.split("[,|]");
            return parts.length > 4 ? intValue(parts[4]) : 0;
        }
        if (!light.isLevel()) {
            return boolValue(value) ? 100 : 0;
        }
        return intValue(value);
    }

    private Object lightingTotal(String state) {
        int dot = state.lastIndexOf('.');
        if (dot <= 0) {
            return null;
        }
        String scope = state.substring(0, dot);
        String name = state.substring(dot + 1);
        if (!name.equals("RoomLightsAreOn") && !name.equals("RoomNumberOfLightsOn") && !name.equals("BrightnessLevel")
                && !name.equals("LightsAreOn")) {
            return null;
        }
        List<Configuration.Light> loads;
        if (scope.equals("global")) {
            loads = configuration.lights;
        } else if (configuration.rooms.contains(scope)) {
            loads = configuration.lightsInRoom(scope);
        } else {
            return null;
        }
        int on = 0;
        int total = 0;
        int counted = 0;
        for (Configuration.Light light : loads) {
            if (light.isLevel() || light.type == Configuration.Light.SWITCH) {
                int level = level(light);
                on += level > 0 ? 1 : 0;
                total += level;
                counted++;
            }
        }
        switch (name) {
            case "RoomLightsAreOn":
            case "LightsAreOn":
                return on > 0;
            case "RoomNumberOfLightsOn":
                return on;
            default:
                return counted > 0 ? total / counted : 0;
        }
    }

    /**
     * A room's fan totals: whether a fan is on, how many are, and the level (0-100) of the fastest, a
     * fan's speed state holding 0 (Off) to 3 (High).
     */
    private Object fanTotal(String state) {
        int dot = state.lastIndexOf('.');
        List<String> fans = dot > 0 ? configuration.fansByRoom.get(state.substring(0, dot)) : null;
        if (fans == null) {
            return null;
        }
        int on = 0;
        int level = 0;
        for (String fan : fans) {
            int speed = intValue(states.get(fan));
            on += speed > 0 ? 1 : 0;
            level = Math.max(level, Math.min(100, speed * 100 / 3));
        }
        switch (state.substring(dot + 1)) {
            case "RoomFansAreOn":
                return on > 0;
            case "RoomNumberOfFansOn":
                return on;
            case "FanLevel":
                return level;
            default:
                return null;
        }
    }

    /** A room's shade totals: whether a shade is open (above 0) and how many are; the home's: whether a shade is open. */
    private Object shadeTotal(String state) {
        int dot = state.lastIndexOf('.');
        List<String> shades = dot > 0 ? configuration.shadesByRoom.get(state.substring(0, dot)) : null;
        if (state.equals("global.ShadesAreOpen")) {
            shades = new ArrayList<>();
            configuration.shadesByRoom.values().forEach(shades::addAll);
        }
        if (shades == null) {
            return null;
        }
        int open = 0;
        for (String shade : shades) {
            open += intValue(states.get(shade)) > 0 ? 1 : 0;
        }
        switch (state.substring(dot + 1)) {
            case "RoomShadesAreOpen":
            case "ShadesAreOpen":
                return open > 0;
            case "RoomNumberOfShadesOpen":
                return open;
            default:
                return null;
        }
    }

    /**
     * A rule of the home data: {"request", "state", and "value" or "delta" (with "min"/"max")}.
     * "state" and "value" may hold {zone}, {component}, {logicalComponent}, {variantID},
     * {serviceType} and {arg:Name}; a rule whose placeholders are missing is skipped.
     */
    private void applyRule(Map<String, Object> rule, Map<?, ?> request, Map<Object, Object> args, Map<String, Object> changes) {
        String state = fill(String.valueOf(rule.get("state")), request, args);
        if (state == null) {
            return;
        }
        Object value;
        if (rule.containsKey("delta")) {
            Object current = changes.containsKey(state) ? changes.get(state) : states.get(state);
            double next = doubleValue(current) + doubleValue(rule.get("delta"));
            if (rule.containsKey("min")) {
                next = Math.max(next, doubleValue(rule.get("min")));
            }
            if (rule.containsKey("max")) {
                next = Math.min(next, doubleValue(rule.get("max")));
            }
            value = next == Math.rint(next) ? (Object) (int) next : (Object) next;
        } else {
            Object template = rule.get("value");
            if (template instanceof String) {
                Matcher whole = PLACEHOLDER.matcher((String) template);
                if (whole.matches()) {
                    value = whole.group(1) != null ? args.get(whole.group(2)) : request.get(whole.group(2));
                } else {
                    value = fill((String) template, request, args);
                }
            } else {
                value = template;
            }
            if (value == null) {
                return;
            }
        }
        changes.put(state, value);
    }

    private static String fill(String template, Map<?, ?> request, Map<Object, Object> args) {
        Matcher matcher = PLACEHOLDER.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            Object value = matcher.group(1) != null ? args.get(matcher.group(2)) : request.get(matcher.group(2));
            if (value == null) {
                return null;
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(String.valueOf(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    Map<String, Object> findUser(String idOrEmail) {
        if (idOrEmail == null) {
            return null;
        }
        for (Map<String, Object> user : users) {
            if (idOrEmail.equals(user.get("user")) || (user.get("email") instanceof String
                    && idOrEmail.equalsIgnoreCase((String) user.get("email")))) {
                return user;
            }
        }
        return null;
    }

    /** The users as the app's SavantUser(Map) reads them: no password or PIN. */
    List<Map<String, Object>> publicUsers() {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> user : users) {
            Map<String, Object> copy = new LinkedHashMap<>(user);
            copy.remove("password");
            copy.remove("pinCode");
            copy.put("pinCodeIsNull", user.get("pinCode") == null);
            result.add(copy);
        }
        return result;
    }

    List<String> rooms() {
        return Collections.unmodifiableList(configuration.rooms);
    }

    static String string(Object value) {
        return value != null ? String.valueOf(value) : null;
    }

    static int intValue(Object value) {
        return (int) Math.round(doubleValue(value));
    }

    static double doubleValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).replaceAll("[^0-9.eE+\\-]", ""));
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    static boolean boolValue(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = (String) value;
            return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("on") || doubleValue(text) > 0;
        }
        return doubleValue(value) != 0;
    }
}
