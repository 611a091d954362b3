package com.selrono.core.data;
import java.util.HashMap;

class SavantQueries {

    /**
     * Each schema version maps to the statement set that still matches its tables. Several
     * versions share one class, so 17 through 19 all use V17Statements. Any number without its own
     * case, including 44 and above, zero and negatives, falls to V45Statements.
     */
    static QueryStatements statementsForVersion(int version) {
        switch(version) {
            case 1: return new V1Statements();
            case 2: return new V2Statements();
            case 3: return new V3Statements();
            case 4: return new V4Statements();
            case 5: return new V5Statements();
            case 6: return new V6Statements();
            case 7: return new V7Statements();
            case 8: return new V8Statements();
            case 9: return new V9Statements();
            case 10: return new V10Statements();
            case 11: return new V11Statements();
            case 12: return new V12Statements();
            case 13: return new V13Statements();
            case 14: return new V14Statements();
            case 16: return new V16Statements();
            case 17:
            case 18:
            case 19: return new V17Statements();
            case 20: return new V20Statements();
            case 21:
            case 22: return new V21Statements();
            case 23: return new V23Statements();
            case 24: return new V24Statements();
            case 25: return new V25Statements();
            case 26:
            case 27:
            case 28: return new V27Statements();
            case 29:
            case 30:
            case 31:
            case 32: return new V29Statements();
            case 33: return new V33Statements();
            case 35: return new V35Statements();
            case 36: return new V36Statements();
            case 37:
            case 38:
            case 39:
            case 40: return new V37Statements();
            case 41:
            case 42: return new V41Statements();
            case 43: return new V43Statements();
            default: return new V45Statements();
        }
    }

    // Doubles single quotes in every value so it can sit inside an SQL string literal.
    private static void sanitizeArgs(HashMap<String, String> args) {
        // The loop writes back only to keys it is already visiting. Replacing the value of an
        // existing HashMap key is not a structural change, so iterating keySet() does not throw
        // ConcurrentModificationException. Null values are left as they are.
        for(String key : args.keySet()) {
            String arg = args.get(key);
            if(arg != null) {
                args.put(key, arg.replace("'", "''"));
            }
        }
    }

    // Doubles double quotes in a value so it can sit inside a double-quoted SQL literal.
    private static String escapeDoubleQuotes(String value) {
        // Null passes straight through, so callers check for null before building a clause. For
        // example, the value a"b becomes a""b, which reads back as one string inside "...".
        return value == null ? null : value.replace("\"", "\"\"");
    }

    public static String version() {
        return "SELECT version FROM Version";
    }

    /**
     * These are the result-column names that readers look up. Same-looking constants differ
     * between classes: Service.ZONE is "zoneName" but Camera.ZONE is "zone", and
     * Service.SERVICE_ID is "serviceType" but Camera.SERVICE_ID is "serviceVariantID".
     */
    public final static class Columns {

        public static class Common {
            public final static String ID = "id";
            public final static String NAME = "name";
            public final static String UID = "uid";
            public final static String ENTITY_TYPE = "entityType";
            public final static String BUTTON_CONFIG = "buttonConfiguration";
            public final static String PARTNER = "partner";
            public final static String ADDRESS = "addresses";
            public final static String AUTHENTICATION = "authentication";
        }

        /**
         * Entry, Garage and DoorLock extend Common, so ID, NAME, ENTITY_TYPE and the other shared
         * names are reachable through them too.
         */
        public final static class Entry extends Common {
            public final static String ENTRY_CHIME = "chime";
            public final static String ENTRY_IP = "IP";
            public final static String ENTRY_MOTION_EVENT = "motionEvent";
            public final static String ENTRY_NOISE_EVENT = "noiseEvent";
            public final static String ENTRY_TAMPER_EVENT = "tamperEvent";
            public final static String ENTRY_SERIAL_NUMBER = "serialNumber";

        }

        public final static class Room {

            public final static String HAS_DOOR_LOCK = "hasDoorLock";
            public final static String HAS_GARAGE_DOOR = "hasGarageDoor";
            public final static String HAS_ENTRY = "hasEntry";
        }

