/*
 * Part of the home-controller stand-in (see HomeController): the home's configuration as the
 * controller hands it out. It is the configuration database in the demo's
 * serviceImplementation.sqlite form plus the UI manifest, packed as the "uiconfig.tar.gz" archive
 * the app downloads through session/fileDownload; the controller may add rows of its own (the
 * services only it has data for). The configuration UID (the manifest's GUID) is a
 * digest of both files, so it changes only when the configuration does. The rooms, services and
 * lighting loads, fans, shades and thermostats are read back from the database so that requests can
 * be applied to the state table.
 */
package stubs.controller;

import org.kamranzafar.jtar.TarEntry;
import org.kamranzafar.jtar.TarHeader;
import org.kamranzafar.jtar.TarOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

final class Configuration {

    static final String ARCHIVE_NAME = "uiconfig.tar.gz";

    final String uid;
    final byte[] database;
    final String manifest;
    final List<String> rooms = new ArrayList<>();
    final List<Light> lights = new ArrayList<>();
    /** One map per service row: zone, component, logicalComponent, serviceVariantID, serviceType. */
    final List<Map<String, Object>> services = new ArrayList<>();
    /** Each fan's speed state by the room it is in. */
    final Map<String, List<String>> fansByRoom = new LinkedHashMap<>();
    /** Each shade's level state by the room it is in. */
    final Map<String, List<String>> shadesByRoom = new LinkedHashMap<>();
    /** Each shade's level state by its room and addresses ("Living Room 1,2"). */
    final Map<String, String> shadesByAddress = new HashMap<>();
    /** Each thermostat's zone: its state scope and address ("HVAC Controller.HVAC_controller.", "1"). */
    final Map<String, String[]> thermostats = new LinkedHashMap<>();

    private Configuration(String uid, byte[] database, String manifest) {
        this.uid = uid;
        this.database = database;
        this.manifest = manifest;
    }

    /**
     * database may be missing: the controller then runs with an empty configuration and refuses
     * the configuration download.
     */
    static Configuration load(File database, File manifestFile, String hostUID, List<Object> extraRows) throws Exception {
        byte[] db = database != null && database.isFile() ? Files.readAllBytes(database.toPath()) : null;
        if (db != null && !extraRows.isEmpty()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Object row : extraRows) {
                rows.add(DisApps.map(row));
            }
            try {
                db = new SqliteReader(db).withRows(rows);
            } catch (IOException | RuntimeException e) {
                HomeController.log("Serving the configuration without the controller's own rows: " + e);
            }
        }
        Map<String, Object> manifest = new LinkedHashMap<>();
        if (manifestFile != null && manifestFile.isFile()) {
            manifest.putAll(Json.parseObject(new String(Files.readAllBytes(manifestFile.toPath()), StandardCharsets.UTF_8)));
        }
        if (!manifest.containsKey("Settings")) {
            manifest.put("Settings", new LinkedHashMap<>());
        }
        manifest.remove("GUID");
        manifest.put("HostUID", hostUID);

        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        if (db != null) {
            digest.update(db);
        }
        digest.update(Json.write(manifest).getBytes(StandardCharsets.UTF_8));
        StringBuilder uid = new StringBuilder();
        for (byte b : digest.digest()) {
            uid.append(String.format("%02x", b));
        }
        manifest.put("GUID", uid.toString());

