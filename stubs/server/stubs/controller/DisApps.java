/*
 * Part of the home-controller stand-in (see HomeController): the controller's DIS apps, the
 * services behind the "dis/<app>/..." messages. Each keeps its data (from the home data file,
 * then as the app changes it), answers DIS requests and works out the DIS states the app
 * registers ("dis.<app>.<state>"):
 *   dashboard        scenes, scene tags, scene countdowns, keypad buttons, AV automation scenes, energy commands
 *   energyMonitor    energy tree, totals over an interval, power history
 *   equalizer        presets, room presets, services per room
 *   hvacSchedule     climate schedule profiles, holds
 *   channelFavorites favourite channels per service type
 *   userData         global and per-user settings
 *   sleepTimer       room sleep timers (count down, then power the room off; a room powered off ends its timer)
 * plus the daylight curve of the "dcm" messages and the surround sound speakers of the "mci" messages.
 */
package stubs.controller;

import java.text.SimpleDateFormat;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class DisApps {

    /** Error code the app's scene editor reads as a failed create or update. */
    static final int SCENE_FAILED = 100;
    static final int NOT_FOUND = 1;
    /** Seconds between 1970-01-01 and 2001-01-01, the epoch of the energy app's times. */
    private static final long REFERENCE_EPOCH_SECONDS = 978_307_200L;
    /** A fan's speeds by the names a built scene stores, 0 (Off) to 3 (High). */
    private static final List<String> FAN_SPEEDS = Arrays.asList("Off", "Low", "Med", "High");

    static final class Result {
        final Object results;
        final int errorCode;

        Result(Object results, int errorCode) {
            this.results = results;
            this.errorCode = errorCode;
        }
    }

    private final Home home;
    private final Map<String, Map<String, Object>> scenes = new LinkedHashMap<>();
    private Map<String, Object> keypads = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> presets = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> originalBands = new HashMap<>();
    private final Map<String, String> roomPresets = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
    private final Map<String, List<Map<String, Object>>> favorites = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> globalSettings = new LinkedHashMap<>();
    private final Map<String, Map<String, Map<String, Object>>> userSettings = new HashMap<>();
    private Map<String, Object> energyTree = new LinkedHashMap<>();
    private final Map<String, Object> circuitWatts = new HashMap<>();
    private Map<String, Object> daylightCurve = new LinkedHashMap<>();
    /** The surround sound speakers by MAC address, each with its slot. */
    private final Map<String, Map<String, Object>> wisaSpeakers = new LinkedHashMap<>();
    private final Map<String, ScheduledFuture<?>> sleepTimers = new HashMap<>();
    /** When each running scene countdown ends, by scene id; the ticker reports them every second. */
    private final Map<String, Long> countdownEnds = new LinkedHashMap<>();
    private ScheduledFuture<?> countdownTicker;
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "controller-timers");
        thread.setDaemon(true);
        return thread;
    });

    @SuppressWarnings("unchecked")
    DisApps(Home home, Map<String, Object> data, Map<String, Object> demo) {
        this.home = home;
        Map<String, Object> dis = map(data.get("dis"));

        Map<String, Object> dashboard = map(dis.get("dashboard"));
        List<Object> sceneList = demo.get("scenes") instanceof List ? list(demo.get("scenes")) : list(dashboard.get("scenes"));
        for (Object scene : sceneList) {
            Map<String, Object> copy = new LinkedHashMap<>(map(scene));
            if (copy.get("id") == null) {
                copy.put("id", UUID.randomUUID().toString());
            }
            scenes.put(String.valueOf(copy.get("id")), copy);
        }
        keypads = new LinkedHashMap<>(demo.get("keypads") instanceof Map ? map(demo.get("keypads")) : map(dashboard.get("FetchSceneButtons")));

        Map<String, Object> equalizer = map(dis.get("equalizer"));
        for (Object preset : list(equalizer.get("presets"))) {
            Map<String, Object> copy = new LinkedHashMap<>(map(preset));
            String id = String.valueOf(copy.get("id"));
            copy.put("id", id);
            presets.put(id, copy);
            if ("1".equals(copy.get("isOriginal"))) {
                originalBands.put(id, copyMap(map(copy.get("Bands"))));
            }
        }
        for (Map.Entry<String, Object> entry : map(equalizer.get("roomPresets")).entrySet()) {
            roomPresets.put(entry.getKey(), String.valueOf(entry.getValue()));
        }

        Map<String, Object> hvac = map(dis.get("hvacSchedule"));
        List<Object> profileList = new ArrayList<>(list(hvac.get("profiles")));
        for (Map.Entry<String, Object> entry : map(demo.get("serviceData")).entrySet()) {
            if (entry.getKey().endsWith(".ProfileProperties")) {
                profileList.add(entry.getValue());
            }
        }
        for (Object profile : profileList) {
            Map<String, Object> copy = new LinkedHashMap<>(map(profile));
            copy.putIfAbsent("ProfileZones", new ArrayList<>());
            profiles.put(String.valueOf(copy.get("ProfileName")), copy);
        }
        // Each thermostat runs the schedule assigned to its zone, and holds nothing.
        for (Map.Entry<String, String[]> thermostat : home.configuration.thermostats.entrySet()) {
            home.put(thermostat.getValue()[0] + "IsThermostatHolding_" + thermostat.getValue()[1], false);
            home.put(thermostat.getValue()[0] + "ThermostatHoldUntil_" + thermostat.getValue()[1], "");
            Object schedule = map(hvacState(thermostat.getKey() + ".AssignedSchedule")).get("ProfileName");
            if (schedule != null) {
                home.put(thermostat.getValue()[0] + "ThermostatCurrentSchedule_" + thermostat.getValue()[1], schedule);
            }
        }
        if (hvac.get("SchedulerSettings") != null) {
            home.put("dis.hvacSchedule.SchedulerSettings", hvac.get("SchedulerSettings"));
        }

        Map<String, Object> favoriteLists = demo.get("favorites") instanceof Map ? map(demo.get("favorites")) : map(dis.get("channelFavorites"));
        for (Map.Entry<String, Object> entry : favoriteLists.entrySet()) {
            List<Map<String, Object>> channels = new ArrayList<>();
            for (Object channel : list(entry.getValue())) {
                channels.add(new LinkedHashMap<>(map(channel)));
            }
            favorites.put(entry.getKey(), channels);
        }

        for (Map.Entry<String, Object> entry : map(map(dis.get("userData")).get("global")).entrySet()) {
            Map<String, Object> setting = new LinkedHashMap<>();
            setting.put("value", entry.getValue());
            setting.put("version", 1);
            globalSettings.put(entry.getKey(), setting);
        }

        Map<String, Object> energy = map(data.get("energy"));
        energyTree = new LinkedHashMap<>(map(energy.get("tree")));
        circuitWatts.putAll(map(energy.get("circuitWatts")));
        for (Map.Entry<String, Object> total : energyTotals(new LinkedHashMap<>()).entrySet()) {
            home.put(total.getKey(), total.getValue());
        }
        daylightCurve = new LinkedHashMap<>(map(data.get("daylightCurve")));
        for (Object speaker : list(map(data.get("wisa")).get("speakers"))) {
            wisaSpeakers.put(String.valueOf(map(speaker).get("MAC Address")), new LinkedHashMap<>(map(speaker)));
        }
    }

    void close() {
        timers.shutdownNow();
    }

    // ---------------------------------------------------------------- states

    /**
     * Works out a DIS state ("dis.<app>.<state>") from the apps' data, or null.
     */
    synchronized Object resolve(String key) {
        String[] parts = key.split("\\.", 3);
        if (parts.length < 3) {
            return null;
        }
        String app = parts[1];
        String state = parts[2];
        switch (app) {
            case "dashboard":
                if (state.equals("scenes")) {
                    return sceneSummaries();
                }
                if (state.equals("tags")) {
                    Set<Object> tags = new LinkedHashSet<>();
                    for (Map<String, Object> scene : scenes.values()) {
                        tags.addAll(list(scene.get("tags")));
                    }
                    return new ArrayList<>(tags);
                }
                if (state.equals("FetchSceneButtons")) {
                    return keypads;
                }
                if (state.equals("countdowns")) {
                    Map<String, String> countdowns = new LinkedHashMap<>();
                    for (Map.Entry<String, Long> countdown : countdownEnds.entrySet()) {
                        countdowns.put(countdown.getKey(), remaining(countdown.getValue()));
                    }
                    return countdowns;
                }
                return null;
            case "equalizer":
                return equalizerState(state);
            case "hvacSchedule":
                return hvacState(state);
            case "channelFavorites":
                if (state.startsWith("favorites.")) {
                    List<Map<String, Object>> channels = favorites.get(state.substring("favorites.".length()));
                    return channels != null ? channels : new ArrayList<>();
                }
                return null;
            case "userData":
                if (state.equals("global.setting.update")) {
                    return versions(globalSettings);
                }
                if (state.endsWith("image.update")) {
                    return new LinkedHashMap<>();
                }
                return null;
            default:
                return null;
        }
    }

    /** "dis.userData.user.*" states belong to the signed-in user. */
    synchronized Object resolveForUser(String key, String user) {
        if (key.equals("dis.userData.user.setting.update")) {
            return versions(userSettings.computeIfAbsent(String.valueOf(user), u -> new LinkedHashMap<>()));
        }
        if (key.equals("dis.userData.user.image.update")) {
            return new LinkedHashMap<>();
        }
        return null;
    }

    // ---------------------------------------------------------------- requests

    /**
     * Handles one DIS request. Changed states are pushed through the home afterwards.
     */
    Result request(String app, String request, Map<Object, Object> args, String user) {
        if (request == null) {
            return new Result(null, NOT_FOUND);
        }
        Map<Object, Object> arguments = args != null ? args : new LinkedHashMap<>();
        Result result;
        String refresh = "dis." + app + ".";
        synchronized (this) {
            switch (app) {
                case "dashboard":
                    result = dashboard(request, arguments);
                    break;
                case "energyMonitor":
                    result = energyMonitor(request, arguments);
                    refresh = null;
                    break;
                case "equalizer":
                    result = equalizer(request, arguments);
                    break;
                case "hvacSchedule":
                    result = hvacSchedule(request, arguments);
                    break;
                case "channelFavorites":
                    result = channelFavorites(request, arguments);
                    break;
                case "userData":
                    result = userData(request, arguments, user);
                    break;
                case "sleepTimer":
                    result = sleepTimer(request, arguments);
                    refresh = null;
                    break;
                default:
                    result = new Result(null, NOT_FOUND);
                    refresh = null;
                    break;
            }
        }
        if (refresh != null) {
            home.refresh(refresh);
        }
        return result;
    }

    private Result dashboard(String request, Map<Object, Object> args) {
        String id = Home.string(args.get("id"));
        Map<String, Object> scene = id != null ? scenes.get(id) : null;
        switch (request) {
            case "FetchScene":
                return scene != null ? new Result(scene, 0) : new Result(null, NOT_FOUND);
            case "ApplyScene":
                if (scene == null) {
                    return new Result(null, NOT_FOUND);
                }
                home.apply(sceneChanges(scene));
                return new Result(null, 0);
            case "CreateScene":
            case "UpdateScene": {
                Map<String, Object> item = stringKeys(args);
                boolean create = request.equals("CreateScene") || item.get("id") == null;
                String name = Home.string(item.get("name"));
                if (item.get("systemUser") == null && (name == null || name.trim().isEmpty())) {
                    return new Result(null, SCENE_FAILED); // refused as a taken name is
                }
                for (Map<String, Object> other : scenes.values()) {
                    boolean sameScene = !create && other.get("id").equals(item.get("id"));
                    if (!sameScene && name != null && other.get("systemUser") == null && item.get("systemUser") == null
                            && name.equalsIgnoreCase(Home.string(other.get("name")))) {
                        return new Result(null, SCENE_FAILED);
                    }
                }
                if (create) {
                    item.put("id", UUID.randomUUID().toString());
                } else if (!scenes.containsKey(String.valueOf(item.get("id")))) {
                    return new Result(null, SCENE_FAILED);
                }
                item.put("tags", sceneRooms(item));
                scenes.put(String.valueOf(item.get("id")), item);
                return new Result(item.get("id"), 0);
            }
            case "RemoveScene":
                return scenes.remove(String.valueOf(id)) != null ? new Result(null, 0) : new Result(null, NOT_FOUND);
            case "OrderScenes": {
                Map<String, Map<String, Object>> ordered = new LinkedHashMap<>();
                for (Object sceneId : list(args.get("order"))) {
                    Map<String, Object> item = scenes.get(String.valueOf(sceneId));
                    if (item != null) {
                        ordered.put(String.valueOf(sceneId), item);
                    }
                }
                ordered.putAll(scenes);
                scenes.clear();
                scenes.putAll(ordered);
                return new Result(null, 0);
            }
            case "ActivateSchedule":
            case "DeactivateSchedule":
                if (scene == null) {
                    return new Result(null, NOT_FOUND);
                }
                scene.put("isActive", request.equals("ActivateSchedule"));
                countdownEnds.remove(id);
                Map<String, Object> schedule = map(map(scene.get("definition")).get("schedule"));
                if (request.equals("ActivateSchedule") && "countdown".equals(schedule.get("type"))) {
                    // a countdown starts now and runs its scheduled seconds
                    countdownEnds.put(id, System.currentTimeMillis() + Math.round(Home.doubleValue(schedule.get("scheduledTime")) * 1000));
                    if (countdownTicker == null) {
                        countdownTicker = timers.scheduleAtFixedRate(this::tickCountdowns, 1, 1, TimeUnit.SECONDS);
                    }
                }
                return new Result(null, 0);
            case "CaptureScene":
                return new Result(captureScene(), 0);
            case "SuggestSceneNames": {
                List<String> names = new ArrayList<>();
                for (String room : home.rooms()) {
                    for (String suffix : new String[]{" Evening", " Off", " Movie"}) {
                        names.add(room + suffix);
                    }
                }
                for (String generic : new String[]{"Good Morning", "Good Night", "Dinner", "Away", "Welcome Home"}) {
                    names.add(generic);
                }
                for (Map<String, Object> other : scenes.values()) {
                    names.remove(Home.string(other.get("name")));
                }
                return new Result(names, 0);
            }
            case "GetAVAutomationScenes": {
                List<Object> automation = new ArrayList<>();
                for (Map<String, Object> item : scenes.values()) {
                    if ("AVAutomation".equals(item.get("systemUser"))) {
                        automation.add(item);
                    }
                }
                return new Result(automation, 0);
            }
            case "AssignSceneToButton":
                return assignSceneToButton(args);
            case "EnergyCommand":
                return energyCommand(args);
            default:
                return new Result(null, NOT_FOUND);
        }
    }

    private List<Object> sceneSummaries() {
        List<Object> summaries = new ArrayList<>();
        for (Map<String, Object> scene : scenes.values()) {
            if (scene.get("systemUser") != null) {
                continue;
            }
            Map<String, Object> summary = new LinkedHashMap<>(scene);
            summary.remove("definition");
            Object schedule = map(scene.get("definition")).get("schedule");
            summary.put("isScheduled", schedule != null);
            if (schedule != null) {
                Map<String, Object> definition = new LinkedHashMap<>();
                definition.put("schedule", schedule);
                summary.put("definition", definition);
            }
            summaries.add(summary);
        }
        return summaries;
    }

    /** A scene's tags, which the app shows as its rooms: the rooms its services name and those its power part turns on or off. */
    private List<Object> sceneRooms(Map<String, Object> scene) {
        List<Object> rooms = new ArrayList<>();
        Map<String, Object> power = map(map(scene.get("definition")).get("power"));
        List<Object> powered = new ArrayList<>(map(power.get("rooms")).keySet());
        powered.addAll(Home.boolValue(power.get("allOff")) ? home.rooms() : list(power.get("lightingOff")));
        for (Object services : map(scene.get("definition")).values()) {
            for (Object service : map(services).values()) {
                for (Object room : list(map(service).get("rooms"))) {
                    addOnce(rooms, room);
                }
            }
        }
        for (Object room : powered) {
            addOnce(rooms, room);
        }
        return rooms;
    }

    /** The state changes a scene makes: power, volumes and the states of its services. */
    private Map<String, Object> sceneChanges(Map<String, Object> scene) {
        Map<String, Object> changes = new LinkedHashMap<>();
        Map<String, Object> definition = map(scene.get("definition"));
        Map<String, Object> power = map(definition.get("power"));
        List<String> lightsOff = new ArrayList<>();
        if (Home.boolValue(power.get("allOff"))) {
            for (String room : home.rooms()) {
                changes.put(room + ".ActiveService", "");
                changes.put(room + ".ActiveServices", "");
                lightsOff.add(room);
            }
        }
        for (Object room : list(power.get("lightingOff"))) {
            lightsOff.add(String.valueOf(room));
        }
        for (String room : lightsOff) {
            changes.putAll(home.roomLevelChanges(room, 0));
        }
        for (Map.Entry<String, Object> room : map(power.get("rooms")).entrySet()) {
            for (String service : map(room.getValue()).keySet()) {
                changes.put(room.getKey() + ".ActiveService", service);
                changes.put(room.getKey() + ".ActiveServices", service);
                changes.put(room.getKey() + ".LastActiveService", service);
            }
        }
        for (Map.Entry<String, Object> volume : map(definition.get("volume")).entrySet()) {
            changes.put(volume.getKey() + ".CurrentVolume", Home.intValue(volume.getValue()));
        }
        for (String type : new String[]{"lighting", "shade", "fan", "hvac", "hvacSSP", "av", "garage", "doorLock"}) {
            for (Map.Entry<String, Object> service : map(definition.get(type)).entrySet()) {
                for (Map.Entry<String, Object> state : map(map(service.getValue()).get("states")).entrySet()) {
                    Object value = state.getValue();
                    if (value instanceof String && ((String) value).matches("-?\\d+")) {
                        value = Integer.parseInt((String) value);
                    }
                    // A built scene keys each state by its name on the device (its key here), and a fan by its speed's name.
                    String key = state.getKey().startsWith(service.getKey() + ".") ? state.getKey() : service.getKey() + "." + state.getKey();
                    if (FAN_SPEEDS.contains(value) && home.get(key) instanceof Number) {
                        value = FAN_SPEEDS.indexOf(value);
                    }
                    changes.put(key, value);
                }
            }
        }
        return changes;
    }

    /** A new scene holding the current levels of the loads that are on, grouped by service. */
    private Map<String, Object> captureScene() {
        Map<String, Object> lighting = new LinkedHashMap<>();
        for (Configuration.Light light : home.configuration.lights) {
            Object value = home.get(light.stateName);
            if (value == null || Home.doubleValue(value) == 0 && !String.valueOf(value).contains(",")) {
                continue;
            }
            String scope = null;
            for (Map<String, Object> service : home.configuration.services) {
                if ("SVC_ENV_LIGHTING".equals(service.get("serviceType"))
                        && (String.valueOf(light.zone).equals(service.get("zone")) || String.valueOf(light.room).equals(service.get("zone")))) {
                    scope = service.get("component") + "." + service.get("logicalComponent");
                    break;
                }
            }
            if (scope == null) {
                continue;
            }
            Map<String, Object> entry = map(lighting.get(scope));
            if (entry.isEmpty()) {
                entry = new LinkedHashMap<>();
                entry.put("serviceID", "SVC_ENV_LIGHTING");
                entry.put("rooms", new ArrayList<>());
                entry.put("zones", new ArrayList<>());
                entry.put("states", new LinkedHashMap<>());
                lighting.put(scope, entry);
            }
            addOnce(list(entry.get("rooms")), light.room);
            addOnce(list(entry.get("zones")), light.zone);
            map(entry.get("states")).put(light.stateName, String.valueOf(value));
        }
        Map<String, Object> volume = new LinkedHashMap<>();
        for (String room : home.rooms()) {
            Object level = home.get(room + ".CurrentVolume");
            Object active = home.get(room + ".ActiveService");
            if (level != null && active instanceof String && !((String) active).isEmpty()) {
                volume.put(room, Home.intValue(level));
            }
        }
        Map<String, Object> definition = new LinkedHashMap<>();
        definition.put("lighting", lighting);
        definition.put("volume", volume);
        Map<String, Object> scene = new LinkedHashMap<>();
        scene.put("name", "");
        scene.put("isGlobal", false);
        scene.put("tags", new ArrayList<>());
        scene.put("definition", definition);
        return scene;
    }

    private Result assignSceneToButton(Map<Object, Object> args) {
        String controller = Home.string(args.get("Controller"));
        String button = Home.string(args.get("ButtonNumber"));
        String sceneId = Home.string(args.get("SceneID"));
        for (Object room : map(keypads.get("Rooms")).values()) {
            for (Object keypad : map(room).values()) {
                Map<String, Object> definition = map(keypad);
                if (controller != null && controller.equals(definition.get("Controller")) && definition.get(button) instanceof Map) {
                    Map<String, Object> entry = map(definition.get(button));
                    if (sceneId == null) {
                        entry.remove("SceneID");
                        entry.remove("Scene Name");
                    } else {
                        Map<String, Object> scene = scenes.get(sceneId);
                        entry.put("SceneID", sceneId);
                        entry.put("Scene Name", scene != null ? scene.get("name") : "");
                    }
                    return new Result(null, 0);
                }
            }
        }
        return new Result(null, NOT_FOUND);
    }

    // ---------------------------------------------------------------- energy

    private Result energyCommand(Map<Object, Object> args) {
        String command = Home.string(args.get("commandName"));
        Object value = args.get("value");
        Map<String, Object> changes = new LinkedHashMap<>();
        if ("setEnergyOnlyLoad".equals(command)) {
            String label = Home.string(args.get("loadName"));
            for (Map.Entry<String, Object> node : energyTree.entrySet()) {
                Map<String, Object> circuit = map(node.getValue());
                if (node.getKey().startsWith("Energy.Circuit") && label != null && label.equals(circuit.get("Label"))
                        && circuit.get("LoadControlState") != null) {
                    boolean on = Home.boolValue(value);
                    changes.put(String.valueOf(circuit.get("LoadControlState")), on);
                    changes.put(node.getKey() + ".Power", on ? Home.intValue(circuitWatts.get(node.getKey())) : 0);
                }
            }
            if (changes.isEmpty()) {
                return new Result(null, NOT_FOUND);
            }
            changes.putAll(energyTotals(changes));
        } else if ("SetEnergyMode".equals(command)) {
            int mode = Home.intValue(value);
            changes.put("Energy.Mode", mode);
            changes.put("Energy.Mode.IsIslandMode", mode == 2);
        } else if ("SetSelectedVCLP".equals(command)) {
            changes.put("Energy.Mode.CLPMode", Home.string(value));
        } else {
            return new Result(null, NOT_FOUND);
        }
        home.apply(changes);
        return new Result(null, 0);
    }

    /**
     * Home consumption, production (negative watts), net, each group's sum and the battery's charge (its percentage
     * circuit, which no group adds as watts) after some circuits changed.
     */
    private Map<String, Object> energyTotals(Map<String, Object> pending) {
        double consumption = 0;
        double production = 0;
        double storage = 0;
        for (Map.Entry<String, Object> node : energyTree.entrySet()) {
            if (!node.getKey().startsWith("Energy.Circuit")) {
                continue;
            }
            String key = node.getKey() + ".Power";
            double power = Home.doubleValue(pending.containsKey(key) ? pending.get(key) : home.get(key));
            Object classification = map(node.getValue()).get("Classification");
            if ("Production".equals(classification)) {
                production += power;
            } else if ("Consumption".equals(classification)) {
                consumption += power;
            } else if (isPercentage(node.getKey())) {
                storage = power;
            }
        }
        Map<String, Object> totals = new LinkedHashMap<>();
        totals.put("Energy.Total.Storage.Percent", (int) Math.round(storage));
        totals.put("Energy.Total.Consumption.Power", (int) Math.round(consumption));
        totals.put("Energy.Total.Production.Power", (int) Math.round(production));
        totals.put("Energy.Total.Net.Power", (int) Math.round(consumption + production));
        for (String group : energyTree.keySet()) {
            if (group.startsWith("Energy.Group")) {
                double sum = 0;
                for (String circuit : energyTree.keySet()) {
                    if (circuit.startsWith("Energy.Circuit") && isUnder(circuit, group) && !isPercentage(circuit)) {
                        String key = circuit + ".Power";
                        sum += Home.doubleValue(pending.containsKey(key) ? pending.get(key) : home.get(key));
                    }
                }
                totals.put(group + ".Power", (int) Math.round(sum));
            }
        }
        return totals;
    }

    private Result energyMonitor(String request, Map<Object, Object> args) {
        switch (request) {
            case "FetchEnergyTree":
                return new Result(energyTree, 0);
            case "FetchEnergyPowerTotalForMonitors": {
                double start = Home.doubleValue(args.get("StartTime"));
                double end = Home.doubleValue(args.get("EndTime"));
                double now = System.currentTimeMillis() / 1000.0 - REFERENCE_EPOCH_SECONDS;
                double hours = Math.max(0, Math.min(end, now) - start) / 3600.0;
                Map<String, Object> totals = new LinkedHashMap<>();
                for (Object monitor : list(args.get("Monitors"))) {
                    String node = String.valueOf(monitor);
                    Map<String, Object> total = new LinkedHashMap<>();
                    // The period total is not metered: it is the node's present power times the
                    // hours asked for, cut off at now. For example, 1500 W over a 2-hour span
                    // gives 1500 × 2 / 1000 = 3.0 kWh.
                    total.put("PeriodTotalkWh", nodePower(node) * hours / 1000.0);
                    // Echoed as text so that the app reads back exactly the times it asked for.
                    total.put("StartDate", Double.toString(start));
                    total.put("EndDate", Double.toString(end));
                    totals.put(node, total);
                }
                return new Result(totals, 0);
            }
            case "FetchRawEnergyDataForMonitors": {
                long start = REFERENCE_EPOCH_SECONDS + (long) Home.doubleValue(args.get("StartTime"));
                long end = Math.min(REFERENCE_EPOCH_SECONDS + (long) Home.doubleValue(args.get("EndTime")), System.currentTimeMillis() / 1000);
                String span = Home.string(args.get("TimeSpan"));
                long step = "Hour".equals(span) ? 300 : "Day".equals(span) ? 3600 : "Week".equals(span) ? 6 * 3600 : 86_400;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Map<String, Object> history = new LinkedHashMap<>();
                for (Object monitor : list(args.get("Monitors"))) {
                    String node = String.valueOf(monitor);
                    double power = nodePower(node);
                    List<Object> points = new ArrayList<>();
                    for (long time = Math.max(start, end - 1999 * step); time <= end; time += step) { // the newest 2000 points
                        // A daily curve around the node's power: lower at night, higher in the evening; a day's
                        // point (a year's span) also varies from day to day.
                        double hour = ((time % 86_400) / 3600.0);
                        // These points are not recorded readings; each is worked out from the
                        // node's present power. The factor is 0.6 at 06:00 UTC and 1.4 at 18:00
                        // UTC, so a node drawing 1000 W reports 600 and 1400 at those hours.
                        double factor = 1 + 0.4 * Math.sin((hour - 12) / 24.0 * 2 * Math.PI) + (step == 86_400 ? 0.1 * Math.sin(time / 86_400.0) : 0);
                        Map<String, Object> point = new LinkedHashMap<>();
                        point.put("date", format.format(new Date(time * 1000)));
                        point.put("numericValue", Math.round(power * factor));
                        points.add(point);
                    }
                    history.put(node, points);
                }
                return new Result(history, 0);
            }
            default:
                return new Result(null, NOT_FOUND);
        }
    }

    /** Live power of an energy node ("<id>.Power"); a group adds up the circuits under it. */
    private double nodePower(String monitor) {
        String id = monitor.endsWith(".Power") ? monitor.substring(0, monitor.length() - ".Power".length()) : monitor;
        Object power = home.get(id + ".Power");
        if (power != null) {
            return Home.doubleValue(power);
        }
        double sum = 0;
        for (Map.Entry<String, Object> node : energyTree.entrySet()) {
            if (node.getKey().startsWith("Energy.Circuit") && isUnder(node.getKey(), id) && !isPercentage(node.getKey())) {
                sum += Home.doubleValue(home.get(node.getKey() + ".Power"));
            }
        }
        return sum;
    }

    /** A battery's charge in percent (ProductionType BatteryPercentage), not watts. */
    private boolean isPercentage(String node) {
        return "BatteryPercentage".equals(map(energyTree.get(node)).get("ProductionType"));
    }

    private boolean isUnder(String node, String group) {
        String parent = Home.string(map(energyTree.get(node)).get("Parent ID"));
        for (int depth = 0; parent != null && depth < 16; depth++) {
            if (parent.equals(group)) {
                return true;
            }
            parent = Home.string(map(energyTree.get(parent)).get("Parent ID"));
        }
        return false;
    }

    // ---------------------------------------------------------------- equalizer

    private Object equalizerState(String state) {
        if (state.equals("presetsList")) {
            return new LinkedHashMap<>(presets);
        }
        if (state.equals("activeZonePresets")) {
            Map<String, Object> active = new LinkedHashMap<>();
            for (Map.Entry<String, String> room : roomPresets.entrySet()) {
                Map<String, Object> preset = presets.get(room.getValue());
                if (preset == null) {
                    continue;
                }
                Map<String, Object> entry = map(active.get(room.getValue()));
                if (entry.isEmpty()) {
                    entry = new LinkedHashMap<>();
                    entry.put("Label", preset.get("Label"));
                    entry.put("Zones", new LinkedHashMap<>());
                    active.put(room.getValue(), entry);
                }
                map(entry.get("Zones")).put(room.getKey(), new ArrayList<>());
            }
            return active;
        }
        if (state.endsWith(".presetSettings")) {
            String label = state.substring(0, state.length() - ".presetSettings".length());
            for (Map<String, Object> preset : presets.values()) {
                if (label.equals(preset.get("Label"))) {
                    List<Object> settings = new ArrayList<>();
                    settings.add(preset);
                    return settings;
                }
            }
            return null;
        }
        if (state.endsWith(".servicesForZone")) {
            String room = state.substring(0, state.length() - ".servicesForZone".length());
            List<Object> services = new ArrayList<>();
            for (Map<String, Object> service : home.configuration.services) {
                Object type = service.get("serviceType");
                if (room.equals(service.get("zone")) && type instanceof String && ((String) type).startsWith("SVC_AV")) {
                    services.add(service.get("zone") + "-" + service.get("component") + "-" + service.get("logicalComponent")
                            + "-" + service.get("serviceVariantID") + "-" + type);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put(room, services);
            return result;
        }
        return null;
    }

    private Result equalizer(String request, Map<Object, Object> args) {
        String id = Home.string(args.get("PresetID"));
        Map<String, Object> preset = id != null ? presets.get(id) : null;
        Map<String, Object> settings = map(args.get("Settings"));
        switch (request) {
            case "ApplyPreset":
                if (preset == null) {
                    return new Result(null, NOT_FOUND);
                }
                if (settings.get("Bands") != null) {
                    mergeBands(preset, map(settings.get("Bands")));
                }
                for (String room : map(settings.get("Zones")).keySet()) {
                    roomPresets.put(room, id);
                }
                return new Result(null, 0);
            case "CopyPreset": {
                if (preset == null) {
                    return new Result(null, NOT_FOUND);
                }
                int next = 1;
                for (String existing : presets.keySet()) {
                    next = Math.max(next, Home.intValue(existing) + 1);
                }
                Map<String, Object> copy = copyMap(preset);
                copy.put("id", String.valueOf(next));
                copy.put("Label", Home.string(args.get("Label")));
                copy.put("Default", "0");
                copy.put("isOriginal", "0");
                if (settings.get("Bands") != null) {
                    mergeBands(copy, map(settings.get("Bands")));
                }
                presets.put(String.valueOf(next), copy);
                return new Result(String.valueOf(next), 0);
            }
            case "RemovePreset":
                if (preset == null || "1".equals(preset.get("Default"))) {
                    return new Result(null, NOT_FOUND);
                }
                presets.remove(id);
                String flat = presets.values().stream().filter(p -> "1".equals(p.get("Default"))).map(p -> String.valueOf(p.get("id"))).findFirst().orElse(null);
                roomPresets.replaceAll((room, used) -> id.equals(used) ? flat : used);
                return new Result(null, 0);
            case "RenamePresets":
                for (Map.Entry<Object, Object> rename : args.entrySet()) {
                    Map<String, Object> renamed = presets.get(String.valueOf(rename.getKey()));
                    if (renamed != null) {
                        renamed.put("Label", Home.string(rename.getValue()));
                    }
                }
                return new Result(null, 0);
            case "ResetPreset":
                if (preset == null || !originalBands.containsKey(id)) {
                    return new Result(null, NOT_FOUND);
                }
                preset.put("Bands", copyMap(originalBands.get(id)));
                return new Result(null, 0);
            default:
                return new Result(null, NOT_FOUND);
        }
    }

    private static void mergeBands(Map<String, Object> preset, Map<String, Object> bands) {
        Map<String, Object> current = map(preset.get("Bands"));
        for (Map.Entry<String, Object> band : bands.entrySet()) {
            Map<String, Object> values = new LinkedHashMap<>(map(current.get(band.getKey())));
            for (Map.Entry<String, Object> value : map(band.getValue()).entrySet()) {
                // The app reads every band value as text.
                values.put(value.getKey(), Home.string(value.getValue()));
            }
            current.put(band.getKey(), values);
        }
        preset.put("Bands", current);
    }

    // ---------------------------------------------------------------- climate schedules

    private Object hvacState(String state) {
        if (state.equals("Schedules")) {
            Map<String, Object> schedules = new LinkedHashMap<>();
            int index = 0;
            for (Map<String, Object> profile : profiles.values()) {
                schedules.put("schedule" + index++, profile);
            }
            return schedules;
        }
        if (state.equals("ProfileNamesAndDates")) {
            Map<String, Object> names = new LinkedHashMap<>();
            for (Map<String, Object> profile : profiles.values()) {
                Map<String, Object> summary = new LinkedHashMap<>();
                summary.put("Active", profile.get("Active"));
                summary.put("DateRange", profile.get("DateRange"));
                summary.put("ProfileDays", profile.get("ProfileDays"));
                names.put(String.valueOf(profile.get("ProfileName")), summary);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("ProfileNamesAndDates", names);
            return result;
        }
        if (state.endsWith(".AssignedSchedule")) {
            String zone = state.substring(0, state.length() - ".AssignedSchedule".length());
            for (Map<String, Object> profile : profiles.values()) {
                if (Home.boolValue(profile.get("Active")) && (list(profile.get("ProfileZones")).isEmpty()
                        || list(profile.get("ProfileZones")).contains(zone))) {
                    Map<String, Object> assigned = new LinkedHashMap<>();
                    assigned.put("ProfileName", profile.get("ProfileName"));
                    return assigned;
                }
            }
            return new LinkedHashMap<>();
        }
        return null;
    }

    /**
     * Each thermostat runs the active schedule assigned to its zone (none when no schedule is): it reports the
     * schedule's name and takes the set points of the schedule's point that runs now (the last one started today, or
     * yesterday's last), heat and cool as the schedule's mode uses them.
     */
    private void runSchedules() {
        String now = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        Map<String, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> thermostat : home.configuration.thermostats.entrySet()) {
            String[] at = thermostat.getValue();
            Map<String, Object> running = profiles.get(String.valueOf(map(hvacState(thermostat.getKey() + ".AssignedSchedule")).get("ProfileName")));
            changes.put(at[0] + "ThermostatCurrentSchedule_" + at[1], running != null ? running.get("ProfileName") : "");
            List<Object> points = running != null ? list(map(running.get("ProfileSetPoints")).get("TemperaturePoints")) : new ArrayList<>();
            Map<String, Object> point = points.isEmpty() ? null : map(points.get(points.size() - 1));
            for (Object each : points) {
                if (String.valueOf(map(each).get("time")).compareTo(now) <= 0) {
                    point = map(each);
                }
            }
            if (point == null) {
                continue;
            }
            // The points are fractions of the scheduler's temperature range, 45-95 unless its settings give one.
            Map<String, Object> bounds = map(map(home.get("dis.hvacSchedule.SchedulerSettings")).get("ProfileProperties"));
            double min = bounds.get("TemperaturePointMin") != null ? ((Number) bounds.get("TemperaturePointMin")).doubleValue() : 45;
            double range = (bounds.get("TemperaturePointMax") != null ? ((Number) bounds.get("TemperaturePointMax")).doubleValue() : 95) - min;
            if (!"Cool".equals(running.get("Mode")) && point.get("heatPoint") != null) {
                changes.put(at[0] + "ThermostatCurrentHeatPoint_" + at[1], Math.round(min + ((Number) point.get("heatPoint")).doubleValue() * range));
            }
            if (!"Heat".equals(running.get("Mode")) && point.get("coolPoint") != null) {
                changes.put(at[0] + "ThermostatCurrentCoolPoint_" + at[1], Math.round(min + ((Number) point.get("coolPoint")).doubleValue() * range));
            }
        }
        home.apply(changes);
    }

    private Result hvacSchedule(String request, Map<Object, Object> args) {
        String name = Home.string(args.get("ProfileName"));
        switch (request) {
            case "SaveProfileProperties": {
                Map<String, Object> profile = stringKeys(args);
                Object oldName = profile.remove("OldProfileName");
                if (oldName != null) {
                    profiles.remove(String.valueOf(oldName));
                }
                profiles.put(name, profile);
                runSchedules();
                return new Result(null, 0);
            }
            case "AddProfile": {
                Map<String, Object> profile = new LinkedHashMap<>();
                profile.put("ProfileName", name);
                profile.put("Active", false);
                profile.put("ProfileDays", new ArrayList<>());
                profile.put("ProfileZones", new ArrayList<>());
                profiles.put(name, profile);
                return new Result(null, 0);
            }
            case "DeleteProfile":
                if (profiles.remove(name) == null) {
                    return new Result(null, NOT_FOUND);
                }
                runSchedules();
                return new Result(null, 0);
            case "ActivateProfile": {
                Map<String, Object> profile = profiles.get(name);
                if (profile == null) {
                    return new Result(null, NOT_FOUND);
                }
                profile.put("Active", Home.boolValue(args.get("Active")));
                runSchedules();
                return new Result(null, 0);
            }
            case "HoldUntil":
            case "ClearHold": {
                String zone = Home.string(args.get("zone"));
                if (zone == null) {
                    return new Result(null, NOT_FOUND);
                }
                String[] thermostat = home.configuration.thermostats.get(zone);
                if (thermostat == null) {
                    return new Result(null, NOT_FOUND);
                }
                // The thermostat reports the hold and, as its hold-until, "indefinitely" or the time it ends.
                int duration = Home.intValue(args.get("duration"));
                Map<String, Object> hold = new LinkedHashMap<>();
                hold.put(thermostat[0] + "IsThermostatHolding_" + thermostat[1], request.equals("HoldUntil"));
                hold.put(thermostat[0] + "ThermostatHoldUntil_" + thermostat[1], !request.equals("HoldUntil") ? ""
                        : duration < 0 ? "indefinitely" : new SimpleDateFormat("h:mm a").format(new Date(System.currentTimeMillis() + duration * 1000L)));
                home.apply(hold);
                return new Result(null, 0);
            }
            default:
                return new Result(null, NOT_FOUND);
        }
    }

    // ---------------------------------------------------------------- favourites

    private Result channelFavorites(String request, Map<Object, Object> args) {
        String type = Home.string(args.get("SVC_TYPE"));
        String id = Home.string(args.get("id"));
        switch (request) {
            case "CreateFavorite": {
                if (type == null) {
                    return new Result(null, NOT_FOUND);
                }
                List<Map<String, Object>> channels = favorites.computeIfAbsent(type, t -> new ArrayList<>());
                Map<String, Object> channel = stringKeys(args);
                channel.remove("SVC_TYPE");
                channel.put("id", UUID.randomUUID().toString());
                channel.put("order", channels.size());
                channels.add(channel);
                return new Result(channel.get("id"), 0);
            }
            case "UpdateFavorite":
                for (List<Map<String, Object>> channels : favorites.values()) {
                    for (Map<String, Object> channel : channels) {
                        if (id != null && id.equals(channel.get("id"))) {
                            Map<String, Object> update = stringKeys(args);
                            update.remove("SVC_TYPE");
                            channel.putAll(update);
                            return new Result(null, 0);
                        }
                    }
                }
                return new Result(null, NOT_FOUND);
            case "RemoveFavorite":
                for (List<Map<String, Object>> channels : favorites.values()) {
                    if (channels.removeIf(channel -> id != null && id.equals(channel.get("id")))) {
                        return new Result(null, 0);
                    }
                }
                return new Result(null, NOT_FOUND);
            case "OrderFavorites": {
                List<Map<String, Object>> channels = type != null ? favorites.get(type) : null;
                if (channels == null) {
                    return new Result(null, NOT_FOUND);
                }
                List<Map<String, Object>> ordered = new ArrayList<>();
                for (Object channelId : list(args.get("order"))) {
                    for (Map<String, Object> channel : channels) {
                        if (String.valueOf(channelId).equals(channel.get("id"))) {
                            ordered.add(channel);
                        }
                    }
                }
                for (Map<String, Object> channel : channels) {
                    if (!ordered.contains(channel)) {
                        ordered.add(channel);
                    }
                }
                for (int i = 0; i < ordered.size(); i++) {
                    ordered.get(i).put("order", i);
                }
                channels.clear();
                channels.addAll(ordered);
                return new Result(null, 0);
            }
            case "FetchSystemImages":
                return new Result(new ArrayList<>(), 0);
            default:
                return new Result(null, NOT_FOUND);
        }
    }

    // ---------------------------------------------------------------- user data

    private Result userData(String request, Map<Object, Object> args, String user) {
        String key = Home.string(args.get("key"));
        boolean global = Home.boolValue(args.get("global"));
        Map<String, Map<String, Object>> store = global ? globalSettings
                : userSettings.computeIfAbsent(String.valueOf(user), u -> new LinkedHashMap<>());
        switch (request) {
            case "SaveSetting": {
                if (key == null) {
                    return new Result(null, NOT_FOUND);
                }
                Map<String, Object> setting = store.computeIfAbsent(key, k -> new LinkedHashMap<>());
                setting.put("value", args.get("value"));
                setting.put("version", Home.intValue(setting.get("version")) + 1);
                if (global) {
                    TrueImages.saved(home, key, args.get("value"));
                }
                return new Result(settingResult(key, setting, global), 0);
            }
            case "DeleteSetting":
                return store.remove(key) != null ? new Result(null, 0) : new Result(null, NOT_FOUND);
            case "FetchSetting": {
                Map<String, Object> setting = key != null ? store.get(key) : null;
                if (setting == null) {
                    Map<String, Object> missing = new LinkedHashMap<>();
                    missing.put("key", key);
                    missing.put("global", global);
                    return new Result(missing, NOT_FOUND);
                }
                return new Result(settingResult(key, setting, global), 0);
            }
            case "DeleteImage":
                return new Result(null, 0);
            default:
                return new Result(null, NOT_FOUND);
        }
    }

    private static Map<String, Object> settingResult(String key, Map<String, Object> setting, boolean global) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("key", key);
        result.put("value", setting.get("value"));
        result.put("version", setting.get("version"));
        result.put("global", global);
        return result;
    }

    private static Map<String, Object> versions(Map<String, Map<String, Object>> settings) {
        Map<String, Object> versions = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> setting : settings.entrySet()) {
            versions.put(setting.getKey(), setting.getValue().get("version"));
        }
        return versions;
    }

    // ---------------------------------------------------------------- sleep timers

    private Result sleepTimer(String request, Map<Object, Object> args) {
        String zone = Home.string(args.get("zone"));
        if (zone == null) {
            return new Result(null, NOT_FOUND);
        }
        ScheduledFuture<?> running = sleepTimers.remove(zone);
        if (running != null) {
            running.cancel(false);
        }
        if (request.equals("armTimer")) {
            int minutes = Home.intValue(args.get("minutes"));
            if (minutes <= 0) {
                return new Result(null, NOT_FOUND);
            }
            long endsAt = System.currentTimeMillis() + minutes * 60_000L;
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put(zone + ".SleepTimerActive", 1);
            changes.put(zone + ".SleepTimerRemainingTime", remaining(endsAt));
            home.apply(changes);
            sleepTimers.put(zone, timers.scheduleAtFixedRate(() -> tickSleepTimer(zone, endsAt), 1, 1, TimeUnit.SECONDS));
            return new Result(null, 0);
        }
        if (request.equals("disableTimer")) {
            Map<String, Object> changes = new LinkedHashMap<>();
            changes.put(zone + ".SleepTimerActive", 0);
            changes.put(zone + ".SleepTimerRemainingTime", "");
            home.apply(changes);
            return new Result(null, 0);
        }
        return new Result(null, NOT_FOUND);
    }

    /** A running sleep timer of the zone ends (its room was powered off), as the app's disableTimer ends it. */
    synchronized void endSleepTimer(String zone) {
        if (sleepTimers.containsKey(zone)) {
            sleepTimer("disableTimer", Collections.singletonMap("zone", zone));
        }
    }

    private void tickSleepTimer(String zone, long endsAt) {
        if (System.currentTimeMillis() < endsAt) {
            home.set(zone + ".SleepTimerRemainingTime", remaining(endsAt));
            return;
        }
        synchronized (this) {
            ScheduledFuture<?> timer = sleepTimers.remove(zone);
            if (timer != null) {
                timer.cancel(false);
            }
        }
        Map<String, Object> changes = new LinkedHashMap<>();
        changes.put(zone + ".SleepTimerActive", 0);
        changes.put(zone + ".SleepTimerRemainingTime", "");
        changes.put(zone + ".ActiveService", "");
        changes.put(zone + ".ActiveServices", "");
        home.apply(changes);
    }

    private static String remaining(long endsAt) {
        long seconds = Math.max(0, (endsAt - System.currentTimeMillis() + 999) / 1000);
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    /** Reports the running countdowns' remaining time; a countdown that has run out ends its scene's schedule. */
    private void tickCountdowns() {
        boolean ended = false;
        synchronized (this) {
            for (Iterator<Map.Entry<String, Long>> it = countdownEnds.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Long> countdown = it.next();
                if (System.currentTimeMillis() >= countdown.getValue()) {
                    it.remove();
                    map(scenes.get(countdown.getKey())).put("isActive", false);
                    ended = true;
                }
            }
            if (countdownEnds.isEmpty()) {
                countdownTicker.cancel(false);
                countdownTicker = null;
            }
        }
        home.refresh(ended ? "dis.dashboard." : "dis.dashboard.countdowns");
    }

    // ---------------------------------------------------------------- daylight (dcm)

    /**
     * Answers a "dcm" request with the curves; setting or activating a curve changes it first,
     * and activation also sets each room's "NaturalLightIsOn" state.
     */
    Map<String, Object> dynamicColor(String request, Map<?, ?> requestArgs) {
        Map<String, Object> changes = new LinkedHashMap<>();
        Map<String, Object> reply = new LinkedHashMap<>();
        synchronized (this) {
            Map<String, Object> args = stringKeys(requestArgs != null ? requestArgs : new LinkedHashMap<>());
            if (request != null && (request.toLowerCase().startsWith("set") || request.toLowerCase().startsWith("activate"))) {
                for (String key : new String[]{"name", "setPoints", "rooms"}) {
                    if (args.get(key) != null) {
                        daylightCurve.put(key, args.get(key));
                    }
                }
                for (Object room : list(daylightCurve.get("rooms"))) {
                    Map<String, Object> entry = map(room);
                    if (entry.get("name") != null) {
                        changes.put(entry.get("name") + ".NaturalLightIsOn", Home.boolValue(entry.get("active")) ? 1 : 0);
                    }
                }
            }
            List<Object> curves = new ArrayList<>();
            curves.add(daylightCurve);
            reply.put("request", request);
            Map<String, Object> replyArgs = new LinkedHashMap<>();
            replyArgs.put("curves", curves);
            reply.put("requestArgs", replyArgs);
        }
        home.apply(changes);
        return reply;
    }

    // ---------------------------------------------------------------- WISA speakers (mci)

    /**
     * Answers a request of the "mci" messages to the surround sound (WISA) controller, or null (CancelSetup):
     * DiscoverDevices finds the home's speakers, GetConfig gives those the saved setup assigns a slot, SaveConfig keeps
     * each speaker's slot, Chime sounds one speaker.
     */
    synchronized Map<String, Object> wisa(String request, Map<String, Object> args) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("actionID", request);
        reply.put("response", true);
        List<Object> speakers = new ArrayList<>();
        if ("DiscoverDevices".equals(request) || "GetConfig".equals(request)) {
            for (Map<String, Object> speaker : wisaSpeakers.values()) {
                if (request.equals("DiscoverDevices") || !"None".equals(speaker.get("Slot"))) {
                    speakers.add(speaker);
                }
            }
            reply.put("speakers", speakers);
        } else if ("SaveConfig".equals(request)) {
            for (Object saved : list(args.get("Speakers"))) {
                Map<String, Object> speaker = wisaSpeakers.get(String.valueOf(map(saved).get("MAC Address")));
                if (speaker != null) {
                    speaker.put("Slot", map(saved).get("Slot"));
                }
            }
        } else if ("Chime".equals(request)) {
            reply.put("MAC", args.get("MAC"));
            reply.put("response", wisaSpeakers.containsKey(String.valueOf(args.get("MAC"))));
        } else {
            return null;
        }
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static Map<String, Object> stringKeys(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return result;
    }

    private static Map<String, Object> copyMap(Map<String, Object> map) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            copy.put(entry.getKey(), entry.getValue() instanceof Map ? copyMap(map(entry.getValue())) : entry.getValue());
        }
        return copy;
    }

    private static void addOnce(List<Object> list, Object value) {
        if (value != null && !list.contains(value)) {
            list.add(value);
        }
    }
}