        public final static class Service {

            public final static String VARIANT_ID = "serviceVariantID";
            public final static String ROOM = "roomName";
            public final static String ZONE = "zoneName";
            public final static String COMPONENT = "component";
            public final static String COMPONENT_ID = "componentID";
            public final static String LOGICAL_COMPONENT = "logicalComponent";
            public final static String SERVICE_ID = "serviceType";
        }

        public final static class Camera {
            public final static String ID = "cameraID";
            public final static String NAME = "cameraName";
            public final static String TYPE = "entityType";
            public final static String PREVIEW_URL = "previewURL";
            public final static String FULLSCREEN_URL = "fullscreenURL";
            public final static String FULLSCREEN_PATH = "fullscreenPath";
            public final static String LOW_SOURCE_URL = "lowSourceURL";
            public final static String HIGH_SOURCE_URL = "highSourceURL";
            public final static String PREVIEW_PATH = "previewPath";
            public final static String PREVIEW_FORMAT = "previewFormat";
            public final static String FULLSCREEN_FORMAT = "fullscreenFormat";
            public final static String HIGH_MULTICAST_URL = "highMulticastURL";
            public final static String LOW_MULTICAST_URL = "lowMulticastURL";
            public final static String HIGH_MULTICAST_FORMAT = "highMulticastFormat";
            public final static String LOW_MULTICAST_FORMAT = "lowMulticastFormat";
            public final static String PREVIEW_FRAMERATE = "previewFramerate";
            public final static String FULLSCREEN_FRAMERATE = "fullscreenFramerate";
            public final static String ZONE = "zone";
            public final static String ROOM_NAME = "roomName";
            public final static String ZONE_NAME = "zoneName";
            public final static String COMPONENT_ID = "componentID";
            public final static String AUTHENTICATION = "authentication";
            public final static String BRAND = "brand";
            public final static String C_PASSWORD = "cpassword";
            public final static String PASSWORD = "password";
            public final static String USERNAME = "username";
            public final static String SERVICE_TYPE = "serviceType";
            public final static String SERVICE_ID = "serviceVariantID";
            public final static String LOGICAL_COMPONENT = "logicalComponent";
            public final static String COMPONENT = "component";
            public final static String HOSTNAME = "hostname";
            public final static String PORT = "port";

        }

        public final static class Garage extends Common {

            public final static String CLOSE_COMMAND = "closeCommand";
            public final static String OPEN_COMMAND = "openCommand";
            public final static String TOGGLE_COMMAND = "toggleCommand";
            public final static String STOP_COMMAND = "stopCommand";
            public final static String OPEN_STATE = "openState";

            public final static String ERROR_STATE = "errorState";
            public final static String SUPPORTS_STATUS = "supportsStatus";
            public final static String SUPPORTS_ERROR = "supportsErrors";
            public final static String SUPPORTS_STOP = "supportsStop";

            public final static String CAMERA_ID = "camera";

            public final static String CAMERA_PREVIEW_FORMAT = "previewFormat";
            public final static String CAMERA_PREVIEW_URL = "previewURL";
            public final static String CAMERA_PREVIEW_FRAMERATE = "previewFramerate";
            public final static String CAMERA_FULLSCREEN_URL = "fullscreenURL";
            public final static String CAMERA_FULLSCREEN_FORMAT = "fullscreenFormat";
            public final static String CAMERA_FULLSCREEN_FRAMERATE = "fullscreenFramerate";
        }

        public final static class DoorLock extends Common {

            public final static String LOCK_COMMAND = "lockCommand";
            public final static String UNLOCK_COMMAND = "unlockCommand";
            public final static String LOCK_STATE = "lockState";

            public final static String ERROR_STATE = "errorState";
            public final static String SUPPORTS_STATUS = "supportsStatus";
            public final static String SUPPORTS_ERRORS = "supportsErrors";

            public final static String CAMERA_ID = "camera";
        }
    }

    public static class V45Statements extends V43Statements {