        Configuration configuration = new Configuration(uid.toString(), db, Json.write(manifest));
        if (db != null) {
            configuration.readDatabase(new SqliteReader(db));
        } else {
            HomeController.log("No configuration database at " + database + "; the configuration download will fail");
        }
        return configuration;
    }

    boolean isAvailable() {
        return database != null;
    }

    /**
     * The archive the app unpacks into the home's folder: serviceImplementation.sqlite and
     * uimanifest.json.
     */
    byte[] archive() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (TarOutputStream tar = new TarOutputStream(new GZIPOutputStream(out))) {
            long now = System.currentTimeMillis() / 1000;
            byte[] manifestBytes = manifest.getBytes(StandardCharsets.UTF_8);
            tar.putNextEntry(new TarEntry(TarHeader.createHeader("serviceImplementation.sqlite", database.length, now, false, 0644)));
            tar.write(database, 0, database.length);
            tar.putNextEntry(new TarEntry(TarHeader.createHeader("uimanifest.json", manifestBytes.length, now, false, 0644)));
            tar.write(manifestBytes, 0, manifestBytes.length);
        }
        return out.toByteArray();
    }

    private void readDatabase(SqliteReader db) throws IOException {
        Map<Long, String> roomNames = new HashMap<>();
        for (Map<String, Object> room : db.rows("Rooms")) {
            String name = (String) room.get("name");
            roomNames.put(number(room.get("id")), name);
            if (name != null && number(room.get("enabled")) != 0 && number(room.get("shown")) != 0) {
                rooms.add(name);
            }
        }

        Map<Long, String> roomOfZone = new HashMap<>();
        for (Map<String, Object> map : db.rows("ZoneRoomMap")) {
            String room = roomNames.get(number(map.get("roomID")));
            if (room != null) {
                roomOfZone.put(number(map.get("zoneID")), room);
            }
        }
        Map<Long, String> zoneNames = new HashMap<>();
        for (Map<String, Object> zone : db.rows("Zones")) {
            zoneNames.put(number(zone.get("id")), (String) zone.get("name"));
        }

        Map<Long, String> componentNames = new HashMap<>();
        for (Map<String, Object> component : db.rows("ZoneConfigComponents")) {
            componentNames.put(number(component.get("id")), (String) component.get("component"));
        }
        Map<Long, Map<String, Object>> zoneRows = new HashMap<>();
        for (Map<String, Object> zone : db.rows("Zones")) {
            zoneRows.put(number(zone.get("id")), zone);
        }
        for (String table : new String[]{"FanEntities", "ShadeEntities"}) {
            for (Map<String, Object> row : db.rows(table)) {
                long zoneID = number(row.get("zoneID"));
                String room = roomOfZone.containsKey(zoneID) ? roomOfZone.get(zoneID) : zoneNames.get(zoneID);
                if (room != null && row.get("stateName") instanceof String) {
                    (table.equals("FanEntities") ? fansByRoom : shadesByRoom).computeIfAbsent(room, r -> new ArrayList<>()).add((String) row.get("stateName"));
                    if (table.equals("ShadeEntities")) {
                        shadesByAddress.put(room + " " + row.get("addresses"), (String) row.get("stateName"));
                    }
                }
            }
        }
        for (Map<String, Object> row : db.rows("HVACEntities")) {
            Map<String, Object> zone = zoneRows.get(number(row.get("zoneID")));
            if (zone != null && row.get("addresses") != null) {
                String scope = componentNames.get(number(zone.get("componentID"))) + "." + zone.get("logicalComponent") + ".";
                thermostats.put((String) zone.get("name"), new String[]{scope, String.valueOf(row.get("addresses"))});
            }
        }

        for (Map<String, Object> row : db.rows("ServiceImplementationServiceResources")) {
            Map<String, Object> service = new LinkedHashMap<>();
            for (String key : new String[]{"zone", "component", "logicalComponent", "serviceVariantID", "serviceType"}) {
                service.put(key, row.get(key) != null ? String.valueOf(row.get(key)) : null);
            }
            if (!services.contains(service)) {
                services.add(service);
            }
        }

        for (Map<String, Object> row : db.rows("LightEntities")) {
            Light light = new Light();
            long zoneID = number(row.get("zoneID"));
            light.zone = zoneNames.get(zoneID);
            light.room = roomOfZone.containsKey(zoneID) ? roomOfZone.get(zoneID) : light.zone;
            light.name = (String) row.get("name");
            light.stateName = (String) row.get("stateName");
            light.type = typeFromString((String) row.get("entityType"));
            Object addresses = row.get("addresses");
            List<String> addressList = new ArrayList<>();
            if (addresses != null) {
                for (String address : String.valueOf(addresses).split(",")) {
                    if (!address.isEmpty()) {
                        addressList.add(address);
                    }
                }
            }
            light.addresses = addressList;
            light.dimmerCommand = (String) row.get("dimmerCommand");
            // The app sends the press (or release) command to switch a load on and the toggle
            // press (or toggle release) command to switch it off.
            addCommands(light.onCommands, row, "pressCommand", "releaseCommand");
            addCommands(light.offCommands, row, "togglePressCommand", "toggleReleaseCommand");
            addCommands(light.commands, row, "pressCommand", "holdCommand", "releaseCommand", "togglePressCommand",
                    "toggleHoldCommand", "toggleReleaseCommand", "dimmerCommand");
            light.daylightCapable = number(row.get("naturalLightCapable")) != 0;
            if (light.stateName != null && !light.stateName.isEmpty()) {
                lights.add(light);
            }
        }
    }

    private static void addCommands(Set<String> commands, Map<String, Object> row, String... columns) {
        for (String column : columns) {
            Object command = row.get(column);
            if (command instanceof String && !((String) command).isEmpty()) {
                commands.add((String) command);
            }
        }
    }

    List<Light> lightsInRoom(String room) {
        if (room == null) {
            return Collections.unmodifiableList(lights);
        }
        List<Light> result = new ArrayList<>();
        for (Light light : lights) {
            if (room.equals(light.room) || room.equals(light.zone)) {
                result.add(light);
            }
        }
        return result;
    }

    private static long number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    /** The entity types of the app's lighting entity. */
    private static int typeFromString(String type) {
        if (type == null) {
            return -1;
        }
        switch (type) {
            case "Button":
                return Light.BUTTON;
            case "Dimmer":
                return Light.DIMMER;
            case "Switch":
                return Light.SWITCH;
            case "Scene":
                return 4;
            case "Hue":
            case "Saturation":
                return 5;
            case "Savant Smart Bulb":
                return Light.SMART_BULB;
            case "DMX":
                return Light.DMX;
            case "010V":
                return 8;
            default:
                return -1;
        }
    }

    static final class Light {
        static final int BUTTON = 1;
        static final int DIMMER = 2;
        static final int SWITCH = 3;
        static final int SMART_BULB = 6;
        static final int DMX = 7;

        String room;
        String zone;
        String name;
        String stateName;
        int type;
        List<String> addresses = new ArrayList<>();
        String dimmerCommand;
        final Set<String> commands = new HashSet<>();
        final Set<String> onCommands = new HashSet<>();
        final Set<String> offCommands = new HashSet<>();
        boolean daylightCapable;

        /** Loads whose state holds a level: dimmers, colour dimmers, bulbs, DMX and 0-10V. */
        boolean isLevel() {
            return type == DIMMER || type == 5 || type == SMART_BULB || type == DMX || type == 8;
        }

        /** Keypad buttons and scenes: their state is the button's LED. */
        boolean isButton() {
            return type == BUTTON || type == 4;
        }

        /** 0-10V loads, whose state is a CSV "kelvin,level,lastLevel". */
        boolean isKelvinCsv() {
            return type == 8;
        }

        /** Colour loads whose state is a CSV "red,green,blue,white,level,lastLevel". */
        boolean isColorCsv() {
            return type == SMART_BULB || type == DMX;
        }
    }
}