        @Override
        public String getRemotes(String uid) {
            StringBuilder remoteQuery = new StringBuilder();
            // componentName is aliased to name so rows can be read with Columns.Common.NAME.
            remoteQuery.append("SELECT uid, componentName as name, buttonConfiguration FROM RemoteControlEntities ");
            // A null uid returns every remote. Otherwise the value is quote-escaped before it goes
            // into the literal.
            if (uid != null) {
                remoteQuery
                        .append("WHERE uid == \"")
                        .append(escapeDoubleQuotes(uid))
                        .append("\"");
            }

            return remoteQuery.toString();
        }

        @Override
        public String zoneConfigComponents(HashMap<String, String> args) {

            StringBuilder zoneConfigQuery = new StringBuilder();
            zoneConfigQuery.append("SELECT DISTINCT internalID ");
            zoneConfigQuery.append("FROM ZoneConfigComponents AS zc JOIN ServiceImplementationServiceResources AS sisr ON sisr.component = zc.component ");

            // The null branch still emits a WHERE clause, so the AND clauses below always have
            // something to attach to. IS NOT NULL also drops rows where that column is null, so
            // leaving an argument out is not the same as selecting every row.
            if (args.get("componentType") != null) {
                zoneConfigQuery.append("WHERE zc.componentType == \"").append(escapeDoubleQuotes(args.get("componentType"))).append("\" ");
            } else {
                zoneConfigQuery.append("WHERE zc.componentType IS NOT NULL ");
            }

            if (args.get(Columns.Service.COMPONENT) != null) {
                zoneConfigQuery.append("AND zc.component == \"").append(escapeDoubleQuotes(args.get(Columns.Service.COMPONENT))).append("\" ");
            } else {
                zoneConfigQuery.append("AND zc.component IS NOT NULL ");
            }

            // The join to ServiceImplementationServiceResources can yield several rows per
            // component. Grouping by zc.id keeps one row for each.
            zoneConfigQuery.append("GROUP BY zc.id ");
            zoneConfigQuery.append("ORDER BY pathOrder");

            return zoneConfigQuery.toString();
        }
    }

    public static class V43Statements extends V41Statements {

        @Override
        public String doorLockEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder doorLockQuery = new StringBuilder();
            doorLockQuery.append("SELECT doorLock.id,");
            doorLockQuery.append("doorLock.zoneID,");
            doorLockQuery.append("doorLock.name, ");
            doorLockQuery.append("doorLock.addresses,");
            doorLockQuery.append("doorLock.entityType,");
            doorLockQuery.append("doorLock.lockCommand, ");
            doorLockQuery.append("doorLock.unlockCommand, ");
            doorLockQuery.append("doorLock.lockState, ");
            doorLockQuery.append("doorLock.camera, ");

            doorLockQuery.append("doorLock.errorState, ");
            doorLockQuery.append("doorLock.supportsStatus, ");
            doorLockQuery.append("doorLock.supportsErrors, ");
            doorLockQuery.append("comps.componentID, ");
            doorLockQuery.append("doorLock.authentication, ");

            doorLockQuery.append("cameras.previewURL, ");
            doorLockQuery.append("cameras.previewFormat, ");
            doorLockQuery.append("cameras.previewFramerate, ");
            doorLockQuery.append("cameras.fullscreenURL, ");
            doorLockQuery.append("cameras.fullscreenFormat, ");
            doorLockQuery.append("cameras.fullscreenFramerate, ");
            doorLockQuery.append("Zones.name as zoneName, ");
            doorLockQuery.append("Rooms.name as roomName, ");
            doorLockQuery.append("services.component,");
            doorLockQuery.append("services.logicalComponent,");
            doorLockQuery.append("services.serviceVariantID, ");
            doorLockQuery.append("services.serviceType, ");
            // The last selected column has no trailing comma, because FROM follows directly.
            doorLockQuery.append("capabilities.capabilities ");

            doorLockQuery.append("FROM Rooms ");
            // The services and comps aliases used in this query are not joined here, so zoneJoin()
            // has to supply them along with Zones.
            doorLockQuery.append(zoneJoin());
            // This is a LEFT JOIN, so locks with no capabilities row still appear, with null
            // capabilities.
            doorLockQuery.append("LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID ");
            doorLockQuery.append("JOIN DoorLockEntities doorLock ON doorLock.zoneID = Zones.id ");
            // doorLock.camera is matched against the text componentName-logicalComponent. A camera
            // with componentName Porch and logicalComponent 1 matches only a lock whose camera is
            // "Porch-1". With no match, the camera columns come back null and the lock is kept.
            doorLockQuery.append("LEFT JOIN CameraEntities as cameras ON doorLock.camera = (cameras.componentName || '-' || cameras.logicalComponent) ");

            // Rooms.name must stay the first filter because it carries WHERE. Every later filter
            // starts with AND. "==" is SQLite's equality operator, the same as "=".
            if (args.get(Columns.Service.ROOM) != null) {
                doorLockQuery.append("WHERE Rooms.name == \"").append(escapeDoubleQuotes(args.get(Columns.Service.ROOM))).append("\" ");
            } else {
                doorLockQuery.append("WHERE Rooms.name IS NOT NULL ");
            }

            // The Service.ZONE key ("zoneName") filters on the zone's name. The Camera.ZONE key
            // ("zone") below filters on services.zone. The two keys are separate arguments.
            if (args.get(Columns.Service.ZONE) != null) {
                doorLockQuery.append("AND Zones.name == \"").append(escapeDoubleQuotes(args.get(Columns.Service.ZONE))).append("\" ");
            } else {
                doorLockQuery.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get(Columns.Camera.ZONE) != null) {
                doorLockQuery.append("AND services.zone == \"").append(escapeDoubleQuotes(args.get(Columns.Camera.ZONE))).append("\" ");
            } else {
                doorLockQuery.append("AND services.zone IS NOT NULL ");
            }

            if (args.get(Columns.Service.COMPONENT) != null) {
                doorLockQuery.append("AND services.component == \"").append(escapeDoubleQuotes(args.get(Columns.Service.COMPONENT))).append("\" ");
            } else {
                doorLockQuery.append("AND services.component IS NOT NULL ");
            }

            if (args.get(Columns.Service.LOGICAL_COMPONENT) != null) {
                doorLockQuery.append("AND services.logicalComponent == \"").append(escapeDoubleQuotes(args.get(Columns.Service.LOGICAL_COMPONENT))).append("\" ");
            } else {
                doorLockQuery.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get(Columns.Service.VARIANT_ID) != null) {
                doorLockQuery.append("AND services.serviceVariantID == \"").append(escapeDoubleQuotes(args.get(Columns.Service.VARIANT_ID))).append("\" ");
            } else {
                doorLockQuery.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get(Columns.Service.SERVICE_ID) != null) {
                doorLockQuery.append("AND services.serviceType == \"").append(escapeDoubleQuotes(args.get(Columns.Service.SERVICE_ID))).append("\" ");
            } else {
                doorLockQuery.append("AND services.serviceType IS NOT NULL ");
            }

            // The capability and camera joins can repeat a lock. Grouping by doorLock.id gives one
            // row per lock, and the ordering by id keeps results stable between calls.
            doorLockQuery.append("GROUP BY doorLock.id ");
            doorLockQuery.append("ORDER BY doorLock.id");

            return doorLockQuery.toString();
        }

        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder lightQuery = new StringBuilder();
            lightQuery.append("SELECT light.name,light.addresses,light.entityType,");
            lightQuery.append("light.pressCommand, light.holdCommand, light.releaseCommand, light.togglePressCommand, light.toggleHoldCommand, light.toggleReleaseCommand, ");
            lightQuery.append("light.dimmerCommand, light.fadeTime,light.delayTime, light.stateName, light.id, ");
            lightQuery.append("services.zone,");
            lightQuery.append("services.component,");
            lightQuery.append("services.logicalComponent,");
            lightQuery.append("services.serviceVariantID,");
            lightQuery.append("services.serviceType, ");
            // light.name, Zones.name and Rooms.name carry no aliases, so all three come back under
            // the column name "name". Only their position in this list tells them apart, so
            // reordering these columns changes what readers get.
            lightQuery.append("Zones.name, ");
            lightQuery.append("Rooms.name,");
            // isSceneable is unqualified, so it must stay unique across the joined tables or
            // SQLite rejects the query as ambiguous.
            lightQuery.append("isSceneable,");
            lightQuery.append("info.brand,");
            lightQuery.append("ZoneConfigComponents.componentID, ");
            lightQuery.append("light.trueImageSupport, light.entitySubType, light.technology, light.isSavantLoad, light.naturalLightCapable ");
            lightQuery.append("FROM Rooms ");
            lightQuery.append(zoneJoin());
            lightQuery.append("JOIN LightEntities light ON light.zoneID = Zones.id ");
            // Both joins are LEFT, so lights without ServiceInfo or a ZoneConfigComponents row are
            // kept, with null brand and componentID.
            lightQuery.append("LEFT JOIN ServiceInfo info ON services.id = info.serviceID ");
            lightQuery.append("LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            if (args.get(Columns.Service.ROOM) != null) {
                lightQuery.append("WHERE Rooms.name == \"").append(escapeDoubleQuotes(args.get(Columns.Service.ROOM))).append("\" ");
            } else {
                lightQuery.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get(Columns.Service.ZONE) != null) {
                lightQuery.append("AND Zones.name == \"").append(escapeDoubleQuotes(args.get(Columns.Service.ZONE))).append("\" ");
            } else {
                lightQuery.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get(Columns.Camera.ZONE) != null) {
                lightQuery.append("AND services.zone == \"").append(escapeDoubleQuotes(args.get(Columns.Camera.ZONE))).append("\" ");
            } else {
                lightQuery.append("AND services.zone IS NOT NULL ");
            }

            if (args.get(Columns.Service.COMPONENT) != null) {
                lightQuery.append("AND services.component == \"").append(escapeDoubleQuotes(args.get(Columns.Service.COMPONENT))).append("\" ");
            } else {
                lightQuery.append("AND services.component IS NOT NULL ");
            }

            if (args.get(Columns.Service.LOGICAL_COMPONENT) != null) {
                lightQuery.append("AND services.logicalComponent == \"").append(escapeDoubleQuotes(args.get(Columns.Service.LOGICAL_COMPONENT))).append("\" ");
            } else {
                lightQuery.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get(Columns.Service.VARIANT_ID) != null) {
                lightQuery.append("AND services.serviceVariantID == \"").append(escapeDoubleQuotes(args.get(Columns.Service.VARIANT_ID))).append("\" ");
            } else {
                lightQuery.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get(Columns.Service.SERVICE_ID) != null) {
                lightQuery.append("AND services.serviceType == \"").append(escapeDoubleQuotes(args.get(Columns.Service.SERVICE_ID))).append("\" ");
            } else {
                lightQuery.append("AND services.serviceType IS NOT NULL ");
            }

            // The ZoneConfigComponents join can match several rows per light. Grouping by light.id
            // keeps one row per light.
            lightQuery.append("GROUP BY light.id ");
            lightQuery.append("ORDER BY light.id");

            return lightQuery.toString();
        }

        @Override
        public String cameraEntitiesWithArguments(HashMap<String, String> args) {

            StringBuilder cameraQuery = new StringBuilder();
            // Camera columns are aliased to the Columns.Camera names (cameraName, zoneName,
            // roomName, cameraID) so readers can find them by those keys.
            cameraQuery.append("SELECT camera.name AS cameraName,");
            cameraQuery.append("entityType,");
            cameraQuery.append("previewURL,");
            cameraQuery.append("fullscreenURL,");
            cameraQuery.append("highMulticastURL,");
            cameraQuery.append("lowMulticastURL,");
            cameraQuery.append("highSourceURL,");
            cameraQuery.append("lowSourceURL,");
            cameraQuery.append("previewFormat,");
            cameraQuery.append("fullscreenFormat,");
            cameraQuery.append("highMulticastFormat,");
            cameraQuery.append("lowMulticastFormat,");
            cameraQuery.append("previewFramerate,");
            cameraQuery.append("fullscreenFramerate,");
            cameraQuery.append("Zones.name AS zoneName,");
            cameraQuery.append("services.zone,");
            cameraQuery.append("services.component,");
            cameraQuery.append("services.logicalComponent,");
            cameraQuery.append("services.serviceVariantID,");
            cameraQuery.append("services.serviceType,");
            cameraQuery.append("Rooms.name AS roomName,");
            cameraQuery.append("camera.id AS cameraID,");
            cameraQuery.append("info.brand,");
            cameraQuery.append("comps.componentID, ");
            cameraQuery.append("camera.authentication, ");
            cameraQuery.append("camera.partner,");
            cameraQuery.append("camera.username,");
            cameraQuery.append("camera.password,");
            cameraQuery.append("camera.cpassword,");
            cameraQuery.append("camera.port,");
            cameraQuery.append("camera.hostname,");
            cameraQuery.append("camera.previewPath,");
            cameraQuery.append("camera.fullscreenPath ");
            cameraQuery.append("FROM Rooms ");
            cameraQuery.append(zoneJoin());
            // This is an inner join, unlike the lighting query, so a camera whose service has no
            // ServiceInfo row is left out entirely.
            cameraQuery.append("JOIN ServiceInfo info ON info.serviceID = services.id ");
            cameraQuery.append("JOIN CameraEntities camera ON camera.zoneID = Zones.id ");

            if (args.get(Columns.Service.ROOM) != null) {
                cameraQuery.append("WHERE Rooms.name == \"").append(escapeDoubleQuotes(args.get(Columns.Service.ROOM))).append("\" ");
            } else {
                cameraQuery.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get(Columns.Service.ZONE) != null) {
                cameraQuery.append("AND Zones.name == \"").append(escapeDoubleQuotes(args.get(Columns.Service.ZONE))).append("\" ");
            } else {
                cameraQuery.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get(Columns.Camera.ZONE) != null) {
                cameraQuery.append("AND services.zone == \"").append(escapeDoubleQuotes(args.get(Columns.Camera.ZONE))).append("\" ");
            } else {
                cameraQuery.append("AND services.zone IS NOT NULL ");
            }

            if (args.get(Columns.Service.COMPONENT) != null) {
                cameraQuery.append("AND services.component == \"").append(escapeDoubleQuotes(args.get(Columns.Service.COMPONENT))).append("\" ");
            } else {
                cameraQuery.append("AND services.component IS NOT NULL ");
            }

            if (args.get(Columns.Service.LOGICAL_COMPONENT) != null) {
                cameraQuery.append("AND services.logicalComponent == \"").append(escapeDoubleQuotes(args.get(Columns.Service.LOGICAL_COMPONENT))).append("\" ");
            } else {
                cameraQuery.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get(Columns.Service.VARIANT_ID) != null) {
                cameraQuery.append("AND services.serviceVariantID == \"").append(escapeDoubleQuotes(args.get(Columns.Service.VARIANT_ID))).append("\" ");
            } else {
                cameraQuery.append("AND services.serviceVariantID IS NOT NULL ");
            }

            // This condition is always added, whatever the arguments. It ties each zone row to the
            // service with the same logicalComponent, so a camera is not paired with unrelated
            // services in its zone. SQLite matches identifiers without regard to case, so "zones"
            // refers to the Zones table.
            cameraQuery.append("AND zones.logicalComponent = services.logicalComponent ");

            if (args.get(Columns.Service.SERVICE_ID) != null) {
                cameraQuery.append("AND services.serviceType == \"").append(escapeDoubleQuotes(args.get(Columns.Service.SERVICE_ID))).append("\" ");
            } else {
                cameraQuery.append("AND services.serviceType IS NOT NULL ");
            }

            // This gives one row per camera and zone name. Results are ordered by the service's
            // serviceOrder rather than by camera id.
            cameraQuery.append("GROUP BY camera.id,Zones.name ");
            cameraQuery.append("ORDER BY info.serviceOrder ");

            return cameraQuery.toString();
        }

    }

}
