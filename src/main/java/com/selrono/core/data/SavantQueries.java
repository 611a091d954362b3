package com.selrono.core.data;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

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


// Builds SQL query strings for lighting, camera, entry, HVAC and stereo-service lookups,
// one nested statements class per schema version.

    // Doubles embedded double quotes so a value stays inside its "..." literal.
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    // version 35
    public static class V35Statements extends V33Statements {

        @Override
        public String cameraEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT camera.name AS cameraName,entityType,previewURL,fullscreenURL,highMulticastURL,lowMulticastURL,highSourceURL,lowSourceURL,previewFormat,fullscreenFormat,highMulticastFormat,lowMulticastFormat,previewFramerate,fullscreenFramerate,Zones.name AS zoneName,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,Rooms.name AS roomName,camera.id AS cameraID,info.brand,comps.componentID ");
            builder.append("FROM Rooms ").append(zoneJoin()).append("JOIN ServiceInfo info ON info.serviceID = services.id ").append("JOIN CameraEntities camera ON camera.zoneID = Zones.id ");


            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            builder.append("AND zones.logicalComponent = services.logicalComponent ");

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("GROUP BY camera.id,Zones.name ");
            builder.append("ORDER BY info.serviceOrder ");
            return builder.toString();
        }
    }

    public static class V36Statements extends V35Statements {
        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT light.name,light.addresses,light.entityType,light.pressCommand, light.holdCommand, light.releaseCommand, light.togglePressCommand, light.toggleHoldCommand, light.toggleReleaseCommand, light.dimmerCommand, light.fadeTime,light.delayTime, light.stateName, light.id, services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType, Zones.name, Rooms.name,isSceneable,info.brand,ZoneConfigComponents.componentID, light.trueImageSupport, light.entitySubType, light.technology FROM Rooms ");
            builder.append(zoneJoin()).append("JOIN LightEntities light ON light.zoneID = Zones.id ");
            builder.append("LEFT JOIN ServiceInfo info ON services.id = info.serviceID ");
            builder.append("LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("GROUP BY light.id ");
            builder.append("ORDER BY light.id");
            return builder.toString();
        }

        @Override
        public String videoTilingServices(String zone) {
            StringBuilder builder = new StringBuilder();

            builder.append("SELECT ServiceImplementationServiceResources.zone,")
                   .append("ServiceImplementationServiceResources.component,")
                   .append("logicalComponent,")
                   .append("serviceVariantID,")
                   .append("serviceType,")
                   .append("alias,")
                   .append("serviceNameAlias,")
                   .append("GROUP_CONCAT(brand) as brand, ")
                   .append("discreteVolume, ")
                   .append("avioType, ")
                   .append("connectorID, ")
                   .append("GROUP_CONCAT(avType) as avTypes, ")
                   .append("componentID FROM ServiceImplementationServiceResources ")
                   .append("JOIN ZoneConfigComponents ON ServiceImplementationServiceResources.component = ZoneConfigComponents.component ")
                   .append("LEFT JOIN ServiceInfo ON ServiceImplementationServiceResources.id=ServiceInfo.serviceID ")
                   .append("WHERE ServiceImplementationServiceResources.zone=\"")
                   .append(escapeQuotes(zone))
                   .append("\" ")
                   .append("AND pathOrder=0 ")
                   .append("GROUP BY ServiceImplementationServiceResources.serviceType, componentID ")
                   .append("ORDER BY MIN(serviceOrder)");

            return builder.toString();
        }
    }

    public static class V37Statements extends V36Statements {
        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT light.name,light.addresses,light.entityType,light.pressCommand, light.holdCommand, light.releaseCommand, light.togglePressCommand, light.toggleHoldCommand, light.toggleReleaseCommand, light.dimmerCommand, light.fadeTime,light.delayTime, light.stateName, light.id, services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType, Zones.name, Rooms.name,isSceneable,info.brand,ZoneConfigComponents.componentID, light.trueImageSupport, light.entitySubType, light.technology, light.isSavantLoad FROM Rooms ");
            builder.append(zoneJoin()).append("JOIN LightEntities light ON light.zoneID = Zones.id ");
            builder.append("LEFT JOIN ServiceInfo info ON services.id = info.serviceID ");
            builder.append("LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("GROUP BY light.id ");
            builder.append("ORDER BY light.id");
            return builder.toString();
        }
    }

    public static class V41Statements extends V37Statements {

        @Override
        public String cameraEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT camera.name AS cameraName,entityType,previewURL,fullscreenURL,highMulticastURL,lowMulticastURL,highSourceURL,lowSourceURL,previewFormat,fullscreenFormat,highMulticastFormat,lowMulticastFormat,previewFramerate,fullscreenFramerate,Zones.name AS zoneName,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,Rooms.name AS roomName,camera.id AS cameraID,info.brand,comps.componentID, camera.authentication, camera.partner ");
            builder.append("FROM Rooms ").append(zoneJoin()).append("JOIN ServiceInfo info ON info.serviceID = services.id ").append("JOIN CameraEntities camera ON camera.zoneID = Zones.id ");


            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            builder.append("AND zones.logicalComponent = services.logicalComponent ");

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("GROUP BY camera.id,Zones.name ");
            builder.append("ORDER BY info.serviceOrder ");
            return builder.toString();
        }

        @Override
        public String getEntryEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT entry.name AS name,entry.entityType, entry.serialNumber,entry.motionEvent,entry.noiseEvent,entry.tamperEvent,entry.buttonConfiguration,entry.IP,entry.audioInterrupt, Zones.name AS zoneName, services.zone,services.component,Zones.logicalComponent,services.serviceVariantID,services.serviceType,capabilities.capabilities,Rooms.name AS roomName, entry.partner, entry.chime, entry.authentication ");
            builder.append("FROM Rooms ").append(zoneJoin()).append("JOIN ServiceInfo info ON services.id = info.serviceID ");
            builder.append("LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID ");
            builder.append("JOIN CameraEntities camera ON camera.zoneID = Zones.id ");
            builder.append("JOIN EntryEntities entry ON entry.componentName = camera.componentName AND entry.logicalComponent = camera.logicalComponent ");

            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            builder.append("AND Rooms.name NOT IN ").append(mRoomBlackList).append(" ");

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("AND zones.logicalComponent = services.logicalComponent ");
            builder.append("GROUP BY entry.id,Zones.name ");
            builder.append("ORDER BY info.serviceOrder");
            return builder.toString();
        }

        @Override
        public String hvacEntitiesWithArguments(HashMap<String, String> args) {
            sanitizeArgs(args);
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT DISTINCT hvac.name,hvac.addresses,hvac.temperatureSetPoints,hvac.humiditySetPoints,hvac.heat,hvac.cool,hvac.humidify,hvac.dehumidify,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,Zones.name,Rooms.name,hvac.history,hvac.auto,info.brand,comps.componentID,hvac.stateName,hvac.tempMinRange,hvac.tempMaxRange,hvac.tempBuffer,hvac.isCelsius,hvac.hasExternalTempSensor,hvac.homeAway, hvac.id, hvac.authentication ");
            builder.append("FROM HVACEntities hvac JOIN Zones ON hvac.zoneID = Zones.id ").append(roomJoin()).append("LEFT JOIN ServiceInfo info ON services.id = info.serviceID ");


            if (args.get("roomName") != null) {
                builder.append("WHERE (Rooms.name == '").append(args.get("roomName")).append("' OR Rooms.name IS NULL) ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == '").append(args.get("zoneName")).append("' ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == '").append(args.get("zone")).append("' ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == '").append(args.get("component")).append("' ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == '").append(args.get("logicalComponent")).append("' ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == '").append(args.get("serviceVariantID")).append("' ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == '").append(args.get("serviceType")).append("' ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append(getBlacklistForServices("Zones.name"));

            builder.append("GROUP BY hvac.id ");
            builder.append("ORDER BY hvac.id, hvac.name");
            return builder.toString();
        }

        @Override
        public String stereoServicesForRoom(String roomName) {
            StringBuilder builder = new StringBuilder();

            builder.append("SELECT DISTINCT Resources.component as alias, Resources.service, info.show as show")
                   .append(" FROM ServiceImplementationRequests Requests")
                   .append(" JOIN ServiceImplementationRequestMap Map ON Requests.id = Map.ServiceImplementationRequests_id")
                   .append(" JOIN ServiceImplementationZonedService Service ON Service.id = Map.ServiceImplementationZonedService_id")
                   .append(" JOIN ServiceImplementationServiceResources Resources ON Resources.service = Service.service")
                   .append(" JOIN ServiceInfo info ON info.serviceID = Service.id")
                   .append(" WHERE request = \"SetListeningModeStereo\"")
                   .append(" AND Resources.resourceType = \"AV_STEREOSPEAKERS_SINK\"")
                   .append(" AND Service.serviceType = \"SVC_SETTINGS_STEREO\"")
                   .append(" AND Service.zone = \"").append(escapeQuotes(roomName)).append("\"");


            return builder.toString();
        }

        @Override
        public String zonesWhichHaveServicesWithStereoSettings() {
            StringBuilder builder = new StringBuilder();

            builder.append("SELECT DISTINCT Resources.zone")
                   .append(" FROM ServiceImplementationRequests Requests")
                   .append(" JOIN ServiceImplementationRequestMap Map ON Requests.id = Map.ServiceImplementationRequests_id")
                   .append(" JOIN ServiceImplementationZonedService Service ON Service.id = Map.ServiceImplementationZonedService_id")
                   .append(" JOIN ServiceImplementationServiceResources Resources ON Resources.service = Service.service")
                   .append(" JOIN Rooms ON Rooms.name = Service.zone")
                   .append(" JOIN ServiceInfo info ON info.serviceID = Service.id")
                   .append(" WHERE request = \"SetListeningModeStereo\"")
                   .append(" AND info.show = 1")
                   .append(" AND Resources.resourceType = \"AV_STEREOSPEAKERS_SINK\"")
                   .append(" AND Service.serviceType = \"SVC_SETTINGS_STEREO\"")
                   .append(" ORDER BY Rooms.id");

            return builder.toString();
        }
    }


// Nested statement classes that build SQL query strings for lighting, garage, entry and room lookups.
// Argument values are written into double-quoted SQL literals, so embedded double quotes are doubled.
    /**
     * Overrides only the lighting query. It adds isSceneable, brand, component ID and
     * trueImageSupport columns, and inherits every other statement from V29Statements.
     */
    public static class V33Statements extends V29Statements {
        /**
         * Builds the lighting entity query, filtered by the optional keys roomName, zoneName,
         * zone, component, logicalComponent, serviceVariantID and serviceType. A null map throws
         * NullPointerException. An empty map returns every light whose filtered columns are all
         * non-NULL.
         */
        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT light.name,light.addresses,light.entityType,light.pressCommand, light.holdCommand, ");
            queryBuilder.append("light.releaseCommand, light.togglePressCommand, light.toggleHoldCommand, ");
            queryBuilder.append("light.toggleReleaseCommand, light.dimmerCommand, light.fadeTime,light.delayTime, light.stateName, light.id, ");
            queryBuilder.append("services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType, ");
            queryBuilder.append("Zones.name, Rooms.name,isSceneable,info.brand,ZoneConfigComponents.componentID, light.trueImageSupport FROM Rooms ");
            // The clauses below use Zones.* and services.*, so zoneJoin() must bring both into
            // scope after FROM Rooms. Every fragment ends in a space because the pieces are
            // concatenated without separators.
            queryBuilder.append(zoneJoin());
            queryBuilder.append("JOIN LightEntities light ON light.zoneID = Zones.id LEFT JOIN ServiceInfo info ON services.id = info.serviceID ");
            queryBuilder.append("LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");


            // Each optional argument adds either an equality test or an IS NOT NULL test, so the
            // WHERE/AND chain stays valid whichever keys are present. Only this first test opens
            // with WHERE; any reordering must keep WHERE on the first test. An absent key still
            // drops rows whose column is NULL. An empty string is not absent and matches only
            // empty values.
            if (args.get("roomName") != null) {
                queryBuilder.append("WHERE Rooms.name == \"");
                // The value goes inside a double-quoted SQL literal, so each embedded double quote
                // is doubled. For example, a"b is written as "a""b".
                queryBuilder.append(args.get("roomName").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                queryBuilder.append("AND Zones.name == \"");
                queryBuilder.append(args.get("zoneName").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                queryBuilder.append("AND services.zone == \"");
                queryBuilder.append(args.get("zone").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                queryBuilder.append("AND services.component == \"");
                queryBuilder.append(args.get("component").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                queryBuilder.append("AND services.logicalComponent == \"");
                queryBuilder.append(args.get("logicalComponent").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                queryBuilder.append("AND services.serviceVariantID == \"");
                queryBuilder.append(args.get("serviceVariantID").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                queryBuilder.append("AND services.serviceType == \"");
                queryBuilder.append(args.get("serviceType").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceType IS NOT NULL ");
            }

            // Grouping by light.id keeps one row per light when the LEFT JOINs to ServiceInfo or
            // ZoneConfigComponents match several rows. Ordering by id gives a stable order.
            queryBuilder.append("GROUP BY light.id ");
            queryBuilder.append("ORDER BY light.id");

            return queryBuilder.toString();
        }
    }

    /**
     * Overrides the garage, entry and room queries of V27Statements. Room queries return the same
     * column list, so callers can read the rows the same way.
     */
    public static class V29Statements extends V27Statements {
        /**
         * Builds the garage door query with the same optional filter keys as the lighting query,
         * including the linked camera's preview and fullscreen stream columns.
         */
        @Override
        public String garageEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder queryBuilder = new StringBuilder();

            queryBuilder.append("SELECT garage.id,garage.zoneID,garage.name,garage.addresses,garage.entityType,garage.openCommand, garage.stopCommand, ");
            queryBuilder.append("garage.closeCommand, garage.toggleCommand, garage.openState, garage.errorState, garage.supportsErrors, garage.supportsStatus, ");
            queryBuilder.append("garage.supportsStop, garage.camera, ");
            queryBuilder.append("cameras.previewURL, cameras.previewFormat, cameras.previewFramerate, ");
            queryBuilder.append("cameras.fullscreenURL, cameras.fullscreenFormat, cameras.fullscreenFramerate, ");
            queryBuilder.append("Zones.name as zoneName, Rooms.name as roomName, ");
            queryBuilder.append("services.component,services.logicalComponent,services.serviceVariantID,services.serviceType ");
            queryBuilder.append("FROM Zones ");
            // The clauses below use Rooms.* and services.*, so roomJoin() must bring both into
            // scope after FROM Zones.
            queryBuilder.append(roomJoin());
            queryBuilder.append("JOIN GarageEntities garage ON garage.zoneID = Zones.id ");
            // garage.camera holds the camera's componentName and logicalComponent joined by a
            // hyphen, so a camera with componentName "Cam" and logicalComponent "1" matches a
            // garage whose camera is "Cam-1". The LEFT JOIN keeps garages with no matching camera
            // and fills the camera columns with NULL.
            queryBuilder.append("LEFT JOIN CameraEntities as cameras ON garage.camera = (cameras.componentName || '-' || cameras.logicalComponent) ");

            if (args.get("roomName") != null) {
                queryBuilder.append("WHERE Rooms.name == \"");
                queryBuilder.append(args.get("roomName").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                queryBuilder.append("AND Zones.name == \"");
                queryBuilder.append(args.get("zoneName").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                queryBuilder.append("AND services.zone == \"");
                queryBuilder.append(args.get("zone").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.zone IS NOT NULL ");
            }


            if (args.get("component") != null) {
                queryBuilder.append("AND services.component == \"");
                queryBuilder.append(args.get("component").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                queryBuilder.append("AND services.logicalComponent == \"");
                queryBuilder.append(args.get("logicalComponent").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                queryBuilder.append("AND services.serviceVariantID == \"");
                queryBuilder.append(args.get("serviceVariantID").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                queryBuilder.append("AND services.serviceType == \"");
                queryBuilder.append(args.get("serviceType").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceType IS NOT NULL ");
            }


            // Grouping by garage.id keeps one row per garage even if several camera or service
            // rows match.
            queryBuilder.append("GROUP BY garage.id ");
            queryBuilder.append("ORDER BY garage.id");

            return queryBuilder.toString();
        }

        /**
         * Builds the entry device query with the same optional filter keys. Rows are limited to
         * rooms not in mRoomBlackList.
         */
        @Override
        public String getEntryEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder queryBuilder = new StringBuilder();

            queryBuilder.append("SELECT entry.name AS name,entry.entityType, entry.serialNumber,");
            queryBuilder.append("entry.motionEvent,entry.noiseEvent,entry.tamperEvent,");
            queryBuilder.append("entry.buttonConfiguration,entry.IP,entry.audioInterrupt, ");
            queryBuilder.append("Zones.name AS zoneName, services.zone,services.component,Zones.logicalComponent,");
            queryBuilder.append("services.serviceVariantID,services.serviceType,capabilities.capabilities,Rooms.name AS roomName ");
            queryBuilder.append("FROM Rooms ");
            queryBuilder.append(zoneJoin());
            queryBuilder.append("JOIN ServiceInfo info ON services.id = info.serviceID ");
            queryBuilder.append("LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID ");
            // These are inner joins, so an entry is returned only when its zone has a
            // CameraEntities row and the service has a ServiceInfo row. The entry is tied to that
            // camera by both componentName and logicalComponent.
            queryBuilder.append("JOIN CameraEntities camera ON camera.zoneID = Zones.id ");
            queryBuilder.append("JOIN EntryEntities entry ON entry.componentName = camera.componentName AND entry.logicalComponent = camera.logicalComponent ");

            if (args.get("roomName") != null) {
                queryBuilder.append("WHERE Rooms.name == \"");
                queryBuilder.append(args.get("roomName").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("WHERE Rooms.name IS NOT NULL ");
            }

            // mRoomBlackList is pasted directly after NOT IN, so its text must already be a
            // complete SQL list such as a parenthesised set of literals. This test runs even when
            // roomName is given, so a named room that is on the list yields no rows.
            queryBuilder.append("AND Rooms.name NOT IN " + mRoomBlackList + " ");

            if (args.get("zoneName") != null) {
                queryBuilder.append("AND Zones.name == \"");
                queryBuilder.append(args.get("zoneName").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                queryBuilder.append("AND services.zone == \"");
                queryBuilder.append(args.get("zone").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.zone IS NOT NULL ");
            }


            if (args.get("component") != null) {
                queryBuilder.append("AND services.component == \"");
                queryBuilder.append(args.get("component").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                queryBuilder.append("AND services.logicalComponent == \"");
                queryBuilder.append(args.get("logicalComponent").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                queryBuilder.append("AND services.serviceVariantID == \"");
                queryBuilder.append(args.get("serviceVariantID").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                queryBuilder.append("AND services.serviceType == \"");
                queryBuilder.append(args.get("serviceType").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceType IS NOT NULL ");
            }

            // SQLite table names are case-insensitive, so zones here is the same table as Zones.
            // This keeps only service rows whose logicalComponent equals the zone's.
            queryBuilder.append("AND zones.logicalComponent = services.logicalComponent ");

            // Grouping by entry and zone name yields one row per entry per zone. It collapses
            // duplicates that the camera and capability joins produce.
            queryBuilder.append("GROUP BY entry.id,Zones.name ");
            // Rows come back in the ServiceInfo serviceOrder order rather than by id.
            queryBuilder.append("ORDER BY info.serviceOrder");


            return queryBuilder.toString();
        }

        @Override
        public String allRooms() {
            // mRoomBlackList is followed by AND with no space in between. Its text therefore has
            // to end on a token delimiter, such as a closing parenthesis, for the statement to
            // parse.
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock,hasEntry FROM Rooms "
                    + "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID "
                    + "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID "
                    + "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID "
                    + "WHERE Rooms.name NOT IN " + mRoomBlackList
                    + "AND Rooms.enabled == 1 AND Rooms.shown == 1 ORDER BY Rooms.id";
        }

        @Override
        public String roomsByGroup() {
            // The ? must be bound to one argument by the caller. LIKE allows that argument to
            // carry % or _ wildcards.
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock,hasEntry "
                    + "FROM Rooms "
                    + "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID "
                    + "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID "
                    + "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID "
                    + "Where RoomGroups.name LIKE ?  "
                    + "AND Rooms.name NOT IN " + mRoomBlackList
                    + "AND Rooms.enabled == 1 AND Rooms.shown == 1 ORDER BY Rooms.id";
        }

        @Override
        public String ungroupedRooms() {
            // In SQLite, ISNULL is the same as IS NULL. Through the LEFT JOINs it selects rooms
            // that have no group mapping.
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock,hasEntry "
                    + "FROM Rooms "
                    + "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID "
                    + "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID "
                    + "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID "
                    + "Where RoomGroups.name ISNULL "
                    + "AND Rooms.name NOT IN " + mRoomBlackList
                    + "AND Rooms.enabled == 1 AND Rooms.shown == 1 ORDER BY Rooms.id";
        }

        /**
         * Lists enabled, shown rooms that are not blacklisted and have a service matching the
         * optional component, logicalComponent, serviceType, serviceVariantID and connectorID
         * keys.
         */
        @Override
        public String roomsWhichHaveServiceWithArguments(HashMap<String, String> args) {
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,");
            queryBuilder.append("hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,");
            queryBuilder.append("Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock,hasEntry ");
            queryBuilder.append("FROM Rooms ");
            // Rooms are linked to services by matching the room name to services.zone, not through
            // zoneJoin.
            queryBuilder.append("JOIN ServiceImplementationServiceResources services ON Rooms.name = services.zone ");
            queryBuilder.append("JOIN ServiceInfo ON services.id = ServiceInfo.serviceID ");
            queryBuilder.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ");
            queryBuilder.append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");
            queryBuilder.append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (args.get("component") != null) {
                queryBuilder.append("WHERE services.component == \"");
                queryBuilder.append(args.get("component").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("WHERE services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                queryBuilder.append("AND services.logicalComponent == \"");
                queryBuilder.append(args.get("logicalComponent").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                queryBuilder.append("AND services.serviceType == \"");
                queryBuilder.append(args.get("serviceType").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceType IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                queryBuilder.append("AND services.serviceVariantID == \"");
                queryBuilder.append(args.get("serviceVariantID").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            // connectorID is a filter used only by this query. As with the other keys, leaving it
            // out still excludes rows whose connectorID is NULL.
            if (args.get("connectorID") != null) {
                queryBuilder.append("AND services.connectorID == \"");
                queryBuilder.append(args.get("connectorID").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.connectorID IS NOT NULL ");
            }

            // Only resource rows whose pathOrder is 0 qualify a room.
            queryBuilder.append("AND services.pathOrder = 0 ");
            queryBuilder.append("AND Rooms.name NOT IN ");
            queryBuilder.append(mRoomBlackList);
            queryBuilder.append("AND Rooms.enabled == 1 ");
            queryBuilder.append("AND Rooms.shown == 1 ");
            queryBuilder.append("ORDER BY Rooms.id");

            return queryBuilder.toString();
        }

        /**
         * Lists enabled, shown rooms that contain a zone matching the optional zoneName and
         * service keys.
         */
        @Override
        public String roomsFromZoneWithArguments(HashMap<String, String> args) {
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,");
            queryBuilder.append("hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,");
            queryBuilder.append("Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock,hasEntry ");
            queryBuilder.append("FROM Rooms ");
            queryBuilder.append(zoneJoin());
            queryBuilder.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ");
            queryBuilder.append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");
            queryBuilder.append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (args.get("zoneName") != null) {
                queryBuilder.append("WHERE Zones.name == \"");
                queryBuilder.append(args.get("zoneName").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("WHERE Zones.name IS NOT NULL ");
            }

            if (args.get("component") != null) {
                queryBuilder.append("AND services.component == \"");
                queryBuilder.append(args.get("component").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                queryBuilder.append("AND services.logicalComponent == \"");
                queryBuilder.append(args.get("logicalComponent").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                queryBuilder.append("AND services.serviceVariantID == \"");
                queryBuilder.append(args.get("serviceVariantID").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                queryBuilder.append("AND services.serviceType == \"");
                queryBuilder.append(args.get("serviceType").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceType IS NOT NULL ");
            }

            // This query applies no mRoomBlackList test. Rooms on that list are returned if they
            // are enabled and shown.
            queryBuilder.append("AND Rooms.enabled == 1 ");
            queryBuilder.append("AND Rooms.shown == 1 ");
            queryBuilder.append("ORDER BY Rooms.id");

            return queryBuilder.toString();
        }

        /**
         * Lists enabled, shown rooms that are not blacklisted and whose services match the
         * optional zone and service keys.
         */
        @Override
        public String roomsWhichHaveZones(HashMap<String, String> args) {
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,");
            queryBuilder.append("hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,");
            queryBuilder.append("Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock,hasEntry ");
            queryBuilder.append("FROM Rooms ");
            queryBuilder.append(zoneJoin());
            queryBuilder.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ");
            queryBuilder.append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");
            queryBuilder.append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            // Here the filter is on services.zone, not on Zones.name as in
            // roomsFromZoneWithArguments.
            if (args.get("zone") != null) {
                queryBuilder.append("WHERE services.zone == \"");
                queryBuilder.append(args.get("zone").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("WHERE services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                queryBuilder.append("AND services.component == \"");
                queryBuilder.append(args.get("component").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                queryBuilder.append("AND services.logicalComponent == \"");
                queryBuilder.append(args.get("logicalComponent").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                queryBuilder.append("AND services.serviceVariantID == \"");
                queryBuilder.append(args.get("serviceVariantID").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                queryBuilder.append("AND services.serviceType == \"");
                queryBuilder.append(args.get("serviceType").replace("\"", "\"\""));
                queryBuilder.append("\" ");
            } else {
                queryBuilder.append("AND services.serviceType IS NOT NULL ");
            }

            queryBuilder.append("AND Rooms.name NOT IN ");
            queryBuilder.append(mRoomBlackList);
            queryBuilder.append("AND Rooms.enabled == 1 ");
            queryBuilder.append("AND Rooms.shown == 1 ");
            queryBuilder.append("ORDER BY Rooms.id");

            return queryBuilder.toString();
        }

        /**
         * Always returns a single row holding the number of garage entities, which is zero when
         * there are none.
         */
        @Override
        public String hasGarageEntities() {
            return "SELECT count(*) FROM GarageEntities";
        }
    }


    public static class V27Statements extends V25Statements {
        public String allRooms() {
            return  "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock " +
                    "FROM Rooms LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "WHERE Rooms.name NOT IN "+ mRoomBlackList + "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        public String roomsByGroup() {
            return  "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock " +
                    "FROM Rooms LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name LIKE ?  " +
                    "AND Rooms.name NOT IN "+ mRoomBlackList + "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        public String ungroupedRooms() {
            return  "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock " +
                    "FROM Rooms LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name ISNULL " +
                    "AND Rooms.name NOT IN "+ mRoomBlackList + "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        public String roomsWhichHaveServiceWithArguments(HashMap<String, String> args) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock FROM Rooms JOIN ServiceImplementationServiceResources services ON Rooms.name = services.zone");
            sb.append(" JOIN ServiceInfo ON services.id = ServiceInfo.serviceID");
            sb.append(" LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ");
            sb.append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");
            sb.append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (args.get("component") != null) {
                sb.append("WHERE services.component == " + sqlLiteral(args.get("component")) + " ");
            } else {
                sb.append("WHERE services.component IS NOT NULL ");
            }
            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == " + sqlLiteral(args.get("logicalComponent")) + " ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == " + sqlLiteral(args.get("serviceType")) + " ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }
            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == " + sqlLiteral(args.get("serviceVariantID")) + " ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (args.get("connectorID") != null) {
                sb.append("AND services.connectorID == " + sqlLiteral(args.get("connectorID")) + " ");
            } else {
                sb.append("AND services.connectorID IS NOT NULL ");
            }

            sb.append("AND services.pathOrder = 0 ");
            sb.append("AND Rooms.name NOT IN " + mRoomBlackList);
            sb.append("AND Rooms.enabled == 1 ");
            sb.append("AND Rooms.shown == 1 ");
            sb.append("ORDER BY Rooms.id");

            return sb.toString();
        }

        public String roomsFromZoneWithArguments(HashMap<String, String> args) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock FROM Rooms ");
            sb.append(zoneJoin());
            sb.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ");
            sb.append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");
            sb.append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (args.get("zoneName") != null) {
                sb.append("WHERE Zones.name == " + sqlLiteral(args.get("zoneName")) + " ");
            } else {
                sb.append("WHERE Zones.name IS NOT NULL ");
            }
            if (args.get("component") != null) {
                sb.append("AND services.component == " + sqlLiteral(args.get("component")) + " ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == " + sqlLiteral(args.get("logicalComponent")) + " ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == " + sqlLiteral(args.get("serviceVariantID")) + " ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == " + sqlLiteral(args.get("serviceType")) + " ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }
            sb.append("AND Rooms.enabled == 1 ");
            sb.append("AND Rooms.shown == 1 ");
            sb.append("ORDER BY Rooms.id");
            return sb.toString();
        }

        public String roomsWhichHaveZones(HashMap<String, String> args) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades,hasGarageDoor,hasDoorLock FROM Rooms ");
            sb.append(zoneJoin());
            sb.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ");
            sb.append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");
            sb.append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (args.get("zone") != null) {
                sb.append("WHERE services.zone == " + sqlLiteral(args.get("zone")) + " ");
            } else {
                sb.append("WHERE services.zone IS NOT NULL ");
            }
            if (args.get("component") != null) {
                sb.append("AND services.component == " + sqlLiteral(args.get("component")) + " ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == " + sqlLiteral(args.get("logicalComponent")) + " ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == " + sqlLiteral(args.get("serviceVariantID")) + " ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == " + sqlLiteral(args.get("serviceType")) + " ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }
            sb.append("AND Rooms.name NOT IN " + mRoomBlackList);
            sb.append("AND Rooms.enabled == 1 ");
            sb.append("AND Rooms.shown == 1 ");
            sb.append("ORDER BY Rooms.id");
            return sb.toString();
        }

        public String doorLockEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT doorLock.id," +
                    "doorLock.zoneID," +
                    "doorLock.name," +
                    "doorLock.addresses," +
                    "doorLock.entityType," +
                    "doorLock.lockCommand, doorLock.unlockCommand, doorLock.lockState, doorLock.errorState, doorLock.supportsStatus, doorLock.supportsErrors, doorLock.camera, " +
                    "cameras.previewURL, cameras.previewFormat, cameras.previewFramerate, cameras.fullscreenURL, cameras.fullscreenFormat, cameras.fullscreenFramerate, " +
                    "Zones.name as zoneName, Rooms.name as roomName, services.component,services.logicalComponent,services.serviceVariantID,services.serviceType " +
                    "FROM Zones ");

            sb.append(roomJoin());

            sb.append(
                "JOIN DoorLockEntities doorLock ON doorLock.zoneID = Zones.id " +
                "LEFT JOIN CameraEntities as cameras ON doorLock.camera = (cameras.componentName || '-' || cameras.logicalComponent) ");

            if (args.get("roomName") != null) {
                sb.append("WHERE Rooms.name == " + sqlLiteral(args.get("roomName")) + " ");
            } else {
                sb.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (args.get("zoneName") != null) {
                sb.append("AND Zones.name == " + sqlLiteral(args.get("zoneName")) + " ");
            } else {
                sb.append("AND Zones.name IS NOT NULL ");
            }
            if (args.get("zone") != null) {
                sb.append("AND services.zone == " + sqlLiteral(args.get("zone")) + " ");
            } else {
                sb.append("AND services.zone IS NOT NULL ");
            }
            if (args.get("component") != null) {
                sb.append("AND services.component == " + sqlLiteral(args.get("component")) + " ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == " + sqlLiteral(args.get("logicalComponent")) + " ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == " + sqlLiteral(args.get("serviceVariantID")) + " ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == " + sqlLiteral(args.get("serviceType")) + " ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }
            sb.append("GROUP BY doorLock.id ");
            sb.append("ORDER BY doorLock.id");
            return sb.toString();
        }

        public String garageEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT garage.id," +
                    "garage.zoneID," +
                    "garage.name," +
                    "garage.addresses," +
                    "garage.entityType," +
                    "garage.openCommand, garage.stopCommand, garage.closeCommand, garage.openState, garage.errorState, garage.supportsErrors, garage.supportsStatus, garage.supportsStop, garage.camera, " +
                    "cameras.previewURL, cameras.previewFormat, cameras.previewFramerate, cameras.fullscreenURL, cameras.fullscreenFormat, cameras.fullscreenFramerate, " +
                    "Zones.name as zoneName, Rooms.name as roomName, services.component,services.logicalComponent,services.serviceVariantID,services.serviceType " +
                    "FROM Zones ");

            sb.append(roomJoin());

            sb.append(
                "JOIN GarageEntities garage ON garage.zoneID = Zones.id " +
                "LEFT JOIN CameraEntities as cameras ON garage.camera = (cameras.componentName || '-' || cameras.logicalComponent) ");

            if (args.get("roomName") != null) {
                sb.append("WHERE Rooms.name == " + sqlLiteral(args.get("roomName")) + " ");
            } else {
                sb.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (args.get("zoneName") != null) {
                sb.append("AND Zones.name == " + sqlLiteral(args.get("zoneName")) + " ");
            } else {
                sb.append("AND Zones.name IS NOT NULL ");
            }
            if (args.get("zone") != null) {
                sb.append("AND services.zone == " + sqlLiteral(args.get("zone")) + " ");
            } else {
                sb.append("AND services.zone IS NOT NULL ");
            }
            if (args.get("component") != null) {
                sb.append("AND services.component == " + sqlLiteral(args.get("component")) + " ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == " + sqlLiteral(args.get("logicalComponent")) + " ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == " + sqlLiteral(args.get("serviceVariantID")) + " ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == " + sqlLiteral(args.get("serviceType")) + " ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }
            sb.append("GROUP BY garage.id ");
            sb.append("ORDER BY garage.id");
            return sb.toString();
        }

        public String hasDoorLockEntities() {
            return "SELECT count(*) FROM DoorLockEntities";
        }

        public String hasGarageEntities() {
            return "SELECT count(*) FROM GarageEntities";
        }

        private static String sqlLiteral(String value) {
            return "'" + value.replace("'", "''") + "'";
        }
    }

    public static class V25Statements extends V24Statements {
        public String hvacEntitiesWithArguments(HashMap<String, String> args) {
            sanitizeArgs(args);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT hvac.name,hvac.addresses,hvac.temperatureSetPoints,hvac.humiditySetPoints,hvac.heat,hvac.cool,hvac.humidify,hvac.dehumidify,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,Zones.name,Rooms.name,hvac.history,hvac.auto,info.brand,comps.componentID,hvac.stateName,hvac.tempMinRange,hvac.tempMaxRange,hvac.tempBuffer,hvac.isCelsius,hvac.hasExternalTempSensor,hvac.homeAway, hvac.id ");
            sb.append("FROM HVACEntities hvac JOIN Zones ON hvac.zoneID = Zones.id ");
            sb.append(roomJoin());
            sb.append("LEFT JOIN ServiceInfo info ON services.id = info.serviceID ");

            if (args.get("roomName") != null) {
                sb.append("WHERE (Rooms.name == '" + args.get("roomName") + "' OR Rooms.name IS NULL) ");
            } else {
                sb.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (args.get("zoneName") != null) {
                sb.append("AND Zones.name == '" + args.get("zoneName") + "' ");
            } else {
                sb.append("AND Zones.name IS NOT NULL ");
            }
            if (args.get("zone") != null) {
                sb.append("AND services.zone == '" + args.get("zone") + "' ");
            } else {
                sb.append("AND services.zone IS NOT NULL ");
            }
            if (args.get("component") != null) {
                sb.append("AND services.component == '" + args.get("component") + "' ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == '" + args.get("logicalComponent") + "' ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == '" + args.get("serviceVariantID") + "' ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == '" + args.get("serviceType") + "' ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }
            sb.append(getBlacklistForServices("Zones.name"));
            sb.append("GROUP BY hvac.id ");
            sb.append("ORDER BY hvac.id, hvac.name");
            return sb.toString();
        }
    }

    public static class V24Statements extends V23Statements {
        public String hvacEntitiesWithArguments(HashMap<String, String> args) {
            sanitizeArgs(args);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT hvac.name,hvac.addresses,hvac.temperatureSetPoints,hvac.humiditySetPoints,hvac.heat,hvac.cool,hvac.humidify,hvac.dehumidify,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,Zones.name,Rooms.name,hvac.history,hvac.auto,info.brand,ZoneConfigComponents.componentID,hvac.stateName,hvac.tempMinRange,hvac.tempMaxRange,hvac.tempBuffer,hvac.isCelsius,hvac.hasExternalTempSensor ");
            sb.append("FROM HVACEntities hvac JOIN Zones ON hvac.zoneID = Zones.id ");
            sb.append(roomJoin());
            sb.append("LEFT JOIN ServiceInfo info ON services.id = info.serviceID LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            if (args.get("roomName") != null) {
                sb.append("WHERE Rooms.name == '" + args.get("roomName") + "' ");
            } else {
                sb.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (args.get("zoneName") != null) {
                sb.append("AND Zones.name == '" + args.get("zoneName") + "' ");
            } else {
                sb.append("AND Zones.name IS NOT NULL ");
            }
            if (args.get("zone") != null) {
                sb.append("AND services.zone == '" + args.get("zone") + "' ");
            } else {
                sb.append("AND services.zone IS NOT NULL ");
            }
            if (args.get("component") != null) {
                sb.append("AND services.component == '" + args.get("component") + "' ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == '" + args.get("logicalComponent") + "' ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == '" + args.get("serviceVariantID") + "' ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == '" + args.get("serviceType") + "' ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }
            sb.append("GROUP BY hvac.id ");
            sb.append("ORDER BY hvac.id, hvac.name");
            return sb.toString();
        }
    }



    public static class V21Statements extends V20Statements {

        /**
         * Escapes double quotes so a value can sit inside a double-quoted SQL literal.
         */
        private static String escapeValue(String value) {
            return value.replace("\"", "\"\"");
        }

        @Override
        public String allRooms() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "WHERE Rooms.name NOT IN " + mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        @Override
        public String roomsByGroup() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name LIKE ?  " +
                    "AND Rooms.name NOT IN " + mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        @Override
        public String ungroupedRooms() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name ISNULL " +
                    "AND Rooms.name NOT IN " + mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        @Override
        public String roomsWhichHaveServiceWithArguments(HashMap<String, String> args) {

            StringBuilder sb = new StringBuilder();

            sb.append("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades FROM Rooms " +
                    "JOIN ServiceImplementationServiceResources services ON Rooms.name = services.zone " +
                    "JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (args.get("component") != null) {
                sb.append("WHERE services.component == \"" + escapeValue(args.get("component")) + "\" ");
            } else {
                sb.append("WHERE services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == \"" + escapeValue(args.get("logicalComponent")) + "\" ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == \"" + escapeValue(args.get("serviceType")) + "\" ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == \"" + escapeValue(args.get("serviceVariantID")) + "\" ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("connectorID") != null) {
                sb.append("AND services.connectorID == \"" + escapeValue(args.get("connectorID")) + "\" ");
            } else {
                sb.append("AND services.connectorID IS NOT NULL ");
            }

            sb.append("AND services.pathOrder = 0 ");
            sb.append("AND Rooms.name NOT IN " + mRoomBlackList); // Exclude blacklisted rooms
            sb.append("AND Rooms.enabled == 1 ");
            sb.append("AND Rooms.shown == 1 ");
            sb.append("ORDER BY Rooms.id");

            return sb.toString();
        }

        @Override
        public String roomsFromZoneWithArguments(HashMap<String, String> args) {

            StringBuilder sb = new StringBuilder();

            sb.append("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades FROM Rooms " +
                    zoneJoin() +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (args.get("zoneName") != null) {
                sb.append("WHERE Zones.name == \"" + escapeValue(args.get("zoneName")) + "\" ");
            } else {
                sb.append("WHERE Zones.name IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sb.append("AND services.component == \"" + escapeValue(args.get("component")) + "\" ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == \"" + escapeValue(args.get("logicalComponent")) + "\" ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == \"" + escapeValue(args.get("serviceVariantID")) + "\" ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == \"" + escapeValue(args.get("serviceType")) + "\" ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }

            sb.append("AND Rooms.enabled == 1 ");
            sb.append("AND Rooms.shown == 1 ");
            sb.append("ORDER BY Rooms.id");

            return sb.toString();
        }

        @Override
        public String roomsWhichHaveZones(HashMap<String, String> args) {

            StringBuilder sb = new StringBuilder();

            sb.append("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType,hasVariableShades FROM Rooms " +
                    zoneJoin() +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (args.get("zone") != null) {
                sb.append("WHERE services.zone == \"" + escapeValue(args.get("zone")) + "\" ");
            } else {
                sb.append("WHERE services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sb.append("AND services.component == \"" + escapeValue(args.get("component")) + "\" ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == \"" + escapeValue(args.get("logicalComponent")) + "\" ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == \"" + escapeValue(args.get("serviceVariantID")) + "\" ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == \"" + escapeValue(args.get("serviceType")) + "\" ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }

            sb.append("AND Rooms.name NOT IN " + mRoomBlackList);
            sb.append("AND Rooms.enabled == 1 ");
            sb.append("AND Rooms.shown == 1 ");
            sb.append("ORDER BY Rooms.id");

            return sb.toString();
        }

        @Override
        public String fanEntitiesWithArguments(HashMap<String, String> args) {

            StringBuilder sb = new StringBuilder();

            sb.append("SELECT light.name,light.addresses,light.entityType," +
                    "light.pressCommand, light.holdCommand, light.releaseCommand," +
                    " light.togglePressCommand, light.toggleHoldCommand, light.toggleReleaseCommand," +
                    " light.dimmerCommand, light.fadeTime,light.delayTime, light.stateName, light.id," +
                    " services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType," +
                    " Zones.name, Rooms.name," +
                    "isSceneable, info.brand, ZoneConfigComponents.componentID FROM Rooms " +
                    zoneJoin() +
                    "JOIN FanEntities light ON light.zoneID = Zones.id " +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            if (args.get("roomName") != null) {
                sb.append("WHERE Rooms.name == \"" + escapeValue(args.get("roomName")) + "\" ");
            } else {
                sb.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sb.append("AND Zones.name == \"" + escapeValue(args.get("zoneName")) + "\" ");
            } else {
                sb.append("AND Zones.name IS NOT NULL ");
            }


            if (args.get("zone") != null) {
                sb.append("AND services.zone == \"" + escapeValue(args.get("zone")) + "\" ");
            } else {
                sb.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sb.append("AND services.component == \"" + escapeValue(args.get("component")) + "\" ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == \"" + escapeValue(args.get("logicalComponent")) + "\" ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == \"" + escapeValue(args.get("serviceVariantID")) + "\" ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == \"" + escapeValue(args.get("serviceType")) + "\" ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }

            sb.append("GROUP BY light.id ");
            sb.append("ORDER BY light.id");

            return sb.toString();
        }
    }

    public static class V23Statements extends V21Statements {
        @Override
        public String hvacEntitiesWithArguments(HashMap<String, String> args) {

            sanitizeArgs(args);

            StringBuilder sb = new StringBuilder();

            sb.append("SELECT DISTINCT hvac.name,hvac.addresses,hvac.temperatureSetPoints,hvac.humiditySetPoints," +
                    "hvac.heat,hvac.cool,hvac.humidify,hvac.dehumidify," +
                    "services.zone,services.component,services.logicalComponent," +
                    "services.serviceVariantID,services.serviceType,Zones.name,Rooms.name," +
                    "hvac.history,hvac.auto,info.brand,ZoneConfigComponents.componentID,hvac.stateName FROM HVACEntities hvac " +
                    "JOIN Zones ON hvac.zoneID = Zones.id " +
                    roomJoin() +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            if (args.get("roomName") != null) {
                sb.append("WHERE Rooms.name == '" + args.get("roomName") + "' ");
            } else {
                sb.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sb.append("AND Zones.name == '" + args.get("zoneName") + "' ");
            } else {
                sb.append("AND Zones.name IS NOT NULL ");
            }


            if (args.get("zone") != null) {
                sb.append("AND services.zone == '" + args.get("zone") + "' ");
            } else {
                sb.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sb.append("AND services.component == '" + args.get("component") + "' ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == '" + args.get("logicalComponent") + "' ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == '" + args.get("serviceVariantID") + "' ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sb.append("AND services.serviceType == '" + args.get("serviceType") + "' ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }

            sb.append("GROUP BY hvac.id ");
            sb.append("ORDER BY hvac.id, hvac.name");

            return sb.toString();
        }

        @Override
        public String getEDMComponents(){
            return "SELECT component, zone, model, manufacturer, componentType, componentID, uid, zoneType, deviceType, typeID FROM ZoneConfigComponents WHERE componentID <> ''";
        }
    }


/**
 * Holds the SQL text builders as nested classes, each overriding the statements of the class it
 * extends.
 */

    /**
     * Overrides the component queries of V16Statements; every statement not overridden here is
     * inherited unchanged.
     */
    public static class V17Statements extends V16Statements {
        @Override
        public String serviceComponents(HashMap<String, String> customValues) {
            // The service name is bound to the single '?' placeholder, so the caller must supply
            // exactly one argument.
            StringBuilder query = new StringBuilder("SELECT DISTINCT zc.*, logicalComponent, connectorID FROM ZoneConfigComponents " +
                    "AS zc JOIN ServiceImplementationServiceResources AS sisr ON sisr.component = zc.component WHERE sisr.service = ? ");

            // customValues must not be null, because get() is called on it directly. Quotes in the
            // value are doubled so it stays inside the double-quoted literal; for example, a"b
            // becomes "a""b".
            if (customValues.get("componentType" ) != null)
                query.append("AND zc.componentType == \"").append(customValues.get("componentType").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND zc.componentType IS NOT NULL ");

            // A component joined to several service resources yields several rows. GROUP BY zc.id
            // keeps one row per component, and SQLite takes logicalComponent and connectorID from
            // one of the grouped rows.
            query
                    .append("GROUP BY zc.id ")
                    .append("ORDER BY pathOrder");
            return query.toString();
        }

        // Lists the components of a room, optionally filtered by room ID and component type, ordered by path order.
        @Override
        public String roomComponents(HashMap<String, String> customValues) {
            StringBuilder query = new StringBuilder("SELECT DISTINCT zc.*, logicalComponent, connectorID FROM ZoneConfigComponents AS zc " +
                    "JOIN ServiceImplementationServiceResources AS sisr ON sisr.component = zc.component ");

            // When no roomID is given, the IS NOT NULL branch still opens the WHERE clause, so the
            // AND clauses that follow always have something to attach to.
            if (customValues.get("roomID") != null)
                query.append("WHERE sisr.zone == \"").append(customValues.get("roomID").replace("\"", "\"\"")).append("\" ");
            else
                query.append("WHERE sisr.zone IS NOT NULL ");

            // This method reads the type from the "componentTypeID" key, while serviceComponents
            // reads the same column from "componentType".
            if (customValues.get("componentTypeID") != null)
                query.append("AND zc.componentType == \"").append(customValues.get("componentTypeID").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND zc.componentType IS NOT NULL ");

            query
                    .append("GROUP BY zc.id ")
                    .append("ORDER BY pathOrder");
            return query.toString();
        }

        @Override
        public String componentActions() {
            // The zone component ID is bound to the single '?' placeholder.
            return "SELECT action, ca.type , cam.resource, cam.zoneComponentID, cam.type AS deviceType FROM ComponentActions AS ca " +
                    "JOIN ComponentActionsMap AS cam ON ca.id=cam.actionID AND zoneComponentID = ? " +
                    "ORDER BY ca.type, action";
        }
    }

    public static class V20Statements extends V17Statements {

        /**
         * mRoomBlackList is spliced in as SQL text rather than bound, so it must already be a
         * complete list expression. "AND" follows it directly.
         */
        @Override
        public String allRooms() { return
            "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType " +
            "FROM Rooms " +
            "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
            "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
            "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
            "WHERE Rooms.name NOT IN " + mRoomBlackList +
            "AND Rooms.enabled == 1 " +
            "AND Rooms.shown == 1 " +
            "ORDER BY Rooms.id";}

        /**
         * The '?' is matched with LIKE, so a caller's argument may contain % or _ wildcards.
         * Filtering on RoomGroups.name drops rooms that belong to no group.
         */
        @Override
        public String roomsByGroup() { return
            "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType " +
            "FROM Rooms " +
            "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
            "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
            "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
            "Where RoomGroups.name LIKE ?  " +
            "AND Rooms.name NOT IN "+ mRoomBlackList +
            "AND Rooms.enabled == 1 " +
            "AND Rooms.shown == 1 " +
            "ORDER BY Rooms.id";}

        /**
         * After the LEFT JOIN, a null group name selects rooms that have no group mapping, or
         * whose group has no name.
         */
        @Override
        public String ungroupedRooms() { return
            "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name ISNULL " +
                    "AND Rooms.name NOT IN "+ mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";}

        @Override
        public String roomsWhichHaveServiceWithArguments(HashMap<String, String> customValues) {
            // Every fragment ends in a space so the next one concatenates cleanly. Any new
            // fragment must keep that rule.
            StringBuilder query = new StringBuilder(
            "SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType " +
            "FROM Rooms " +
            "JOIN ServiceImplementationServiceResources services ON Rooms.name = services.zone " +
            "JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
            "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
            "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
            "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            // A missing key falls back to IS NOT NULL. Rows with a null in that column are
            // therefore excluded even when the caller sets no filter.
            if (customValues.get("component") != null)
                query.append("WHERE services.component == \"").append(customValues.get("component").replace("\"", "\"\"")).append("\" ");
            else
                query.append("WHERE services.component IS NOT NULL ");

            if (customValues.get("logicalComponent") != null)
                query.append("AND services.logicalComponent == \"").append(customValues.get("logicalComponent").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.logicalComponent IS NOT NULL ");

            if (customValues.get("serviceType") != null)
                query.append("AND services.serviceType == \"").append(customValues.get("serviceType").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.serviceType IS NOT NULL ");

            if (customValues.get("serviceVariantID") != null)
                query.append("AND services.serviceVariantID == \"").append(customValues.get("serviceVariantID").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.serviceVariantID IS NOT NULL ");

            if (customValues.get("connectorID") != null)
                query.append("AND services.connectorID == \"").append(customValues.get("connectorID").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.connectorID IS NOT NULL ");

            // Only service rows with pathOrder 0 are matched.
            query.append("AND services.pathOrder = 0 ")
                 .append("AND Rooms.name NOT IN ").append(mRoomBlackList)
                 .append("AND Rooms.enabled == 1 ")
                 .append("AND Rooms.shown == 1 ")
                 .append("ORDER BY Rooms.id");

            return query.toString();
        }

        @Override
        public String roomsFromZoneWithArguments(HashMap<String, String> customValues) {
            // The WHERE clauses below refer to both services and Zones. The zoneJoin() fragment
            // must bring both names into the FROM clause and end with a space.
            StringBuilder query = new StringBuilder(
            "SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType " +
            "FROM Rooms " +
            zoneJoin() +
            "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
            "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
            "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (customValues.get("zoneName") != null)
                query.append("WHERE Zones.name == \"").append(customValues.get("zoneName").replace("\"", "\"\"")).append("\" ");
            else
                query.append("WHERE Zones.name IS NOT NULL ");

            if (customValues.get("component") != null)
                query.append("AND services.component == \"").append(customValues.get("component").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.component IS NOT NULL ");

            if (customValues.get("logicalComponent") != null)
                query.append("AND services.logicalComponent == \"").append(customValues.get("logicalComponent").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.logicalComponent IS NOT NULL ");

            if (customValues.get("serviceVariantID") != null)
                query.append("AND services.serviceVariantID == \"").append(customValues.get("serviceVariantID").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.serviceVariantID IS NOT NULL ");

            if (customValues.get("serviceType") != null)
                query.append("AND services.serviceType == \"").append(customValues.get("serviceType").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.serviceType IS NOT NULL ");

            // This query adds no NOT IN filter on mRoomBlackList, so blacklisted room names can
            // appear in its result.
            query.append("AND Rooms.enabled == 1 ")
                 .append("AND Rooms.shown == 1 ")
                 .append("ORDER BY Rooms.id");

             return query.toString();
        }

        @Override
        public String roomsWhichHaveZones(HashMap<String, String> customValues) {
            // The service conditions are the same as in roomsFromZoneWithArguments, but the first
            // condition filters on services.zone instead of Zones.name.
            StringBuilder query = new StringBuilder(
            "SELECT DISTINCT Rooms.id, Rooms.name,RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices,hasFans,hasDimmers,roomType " +
            "FROM Rooms " +
            zoneJoin() +
            "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
            "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
            "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (customValues.get("zone") != null)
                query.append("WHERE services.zone == \"").append(customValues.get("zone").replace("\"", "\"\"")).append("\" ");
            else
                query.append("WHERE services.zone IS NOT NULL ");

            if (customValues.get("component") != null)
                query.append("AND services.component == \"").append(customValues.get("component").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.component IS NOT NULL ");

            if (customValues.get("logicalComponent") != null)
                query.append("AND services.logicalComponent == \"").append(customValues.get("logicalComponent").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.logicalComponent IS NOT NULL ");

            if (customValues.get("serviceVariantID") != null)
                query.append("AND services.serviceVariantID == \"").append(customValues.get("serviceVariantID").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.serviceVariantID IS NOT NULL ");

            if (customValues.get("serviceType") != null)
                query.append("AND services.serviceType == \"").append(customValues.get("serviceType").replace("\"", "\"\"")).append("\" ");
            else
                query.append("AND services.serviceType IS NOT NULL ");

            // mRoomBlackList is appended as raw SQL, the same as in allRooms.
            query.append("AND Rooms.name NOT IN ").append(mRoomBlackList)
                 .append("AND Rooms.enabled == 1 ")
                 .append("AND Rooms.shown == 1 ")
                 .append("ORDER BY Rooms.id");
            return query.toString();
        }
    }


    /**
     * Overrides the service and entity queries so that every filter value is escaped before it is
     * written into the SQL text.
     */
    public static class V16Statements extends V14Statements {

        // Copy of the arguments with double quotes doubled, so each value stays inside its quoted SQL literal
        private static HashMap<String, String> escapeDoubleQuotes(HashMap<String, String> args) {
            HashMap<String, String> escaped = new HashMap<>();
            for (Map.Entry<String, String> entry : args.entrySet()) {
                String value = entry.getValue();
                // Null values stay null, so callers still take the IS NOT NULL branch for them;
                // for example, a"b becomes a""b.
                escaped.put(entry.getKey(), value != null ? value.replace("\"", "\"\"") : null);
            }
            return escaped;
        }

        // Values with single quotes doubled, joined so each value stays inside its quoted SQL literal
        private static String joinSingleQuoted(List<String> values) {
            List<String> escaped = new ArrayList<>();
            for (String value : values) {
                escaped.add(value != null ? value.replace("'", "''") : null);
            }
            // The caller wraps the result in (' and '), so ["a", "O'Neil"] becomes
            // ('a','O''Neil'). StringUtils.join writes a null element as an empty string, which
            // gives '' in the list.
            return StringUtils.join(escaped, "','");
        }

        @Override
        public String servicesWithArguments(HashMap<String, String> args) {
            // The escaped copy replaces the parameter, so the caller's map is left unchanged and
            // only the copy reaches the query text.
            args = escapeDoubleQuotes(args);

            StringBuilder sql = new StringBuilder("SELECT DISTINCT services.zone," +
                    "services.component," +
                    "logicalComponent," +
                    "serviceVariantID," +
                    "serviceType," +
                    "alias," +
                    "capabilities ," +
                    "avioType, " +
                    "connectorID, " +
                    "avType, " +
                    "show ," +
                    "hasZones ," +
                    "discreteVolume , " +
                    "serviceNameAlias, " +
                    "brand, " +
                    "componentID FROM ServiceImplementationServiceResources services JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN ServiceCapabilities ON services.id = ServiceCapabilities.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                    "LEFT JOIN Rooms On Rooms.name = services.zone ");

            // The zone clause always opens the WHERE, so every later clause can begin with AND.
            // Keep this clause first if the filters are reordered.
            if (args.get("zone") != null) {
                sql.append("WHERE services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                // An absent filter becomes IS NOT NULL rather than being dropped. Rows whose
                // column is NULL are still excluded when no value is given.
                sql.append("WHERE services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND serviceType IS NOT NULL ");
            }

            if (args.get("connectorID") != null) {
                sql.append("AND connectorID == \"").append(args.get("connectorID")).append("\" ");
            } else {
                sql.append("AND connectorID IS NOT NULL ");
            }

            // The last filter ends with a space, so the blacklist fragment is appended directly
            // after it. The fixed conditions and the ORDER BY must stay after every filter.
            sql.append(getBlacklistForServices("services.zone"))
                    .append("AND pathOrder=0 ").append("AND (Rooms.name is NULL OR Rooms.shown = 1) ")
                    .append("ORDER BY serviceOrder");

            return sql.toString();
        }

        @Override
        public String services() {
            // The six LIKE placeholders must be bound in this order: zone, component,
            // logicalComponent, serviceVariantID, serviceType, connectorID.
            String sql = "SELECT DISTINCT services.zone," +
                    "services.component," +
                    "logicalComponent," +
                    "serviceVariantID," +
                    "serviceType," +
                    "alias," +
                    "capabilities ," +
                    "avioType, " +
                    "connectorID, " +
                    "avType, " +
                    "show ," +
                    "hasZones ," +
                    "discreteVolume , " +
                    "serviceNameAlias, " +
                    "brand, " +
                    "componentID FROM ServiceImplementationServiceResources services JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN ServiceCapabilities ON services.id = ServiceCapabilities.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                    "LEFT JOIN Rooms On Rooms.name = services.zone " +
                    "WHERE services.zone LIKE ? AND services.component LIKE ? AND logicalComponent LIKE ? AND serviceVariantID LIKE ? AND serviceType LIKE ? AND connectorID LIKE ? "
                    + getBlacklistForServices("services.zone")
                    + "AND pathOrder=0 " + "AND (Rooms.name is NULL OR Rooms.shown = 1) " + "ORDER BY serviceOrder";
            return sql;
        }

        @Override
        public String services(List<String> types) {
            // A null or empty list falls back to the unfiltered query rather than building an
            // empty IN list.
            if (types != null && !types.isEmpty()) {
                // This branch has no placeholders, so the caller binds nothing here.
                String sql = "SELECT DISTINCT services.zone," +
                        "services.component," +
                        "logicalComponent," +
                        "serviceVariantID," +
                        "serviceType," +
                        "alias," +
                        "capabilities ," +
                        "avioType, " +
                        "connectorID, " +
                        "avType, " +
                        "show ," +
                        "hasZones ," +
                        "discreteVolume , " +
                        "serviceNameAlias, " +
                        "brand, " +
                        "componentID FROM ServiceImplementationServiceResources services JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                        "LEFT JOIN ServiceCapabilities ON services.id = ServiceCapabilities.serviceID " +
                        "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                        "LEFT JOIN Rooms ON Rooms.name = services.zone " +
                        "WHERE serviceType IN ('" + joinSingleQuoted(types) + "') "
                        + getBlacklistForServices("services.zone")
                        + "AND pathOrder=0 " + "AND (Rooms.name is NULL OR Rooms.shown = 1) " + "ORDER BY serviceOrder";
                return sql;
            } else {
                // The fallback query has six LIKE placeholders. A caller passing an empty or null
                // list must bind them, unlike the branch above.
                return services();
            }
        }

        @Override
        public String servicesWhichHaveZones() {
            // Seven LIKE placeholders are bound in order: Rooms.name, services.zone, component,
            // logicalComponent, serviceVariantID, serviceType, connectorID. This query has no
            // ORDER BY, so row order is not fixed.
            return "SELECT services.zone,services.component,services.logicalComponent,services.serviceVariantID," +
                    "services.serviceType,services.alias, capabilities.capabilities, services.avioType, " +
                    "services.connectorID, services.avType, show, services.discreteVolume, services.serviceNameAlias, brand, componentID FROM Rooms " +
                    zoneJoin() +
                    "JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                    "WHERE Rooms.name LIKE ? " +
                    "AND services.zone LIKE ? " +
                    "AND services.component LIKE ? " +
                    "AND services.logicalComponent LIKE ? " +
                    "AND services.serviceVariantID LIKE ? " +
                    "AND services.serviceType LIKE ? " +
                    "AND services.connectorID LIKE ? " +
                    "AND services.pathOrder = 0 " +
                    getBlacklistForServices(true);
        }

        @Override
        public String hvacEntitiesWithArguments(HashMap<String, String> args) {
            // The return value is not used, so anything this does must change the caller's map
            // itself. The other entity queries work on an escaped copy instead.
            sanitizeArgs(args);

            StringBuilder sql = new StringBuilder("SELECT DISTINCT hvac.name," +
                    "hvac.addresses," +
                    "hvac.temperatureSetPoints," +
                    "hvac.humiditySetPoints," +
                    "hvac.heat," +
                    "hvac.cool," +
                    "hvac.humidify," +
                    "hvac.dehumidify," +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType," +
                    "Zones.name," +
                    "Rooms.name," +
                    "hvac.history,hvac.auto," +
                    "info.brand," +
                    "ZoneConfigComponents.componentID " +
                    "FROM HVACEntities hvac " +
                    "JOIN Zones ON hvac.zoneID = Zones.id " +
                    roomJoin() +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // Values in this query are wrapped in single quotes, unlike the double quotes used by
            // the other builders in this class.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == '").append(args.get("roomName")).append("' ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == '").append(args.get("zoneName")).append("' ");

            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == '").append(args.get("zone")).append("' ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == '").append(args.get("component")).append("' ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == '").append(args.get("logicalComponent")).append("' ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == '").append(args.get("serviceVariantID")).append("' ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == '").append(args.get("serviceType")).append("' ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // Grouping by hvac.id gives one row per HVAC entity even when the joins match several
            // service rows.
            sql.append("GROUP BY hvac.id ");
            // Rows are sorted by hvac.id first; hvac.name only orders rows that share an id.
            sql.append("ORDER BY hvac.id, hvac.name");
            return sql.toString();
        }

        @Override
        public String cameraEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            // Camera columns are aliased (cameraName, zoneName, roomName, cameraID), while the
            // other entity queries return unaliased names.
            StringBuilder sql = new StringBuilder("SELECT camera.name AS cameraName," +
                    "entityType," +
                    "previewURL," +
                    "fullscreenURL," +
                    "previewFormat," +
                    "fullscreenFormat, " +
                    "previewFramerate," +
                    "fullscreenFramerate," +
                    "Zones.name AS zoneName," +
                    "services.zone," +
                    "services.component," +
                    "zones.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType," +
                    "Rooms.name AS roomName," +
                    "camera.id AS cameraID," +
                    "info.brand," +
                    "ZoneConfigComponents.componentID FROM Rooms " +
                    zoneJoin() +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                    "JOIN CameraEntities camera ON camera.zoneID = Zones.id ");

            // The room clause opens the WHERE, so the zone-name and service filters after it all
            // begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // Pairs each zone with the service that has the same logical component, in addition to
            // the filter on services.logicalComponent above.
            sql.append("AND zones.logicalComponent = services.logicalComponent ");
            // One row per camera for each zone name it is joined to.
            sql.append("GROUP BY camera.id,Zones.name ");
            // ServiceInfo is LEFT JOINed, so rows without a matching info row have no serviceOrder
            // to sort by.
            sql.append("ORDER BY info.serviceOrder ");

            return sql.toString();
        }

        @Override
        public String shadeEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            // presetNumber comes last in the select list, after componentID.
            StringBuilder sql = new StringBuilder("SELECT shade.name," +
                    "shade.addresses," +
                    "shade.entityType," +
                    "shade.pressCommand, " +
                    "shade.holdCommand, " +
                    "shade.releaseCommand, " +
                    "shade.togglePressCommand, " +
                    "shade.toggleHoldCommand, " +
                    "shade.toggleReleaseCommand, " +
                    "shade.fadeTime, " +
                    "shade.delayTime, " +
                    "shade.stateName, " +
                    "shade.sceneNumber, " +
                    "shade.id, " +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType, " +
                    "Zones.name, " +
                    "Rooms.name, " +
                    "isSceneable, " +
                    "info.brand, " +
                    "ZoneConfigComponents.componentID, " +
                    "shade.presetNumber " +
                    "FROM Rooms " +
                    zoneJoin() +
                    "JOIN ShadeEntities shade ON shade.zoneID = Zones.id " +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // The room clause opens the WHERE; the remaining filters begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // Grouping by shade.id collapses rows that the joins repeat for the same shade entity.
            sql.append("GROUP BY shade.id ");
            sql.append("ORDER BY shade.id");

            return sql.toString();
        }

        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            StringBuilder sql = new StringBuilder("SELECT light.name," +
                    "light.addresses," +
                    "light.entityType," +
                    "light.pressCommand, " +
                    "light.holdCommand, " +
                    "light.releaseCommand, " +
                    "light.togglePressCommand, " +
                    "light.toggleHoldCommand, " +
                    "light.toggleReleaseCommand, " +
                    "light.dimmerCommand, " +
                    "light.fadeTime," +
                    "light.delayTime, " +
                    "light.stateName, " +
                    "light.id, " +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType, " +
                    "Zones.name, " +
                    "Rooms.name," +
                    "isSceneable," +
                    "info.brand," +
                    "ZoneConfigComponents.componentID " +
                    "FROM Rooms " +
                    zoneJoin() +
                    "JOIN LightEntities light ON light.zoneID = Zones.id " +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // The room clause opens the WHERE; the remaining filters begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // Grouping by light.id collapses rows that the joins repeat for the same light entity.
            sql.append("GROUP BY light.id ");
            sql.append("ORDER BY light.id");

            return sql.toString();

        }

        @Override
        public String securityEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            StringBuilder sql = new StringBuilder("SELECT security.name," +
                    "entityType," +
                    "partitionNumber," +
                    "zoneNumber," +
                    "hasBypass, " +
                    "statusState," +
                    "bypassToggleState," +
                    "bypassTextState," +
                    "Zones.name, " +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType," +
                    "Rooms.name," +
                    "security.id," +
                    "info.brand," +
                    "ZoneConfigComponents.componentID FROM Rooms " +
                    zoneJoin() +
                    "JOIN SecuritySystemEntities security ON security.zoneID = Zones.id " +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // The room clause opens the WHERE; the remaining filters begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // One row per security entity for each zone name it is joined to.
            sql.append("GROUP BY security.id, Zones.name ");
            sql.append("ORDER BY security.id");

            return sql.toString();
        }

        @Override
        public String poolSpaEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            // DISTINCT removes duplicate rows instead of a GROUP BY. serviceType is returned under
            // the name serviceID.
            StringBuilder sql = new StringBuilder("SELECT DISTINCT poolandspa.entityType," +
                    "poolandspa.name," +
                    "poolandspa.auxiliaryNumber," +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType as serviceID," +
                    "capabilities.capabilities,info.brand," +
                    "ZoneConfigComponents.componentID FROM Rooms " +
                    zoneJoin() +
                    "LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID " +
                    "JOIN PoolAndSpaEntities poolandspa ON poolandspa.zoneID = Zones.id " +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // The room clause opens the WHERE; the remaining filters begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // No GROUP BY here. Entities matching several distinct service or capability rows come
            // back once per distinct row.
            sql.append("ORDER BY poolandspa.id");

            return sql.toString();
        }
    }



    private static HashMap<String, String> escapedArgs(HashMap<String, String> args) {
        HashMap<String, String> escaped = new HashMap<>();
        for (Map.Entry<String, String> entry : args.entrySet()) {
            String value = entry.getValue();
            escaped.put(entry.getKey(), value == null ? null : value.replace("\"", "\"\""));
        }
        return escaped;
    }

    public static class V12Statements extends V11Statements {

        @Override
        public String hvacEntitiesWithArguments(HashMap<String, String> args) {

        /* Sanitize the arguments to disable SQL injection*/
            SavantQueries.sanitizeArgs(args);

            StringBuilder WHERE = new StringBuilder();
            WHERE.append("SELECT DISTINCT hvac.name,hvac.addresses,hvac.temperatureSetPoints,hvac.humiditySetPoints," +
                    "hvac.heat,hvac.cool,hvac.humidify,hvac.dehumidify," +
                    "services.zone,services.component,services.logicalComponent," +
                    "services.serviceVariantID,services.serviceType," +
                    "Zones.name,Rooms.name,hvac.history,hvac.auto " +
                    "FROM HVACEntities hvac " +
                    "JOIN Zones ON hvac.zoneID = Zones.id " + roomJoin() );

            if(args.get("roomName") != null) {
                WHERE.append("WHERE Rooms.name == '");
                WHERE.append(args.get("roomName"));
                WHERE.append("' ");
            } else {
                WHERE.append("WHERE Rooms.name IS NOT NULL ");
            }

            if(args.get("zoneName") != null) {
                WHERE.append("AND Zones.name == '");
                WHERE.append(args.get("zoneName"));
                WHERE.append("' ");
            } else {
                WHERE.append("AND Zones.name IS NOT NULL ");
            }

            /*
            The respective services that enable a user to control
            the HVAC component should be listed in the zone key.
            */
            if(args.get("zone") != null) {
                WHERE.append("AND services.zone == '");
                WHERE.append(args.get("zone"));
                WHERE.append("' ");
            } else {
                WHERE.append("AND services.zone IS NOT NULL ");
            }

            if(args.get("component") != null) {
                WHERE.append("AND services.component == '");
                WHERE.append(args.get("component"));
                WHERE.append("' ");
            } else {
                WHERE.append("AND services.component IS NOT NULL ");
            }

            if(args.get("logicalComponent") != null) {
                WHERE.append("AND services.logicalComponent == '");
                WHERE.append(args.get("logicalComponent"));
                WHERE.append("' ");
            } else {
                WHERE.append("AND services.logicalComponent IS NOT NULL ");
            }

            if(args.get("serviceVariantID") != null) {
                WHERE.append("AND services.serviceVariantID == '");
                WHERE.append(args.get("serviceVariantID"));
                WHERE.append("' ");
            } else {
                WHERE.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if(args.get("serviceType") != null) {
                WHERE.append("AND services.serviceType == '");
                WHERE.append(args.get("serviceType"));
                WHERE.append("' ");
            } else {
                WHERE.append("AND services.serviceType IS NOT NULL ");
            }

            WHERE.append("GROUP BY hvac.id " +
                    "ORDER BY hvac.id, hvac.name");
            return WHERE.toString();
        }
    }

    public static class V13Statements extends V12Statements {
        @Override
        public String allRooms() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "WHERE Rooms.name NOT IN " + mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        @Override
        public String roomsByGroup() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name LIKE ?  " +
                    "AND Rooms.name NOT IN " + mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        @Override
        public String ungroupedRooms() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name ISNULL " +
                    "AND Rooms.name NOT IN " + mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        @Override
        public String roomsWhichHaveServiceWithArguments(HashMap<String, String> args) {
            args = escapedArgs(args);
            StringBuilder WHERE = new StringBuilder();
            WHERE.append("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans " +
                    "FROM Rooms " +
                    "JOIN ServiceImplementationServiceResources services ON Rooms.name = services.zone " +
                    "JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if(args.get("component") != null) {
                WHERE.append("WHERE services.component == \"");
                WHERE.append(args.get("component"));
                WHERE.append("\" ");
            } else {
                WHERE.append("WHERE services.component IS NOT NULL ");
            }

            if(args.get("logicalComponent") != null) {
                WHERE.append("AND services.logicalComponent == \"");
                WHERE.append(args.get("logicalComponent"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.logicalComponent IS NOT NULL ");
            }

            if(args.get("serviceType") != null) {
                WHERE.append("AND services.serviceType == \"");
                WHERE.append(args.get("serviceType"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceType IS NOT NULL ");
            }

            if(args.get("serviceVariantID") != null) {
                WHERE.append("AND services.serviceVariantID == \"");
                WHERE.append(args.get("serviceVariantID"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if(args.get("connectorID") != null) {
                WHERE.append("AND services.connectorID == \"");
                WHERE.append(args.get("connectorID"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.connectorID IS NOT NULL ");
            }

            WHERE.append("AND services.pathOrder = 0 " +
                    "AND Rooms.name NOT IN ").append(mRoomBlackList).append("" +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id");

            return WHERE.toString();
        }

        @Override
        public String roomsFromZoneWithArguments(HashMap<String, String> args) {
            args = escapedArgs(args);
            StringBuilder WHERE = new StringBuilder();
            WHERE.append("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans " +
                    "FROM Rooms " + zoneJoin() +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if(args.get("zoneName") != null) {
                WHERE.append("WHERE Zones.name == \"");
                WHERE.append(args.get("zoneName"));
                WHERE.append("\" ");
            } else {
                WHERE.append("WHERE Zones.name IS NOT NULL ");
            }

            if(args.get("component") != null) {
                WHERE.append("AND services.component == \"");
                WHERE.append(args.get("component"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.component IS NOT NULL ");
            }

            if(args.get("logicalComponent") != null) {
                WHERE.append("AND services.logicalComponent == \"");
                WHERE.append(args.get("logicalComponent"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.logicalComponent IS NOT NULL ");
            }

            if(args.get("serviceVariantID") != null) {
                WHERE.append("AND services.serviceVariantID == \"");
                WHERE.append(args.get("serviceVariantID"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if(args.get("serviceType") != null) {
                WHERE.append("AND services.serviceType == \"");
                WHERE.append(args.get("serviceType"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceType IS NOT NULL ");
            }

            WHERE.append("AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id");

            return WHERE.toString();
        }

        @Override
        public String roomsWhichHaveZones(HashMap<String, String> args) {
            args = escapedArgs(args);
            StringBuilder WHERE = new StringBuilder();
            WHERE.append("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans " +
                    "FROM Rooms " + zoneJoin() +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if(args.get("zone") != null) {
                WHERE.append("WHERE services.zone == \"");
                WHERE.append(args.get("zone"));
                WHERE.append("\" ");
            } else {
                WHERE.append("WHERE services.zone IS NOT NULL ");
            }

            if(args.get("component") != null) {
                WHERE.append("AND services.component == \"");
                WHERE.append(args.get("component"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.component IS NOT NULL ");
            }

            if(args.get("logicalComponent") != null) {
                WHERE.append("AND services.logicalComponent == \"");
                WHERE.append(args.get("logicalComponent"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.logicalComponent IS NOT NULL ");
            }

            if(args.get("serviceVariantID") != null) {
                WHERE.append("AND services.serviceVariantID == \"");
                WHERE.append(args.get("serviceVariantID"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if(args.get("serviceType") != null) {
                WHERE.append("AND services.serviceType == \"");
                WHERE.append(args.get("serviceType"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceType IS NOT NULL ");
            }

            WHERE.append("AND Rooms.name NOT IN ").append(mRoomBlackList).append("" +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id");

            return WHERE.toString();
        }
    }

    public static class V14Statements extends V13Statements {

        @Override
        public String allRooms() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans,hasDimmers " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "WHERE Rooms.name NOT IN " + mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        @Override
        public String roomsByGroup() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans,hasDimmers " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name LIKE ?  " +
                    "AND Rooms.name NOT IN " + mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        @Override
        public String ungroupedRooms() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans,hasDimmers " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name ISNULL " +
                    "AND Rooms.name NOT IN " + mRoomBlackList +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id";
        }

        @Override
        public String roomsWhichHaveServiceWithArguments(HashMap<String, String> args) {
            args = escapedArgs(args);
            StringBuilder WHERE = new StringBuilder();
            WHERE.append("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans,hasDimmers " +
                    "FROM Rooms " +
                    "JOIN ServiceImplementationServiceResources services ON Rooms.name = services.zone " +
                    "JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if(args.get("component") != null) {
                WHERE.append("WHERE services.component == \"");
                WHERE.append(args.get("component"));
                WHERE.append("\" ");
            } else {
                WHERE.append("WHERE services.component IS NOT NULL ");
            }

            if(args.get("logicalComponent") != null) {
                WHERE.append("AND services.logicalComponent == \"");
                WHERE.append(args.get("logicalComponent"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.logicalComponent IS NOT NULL ");
            }

            if(args.get("serviceType") != null) {
                WHERE.append("AND services.serviceType == \"");
                WHERE.append(args.get("serviceType"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceType IS NOT NULL ");
            }

            if(args.get("serviceVariantID") != null) {
                WHERE.append("AND services.serviceVariantID == \"");
                WHERE.append(args.get("serviceVariantID"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if(args.get("connectorID") != null) {
                WHERE.append("AND services.connectorID == \"");
                WHERE.append(args.get("connectorID"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.connectorID IS NOT NULL ");
            }

            WHERE.append("AND services.pathOrder = 0 " +
                    "AND Rooms.name NOT IN ").append(mRoomBlackList).append("" +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id");

            return WHERE.toString();
        }

        @Override
        public String roomsFromZoneWithArguments(HashMap<String, String> args) {
            args = escapedArgs(args);
            StringBuilder WHERE = new StringBuilder();
            WHERE.append("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans,hasDimmers " +
                    "FROM Rooms " + zoneJoin() +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if(args.get("zoneName") != null) {
                WHERE.append("WHERE Zones.name == \"");
                WHERE.append(args.get("zoneName"));
                WHERE.append("\" ");
            } else {
                WHERE.append("WHERE Zones.name IS NOT NULL ");
            }

            if(args.get("component") != null) {
                WHERE.append("AND services.component == \"");
                WHERE.append(args.get("component"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.component IS NOT NULL ");
            }

            if(args.get("logicalComponent") != null) {
                WHERE.append("AND services.logicalComponent == \"");
                WHERE.append(args.get("logicalComponent"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.logicalComponent IS NOT NULL ");
            }

            if(args.get("serviceVariantID") != null) {
                WHERE.append("AND services.serviceVariantID == \"");
                WHERE.append(args.get("serviceVariantID"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if(args.get("serviceType") != null) {
                WHERE.append("AND services.serviceType == \"");
                WHERE.append(args.get("serviceType"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceType IS NOT NULL ");
            }

            WHERE.append("AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id");

            return WHERE.toString();
        }

        @Override
        public String roomsWhichHaveZones(HashMap<String, String> args) {
            args = escapedArgs(args);
            StringBuilder WHERE = new StringBuilder();
            WHERE.append("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC," +
                    "hasSecurity,hasCameras," +
                    "Rooms.allowsIndependentServices,hasFans,hasDimmers " +
                    "FROM Rooms " + zoneJoin() +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if(args.get("zone") != null) {
                WHERE.append("WHERE services.zone == \"");
                WHERE.append(args.get("zone"));
                WHERE.append("\" ");
            } else {
                WHERE.append("WHERE services.zone IS NOT NULL ");
            }

            if(args.get("component") != null) {
                WHERE.append("AND services.component == \"");
                WHERE.append(args.get("component"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.component IS NOT NULL ");
            }

            if(args.get("logicalComponent") != null) {
                WHERE.append("AND services.logicalComponent == \"");
                WHERE.append(args.get("logicalComponent"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.logicalComponent IS NOT NULL ");
            }

            if(args.get("serviceVariantID") != null) {
                WHERE.append("AND services.serviceVariantID == \"");
                WHERE.append(args.get("serviceVariantID"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if(args.get("serviceType") != null) {
                WHERE.append("AND services.serviceType == \"");
                WHERE.append(args.get("serviceType"));
                WHERE.append("\" ");
            } else {
                WHERE.append("AND services.serviceType IS NOT NULL ");
            }

            WHERE.append("AND Rooms.name NOT IN ").append(mRoomBlackList).append("" +
                    "AND Rooms.enabled == 1 " +
                    "AND Rooms.shown == 1 " +
                    "ORDER BY Rooms.id");

            return WHERE.toString();
        }

    }



    private static List<String> escapeSingleQuotes(List<String> values) {
        List<String> escaped = new ArrayList<>(values.size());
        for (String value : values) {
            escaped.add(value == null ? null : value.replace("'", "''"));
        }
        return escaped;
    }

    public static class V11Statements extends V10Statements {
        @Override
        public String hvacEntitiesWithArguments(HashMap<String, String> args)
        {
            sanitizeArgs(args);
            StringBuilder statement = new StringBuilder("SELECT DISTINCT hvac.name,hvac.addresses,hvac.temperatureSetPoints,hvac.humiditySetPoints,hvac.heat,hvac.cool,hvac.humidify,hvac.dehumidify,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,Zones.name,Rooms.name,history " +
                "FROM HVACEntities hvac JOIN Zones ON hvac.zoneID = Zones.id " + roomJoin());
            if(args.get("roomName") != null) {
                statement.append("WHERE Rooms.name == '").append(args.get("roomName")).append("' ");
            } else statement.append("WHERE Rooms.name IS NOT NULL ");

            if(args.get("zoneName") != null) {
                statement.append("AND Zones.name == '").append(args.get("zoneName")).append("' ");
            } else statement.append("AND Zones.name IS NOT NULL ");

            if(args.get("zone") != null) {
                statement.append("AND services.zone == '").append(args.get("zone")).append("' ");
            } else statement.append("AND services.zone IS NOT NULL ");

            if(args.get("component") != null) {
                statement.append("AND services.component == '").append(args.get("component")).append("' ");
            } else statement.append("AND services.component IS NOT NULL ");

            if(args.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == '").append(args.get("logicalComponent")).append("' ");
            } else statement.append("AND services.logicalComponent IS NOT NULL ");

            if(args.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == '").append(args.get("serviceVariantID")).append("' ");
            } else statement.append("AND services.serviceVariantID IS NOT NULL ");

            if(args.get("serviceType") != null) {
                statement.append("AND services.serviceType == '").append(args.get("serviceType")).append("' ");
            } else statement.append("AND services.serviceType IS NOT NULL ");

            statement.append("GROUP BY hvac.id ");
            statement.append("ORDER BY hvac.id, hvac.name");

            return statement.toString();
        }

    }
 
    public static class V10Statements extends V9Statements {
        @Override
        public String servicesWithArguments(HashMap<String, String> args) {
            StringBuilder statement = new StringBuilder("SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities " +
                ",avioType, connectorID, avType, show " +
                ",hasZones " +
                ",discreteVolume " +
                ", serviceNameAlias " +
                "FROM ServiceImplementationServiceResources " +
                "JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID " +
                "LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID "+
                "LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone ");

            if(args.get("zone") != null) {
                statement.append("WHERE zone == \"")
                    .append(escapeDoubleQuotes(args.get("zone")))
                    .append("\" ");
            } else statement.append("WHERE zone IS NOT NULL ");

            if(args.get("component") != null) {
                statement.append("AND component == \"")
                    .append(escapeDoubleQuotes(args.get("component")))
                    .append("\" ");
            } else statement.append("AND component IS NOT NULL ");

            if(args.get("logicalComponent") != null) {
                statement.append("AND logicalComponent == \"")
                    .append(escapeDoubleQuotes(args.get("logicalComponent")))
                    .append("\" ");
            } else statement.append("AND logicalComponent IS NOT NULL ");

            if(args.get("serviceVariantID") != null) {
                statement.append("AND serviceVariantID == \"")
                    .append(escapeDoubleQuotes(args.get("serviceVariantID")))
                    .append("\" ");
            } else statement.append("AND serviceVariantID IS NOT NULL ");

            if(args.get("serviceType") != null) {
                statement.append("AND serviceType == \"")
                    .append(escapeDoubleQuotes(args.get("serviceType")))
                    .append("\" ");
            } else statement.append("AND serviceType IS NOT NULL ");

            if (args.get("connectorID") != null) {
                statement.append("AND connectorID == \"")
                    .append(escapeDoubleQuotes(args.get("connectorID")))
                    .append("\" ");
            } else statement.append("AND connectorID IS NOT NULL ");

            statement.append(getBlacklistForServices(false));
            statement.append("AND pathOrder=0 ");
            statement.append("AND (Rooms.name is NULL OR Rooms.shown = 1) ");
            statement.append("ORDER BY serviceOrder");

            return statement.toString();
        }

        @Override
        public String services() {
            return "SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities " +
                ",avioType, connectorID, avType, show " +
                ",hasZones " +
                ",discreteVolume " +
                ", serviceNameAlias " +
                "FROM ServiceImplementationServiceResources " +
                "JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID " +
                "LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID "+
                "LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone " +
                "WHERE zone LIKE ? AND component LIKE ? AND logicalComponent LIKE ? AND serviceVariantID LIKE ? AND serviceType LIKE ? AND connectorID LIKE ? " + getBlacklistForServices(false) + "AND pathOrder=0 AND (Rooms.name is NULL OR Rooms.shown = 1) ORDER BY serviceOrder";
        }

        @Override
        public String services(List<String> serviceTypes) {
            if ((serviceTypes == null) || (serviceTypes.isEmpty())) {
                return services();
            }

            return "SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities " +
                ",avioType, connectorID, avType, show " +
                ",hasZones " +
                ",discreteVolume " +
                ", serviceNameAlias " +
                "FROM ServiceImplementationServiceResources " +
                "JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID " +
                "LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID "+
                "LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone " +
                "WHERE serviceType IN ('" + StringUtils.join(escapeSingleQuotes(serviceTypes), "','") + "') " + getBlacklistForServices(false) + "AND pathOrder=0 AND (Rooms.name is NULL OR Rooms.shown = 1) ORDER BY serviceOrder";
        }

        @Override
        public String servicesWhichHaveZones() {
            return "SELECT services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,services.alias, capabilities.capabilities, services.avioType, services.connectorID, services.avType, show, services.discreteVolume, services.serviceNameAlias " +
                "FROM Rooms " + zoneJoin() +
                "JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                "LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID " +
                "WHERE Rooms.name LIKE ? " +
                "AND services.zone LIKE ? " +
                "AND services.component LIKE ? " +
                "AND services.logicalComponent LIKE ? " +
                "AND services.serviceVariantID LIKE ? " +
                "AND services.serviceType LIKE ? " +
                "AND services.connectorID LIKE ? " +
                "AND services.pathOrder = 0 "+
                getBlacklistForServices(true);
        }
    }

    public static class V9Statements extends V8Statements {
        @Override
        public String allRooms() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices " +
                "FROM Rooms " +
                "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                "WHERE Rooms.name NOT IN " + mRoomBlackList +
                "AND Rooms.enabled == 1 " +
                "AND Rooms.shown == 1 " +
                "ORDER BY Rooms.id";
        }

        @Override
        public String roomsByGroup() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices " +
                "FROM Rooms " +
                "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                "Where RoomGroups.name LIKE ? " +
                " AND Rooms.name NOT IN " + mRoomBlackList +
                "AND Rooms.enabled == 1 " +
                "AND Rooms.shown == 1 " +
                "ORDER BY Rooms.id";
        }

        @Override
        public String ungroupedRooms() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices " +
                "FROM Rooms " +
                "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                "Where RoomGroups.name ISNULL " +
                "AND Rooms.name NOT IN " + mRoomBlackList +
                "AND Rooms.enabled == 1 " +
                "AND Rooms.shown == 1 " +
                "ORDER BY Rooms.id";
        }

        @Override
        public String roomsWhichHaveServiceWithArguments(HashMap<String, String>  args) {
            StringBuilder statement = new StringBuilder("SELECT Distinct Rooms.id, Rooms.name," +
                        "RoomGroups.name as groupName," +
                        "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices " +
                        "FROM Rooms " +
                        "JOIN ServiceImplementationServiceResources services ON Rooms.name = services.zone " +
                        "JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                        "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                        "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                        "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if(args.get("component") != null) {
                statement.append("WHERE services.component == \"")
                        .append(escapeDoubleQuotes(args.get("component")))
                        .append("\" ");
            } else statement.append("WHERE services.component IS NOT NULL ");

            if(args.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == \"")
                        .append(escapeDoubleQuotes(args.get("logicalComponent")))
                        .append("\" ");
            } else statement.append("AND services.logicalComponent IS NOT NULL ");

            if(args.get("serviceType") != null) {
                statement.append("AND services.serviceType == \"")
                        .append(escapeDoubleQuotes(args.get("serviceType")))
                        .append("\" ");
            } else statement.append("AND services.serviceType IS NOT NULL ");

            if(args.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == \"")
                        .append(escapeDoubleQuotes(args.get("serviceVariantID")))
                        .append("\" ");
            } else statement.append("AND services.serviceVariantID IS NOT NULL ");

            if(args.get("connectorID") != null) {
                statement.append("AND services.connectorID == \"")
                        .append(escapeDoubleQuotes(args.get("connectorID")))
                        .append("\" ");
            } else statement.append("AND services.connectorID IS NOT NULL ");

            statement.append("AND services.pathOrder = 0 ");
            statement.append("AND Rooms.name NOT IN ")
                        .append(mRoomBlackList)
                        .append("AND Rooms.enabled == 1 ")
                        .append("AND Rooms.shown == 1 ");
            statement.append("ORDER BY Rooms.id");

            return statement.toString();
        }

        @Override
        public String roomsFromZoneWithArguments(HashMap<String, String>  args) {
            StringBuilder statement = new StringBuilder("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices " +
                    "FROM Rooms "+ zoneJoin() +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if(args.get("zoneName") != null) {
                statement.append("WHERE Zones.name == \"")
                    .append(escapeDoubleQuotes(args.get("zoneName")))
                    .append("\" ");
            } else statement.append("WHERE Zones.name IS NOT NULL ");

            if(args.get("component") != null) {
                statement.append("AND services.component == \"")
                        .append(escapeDoubleQuotes(args.get("component")))
                        .append("\" ");
            } else statement.append("AND services.component IS NOT NULL ");

            if(args.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == \"")
                        .append(escapeDoubleQuotes(args.get("logicalComponent")))
                        .append("\" ");
            } else statement.append("AND services.logicalComponent IS NOT NULL ");

            if(args.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == \"")
                        .append(escapeDoubleQuotes(args.get("serviceVariantID")))
                        .append("\" ");
            } else statement.append("AND services.serviceVariantID IS NOT NULL ");

            if(args.get("serviceType") != null) {
                statement.append("AND services.serviceType == \"")
                    .append(escapeDoubleQuotes(args.get("serviceType")))
                    .append("\" ");
            } else statement.append("AND services.serviceType IS NOT NULL ");

            statement.append("AND Rooms.enabled == 1 ");
            statement.append("AND Rooms.shown == 1 ");
            statement.append("ORDER BY Rooms.id");

            return statement.toString();
        }

        @Override
        public String roomsWhichHaveZones(HashMap<String, String> args) {
            StringBuilder statement = new StringBuilder("SELECT Distinct Rooms.id, Rooms.name," +
                    "RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras,Rooms.allowsIndependentServices " +
                    "FROM Rooms "+ zoneJoin() +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if(args.get("zone") != null) {
                statement.append("WHERE services.zone == \"")
                    .append(escapeDoubleQuotes(args.get("zone")))
                    .append("\" ");
            } else statement.append("WHERE services.zone IS NOT NULL ");

            if(args.get("component") != null) {
                statement.append("AND services.component == \"")
                        .append(escapeDoubleQuotes(args.get("component")))
                        .append("\" ");
            } else statement.append("AND services.component IS NOT NULL ");

            if(args.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == \"")
                    .append(escapeDoubleQuotes(args.get("logicalComponent")))
                    .append("\" ");
            } else statement.append("AND services.logicalComponent IS NOT NULL ");

            if(args.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == \"")
                        .append(escapeDoubleQuotes(args.get("serviceVariantID")))
                        .append("\" ");
            } else statement.append("AND services.serviceVariantID IS NOT NULL ");

            if(args.get("serviceType") != null) {
                statement.append("AND services.serviceType == \"")
                    .append(escapeDoubleQuotes(args.get("serviceType")))
                    .append("\" ");
            }

            else statement.append("AND services.serviceType IS NOT NULL ");

            statement.append("AND Rooms.name NOT IN ")
                    .append(mRoomBlackList)
                    .append("AND Rooms.enabled == 1 ")
                    .append("AND Rooms.shown == 1 ")
                    .append("ORDER BY Rooms.id");

            return statement.toString();
        }
    }

    public static class V8Statements extends V7Statements {
        @Override
        public String zonesInRoom(HashMap<String, String> args) {
            StringBuilder statement = new StringBuilder("SELECT Zones.name,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,services.alias " +
                                                        "FROM Rooms " + zoneJoin());
            if(args.get("roomName") != null) {
                statement.append("WHERE Rooms.name == \"")
                         .append(escapeDoubleQuotes(args.get("roomName")))
                         .append("\" ");
            } else statement.append("WHERE Rooms.name IS NOT NULL ");

            if(args.get("zone") != null) {
                statement.append("AND services.zone == \"")
                         .append(escapeDoubleQuotes(args.get("zone")))
                         .append("\" ");
            } else statement.append("AND services.zone IS NOT NULL ");

            if(args.get("component") != null) {
                statement.append("AND services.component == \"")
                         .append(escapeDoubleQuotes(args.get("component")))
                         .append("\" ");
            } else statement.append("AND services.component IS NOT NULL ");

            if(args.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == \"")
                    .append(escapeDoubleQuotes(args.get("logicalComponent")))
                    .append("\" ");
            } else statement.append("AND services.logicalComponent IS NOT NULL ");

            if(args.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == \"")
                        .append(escapeDoubleQuotes(args.get("serviceVariantID")))
                        .append("\" ");
            } else statement.append("AND services.serviceVariantID IS NOT NULL ");

            if(args.get("serviceType") != null) {
                statement.append("AND services.serviceType == \"")
                    .append(escapeDoubleQuotes(args.get("serviceType")))
                    .append("\" ");
            } else statement.append("AND services.serviceType IS NOT NULL ");

            statement.append("AND Zones.serviceID = services.serviceType "+
                          "AND Zones.logicalComponent = services.logicalComponent ");

            statement.append("GROUP BY Zones.name ");
            statement.append("ORDER BY Zones.name");

            return statement.toString();
        }

        @Override
        public String cameraEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder statement = new StringBuilder("SELECT camera.name AS cameraName," +
                    "entityType,previewURL,fullscreenURL,previewFormat,fullscreenFormat, previewFramerate,fullscreenFramerate," +
                    "Zones.name AS zoneName, services.zone,services.component,zones.logicalComponent,services.serviceVariantID,services.serviceType,Rooms.name AS roomName,camera.id AS cameraID FROM Rooms " +
                    zoneJoin() +
                    "JOIN ServiceInfo ON ServiceInfo.serviceID = services.id " +
                    "JOIN CameraEntities camera ON camera.zoneID = Zones.id ");

            if(args.get("roomName") != null) {
                statement.append("WHERE Rooms.name == \"")
                         .append(escapeDoubleQuotes(args.get("roomName")))
                         .append("\" ");
            } else statement.append("WHERE Rooms.name IS NOT NULL ");

            if(args.get("zoneName") != null) {
                statement.append("AND Zones.name == \"")
                    .append(escapeDoubleQuotes(args.get("zoneName")))
                    .append("\" ");
            } else statement.append("AND Zones.name IS NOT NULL ");

            if(args.get("zone") != null) {
                statement.append("AND services.zone == \"")
                         .append(escapeDoubleQuotes(args.get("zone")))
                         .append("\" ");
            } else statement.append("AND services.zone IS NOT NULL ");

            if(args.get("component") != null) {
                statement.append("AND services.component == \"")
                         .append(escapeDoubleQuotes(args.get("component")))
                         .append("\" ");
            } else statement.append("AND services.component IS NOT NULL ");

            if(args.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == \"")
                    .append(escapeDoubleQuotes(args.get("logicalComponent")))
                    .append("\" ");
            } else statement.append("AND services.logicalComponent IS NOT NULL ");

            if(args.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == \"")
                    .append(escapeDoubleQuotes(args.get("serviceVariantID")))
                    .append("\" ");
            } else statement.append("AND services.serviceVariantID IS NOT NULL ");

            if(args.get("serviceType") != null) {
                statement.append("AND services.serviceType == \"")
                         .append(escapeDoubleQuotes(args.get("serviceType")))
                         .append("\" ");
            } else statement.append("AND services.serviceType IS NOT NULL ");

            statement.append("AND zones.logicalComponent = services.logicalComponent ");

            statement.append("GROUP BY camera.id,Zones.name ");
            statement.append("ORDER BY ServiceInfo.serviceOrder ");

            return statement.toString();
        }
    }


/*
 * Statement-builder subclasses, which override query methods to select rooms,
 * services, lighting and shade entities, filtered by the arguments given.
 */

    /**
     * Quotes a value as an SQL string literal so that argument values can be spliced into
     * statement text. Embedded single quotes are doubled and null becomes an empty literal, so
     * O'Brien turns into 'O''Brien'.
     */
    private static String literal(String value) {
        return "'" + StringUtils.defaultString(value).replace("'", "''") + "'";
    }

    /**
     * Each statement class extends the one below it and replaces only the methods it redefines.
     * This level overrides the room queries and inherits every other statement from V6Statements
     * down the chain.
     */
    public static class V7Statements extends V6Statements {
        @Override
        public String allRoomsIDs() {
            StringBuilder query = new StringBuilder();
            // Nothing separates mRoomBlackList from the following AND, so its text must end in a
            // space or a closing parenthesis for the statement to parse.
            query.append("SELECT DISTINCT name FROM Rooms WHERE name NOT IN ")
                    .append(mRoomBlackList)
                    .append("AND Rooms.enabled == 1 AND Rooms.shown == 1 ");

            return query.toString();
        }

        @Override
        public String roomGroups() {
            StringBuilder query = new StringBuilder();
            // The LEFT JOINs keep rooms that have no group mapping, and their group name comes out
            // NULL. DISTINCT folds all of them into one NULL row. Ordering on "name IS NULL" first
            // sorts false (0) before true (1), so that NULL row lands last, after the named groups
            // in alphabetical order.
            query.append("SELECT DISTINCT RoomGroups.name FROM Rooms LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ")
                    .append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ")
                    .append("WHERE Rooms.name NOT IN ")
                    .append(mRoomBlackList)
                    .append("AND Rooms.enabled == 1 AND Rooms.shown == 1 ")
                    .append("ORDER BY RoomGroups.name IS NULL, RoomGroups.name");

            return query.toString();
        }

        @Override
        public String allRooms() {
            StringBuilder query = new StringBuilder();

            // A room mapped to two groups appears twice, because DISTINCT compares whole rows. The
            // capability flags are NULL for a room with no RoomCapabilities row.
            query.append("SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,")
                    .append("hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras ")
                    .append("FROM Rooms ")
                    .append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ")
                    .append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ")
                    .append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ")
                    .append("WHERE Rooms.name NOT IN ")
                    .append(mRoomBlackList)
                    .append("AND Rooms.enabled == 1 AND Rooms.shown == 1 ")
                    .append("ORDER BY Rooms.id");

            return query.toString();
        }

        @Override
        public String roomsByGroup() {
            // The caller must bind one parameter, the group-name pattern for LIKE. Rooms without a
            // group never match, because LIKE on a NULL name yields NULL and the row is dropped.
            StringBuilder query = new StringBuilder();

            //Input group
            query.append("SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,")
                    .append("hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras ")
                    .append("FROM Rooms ")
                    .append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ")
                    .append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ")
                    .append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ")
                    .append("Where RoomGroups.name LIKE ?  ")
                    .append("AND Rooms.name NOT IN ").append(mRoomBlackList)
                    .append("AND Rooms.enabled == 1 AND Rooms.shown == 1 ")
                    .append("ORDER BY Rooms.id");

            return query.toString();
        }

        @Override
        public String ungroupedRooms() {
            StringBuilder query = new StringBuilder();

            // ISNULL is the postfix form of IS NULL. It picks rooms that the LEFT JOINs left
            // without a group name, whether they have no mapping or the mapped group id has no
            // RoomGroups row.
            query.append("SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName,")
                    .append("hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras ")
                    .append("FROM Rooms ")
                    .append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ")
                    .append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ")
                    .append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ")
                    .append("Where RoomGroups.name ISNULL ")
                    .append("AND Rooms.name NOT IN ").append(mRoomBlackList)
                    .append("AND Rooms.enabled == 1 AND Rooms.shown == 1 ")
                    .append("ORDER BY Rooms.id");

            return query.toString();
        }

        /**
         * Lists rooms that host a service matching the given arguments. The map must not be null.
         * A key that is absent or maps to null adds an IS NOT NULL test instead of an equality, so
         * leaving a key out still excludes services whose column is NULL. The inner joins drop
         * rooms that have no matching service.
         */
        @Override
        public String roomsWhichHaveServiceWithArguments(HashMap<String, String> serviceArguments) {
            StringBuilder query = new StringBuilder();

            query.append("SELECT Distinct Rooms.id, Rooms.name,")
                    .append("RoomGroups.name as groupName,")
                    .append("hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras ")
                    .append("FROM Rooms ")
                    .append("JOIN ServiceImplementationServiceResources services ON Rooms.name = services.zone ")
                    .append("JOIN ServiceInfo ON services.id = ServiceInfo.serviceID ")
                    .append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ")
                    .append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ")
                    .append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            // Both branches of the first filter open the WHERE clause, and every later filter
            // starts with AND, so this block has to stay first. Every fragment ends in a space so
            // that the next one starts a new token.
            if (serviceArguments.get("component") != null) {
                query.append("WHERE services.component == ")
                        .append(literal(serviceArguments.get("component")))
                        .append(" ");
            } else {
                query.append("WHERE services.component IS NOT NULL ");
            }

            if (serviceArguments.get("logicalComponent") != null) {
                query.append("AND services.logicalComponent == ")
                        .append(literal(serviceArguments.get("logicalComponent")))
                        .append(" ");
            } else {
                query.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (serviceArguments.get("serviceType") != null) {
                query.append("AND services.serviceType == ")
                        .append(literal(serviceArguments.get("serviceType")))
                        .append(" ");
            } else {
                query.append("AND services.serviceType IS NOT NULL ");
            }

            if (serviceArguments.get("serviceVariantID") != null) {
                query.append("AND services.serviceVariantID == ")
                        .append(literal(serviceArguments.get("serviceVariantID")))
                        .append(" ");
            } else {
                query.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (serviceArguments.get("connectorID") != null) {
                query.append("AND services.connectorID == ")
                        .append(literal(serviceArguments.get("connectorID")))
                        .append(" ");
            } else {
                query.append("AND services.connectorID IS NOT NULL ");
            }

            query.append("AND services.pathOrder = 0 ")
                    .append("AND Rooms.name NOT IN ").append(mRoomBlackList)
                    .append("AND Rooms.enabled == 1 ")
                    .append("AND Rooms.shown == 1 ")
                    .append("ORDER BY Rooms.id");

            return query.toString();
        }

        /**
         * Uses the same filter scheme as roomsWhichHaveServiceWithArguments, keyed on Zones.name.
         * The text from zoneJoin() must define the Zones and services names these conditions use.
         * The map must not be null.
         */
        @Override
        public String roomsFromZoneWithArguments(HashMap<String, String> zoneArguments) {
            StringBuilder query = new StringBuilder();
            query.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,")
                    .append("hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras ")
                    .append("FROM Rooms ").append(zoneJoin())
                    .append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ")
                    .append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ")
                    .append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            // This filter opens the WHERE clause in both branches, so it must stay first.
            if (zoneArguments.get("zoneName") != null) {
                query.append("WHERE Zones.name == ").append(literal(zoneArguments.get("zoneName"))).append(" ");
            } else {
                query.append("WHERE Zones.name IS NOT NULL ");
            }

            if (zoneArguments.get("component") != null) {
                query.append("AND services.component == ").append(literal(zoneArguments.get("component"))).append(" ");
            } else {
                query.append("AND services.component IS NOT NULL ");
            }

            if (zoneArguments.get("logicalComponent") != null) {
                query.append("AND services.logicalComponent == ").append(literal(zoneArguments.get("logicalComponent"))).append(" ");
            } else {
                query.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (zoneArguments.get("serviceVariantID") != null) {
                query.append("AND services.serviceVariantID == ").append(literal(zoneArguments.get("serviceVariantID"))).append(" ");
            } else {
                query.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (zoneArguments.get("serviceType") != null) {
                query.append("AND services.serviceType == ").append(literal(zoneArguments.get("serviceType"))).append(" ");
            } else {
                query.append("AND services.serviceType IS NOT NULL ");
            }

            query.append("AND Rooms.enabled == 1 ")
                    .append("AND Rooms.shown == 1 ")
                    .append("ORDER BY Rooms.id");

            return query.toString();
        }

        /**
         * Works like roomsFromZoneWithArguments, except that the "zone" key filters on
         * services.zone rather than Zones.name, and blacklisted room names are excluded.
         */
        @Override
        public String roomsWhichHaveZones(HashMap<String, String> zoneArguments) {
            StringBuilder query = new StringBuilder();

            query.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,")
                    .append("hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras ")
                    .append("FROM Rooms ").append(zoneJoin())
                    .append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ")
                    .append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ")
                    .append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            // This filter opens the WHERE clause in both branches, so it must stay first.
            if (zoneArguments.get("zone") != null) {
                query.append("WHERE services.zone == ").append(literal(zoneArguments.get("zone"))).append(" ");
            } else {
                query.append("WHERE services.zone IS NOT NULL ");
            }

            if (zoneArguments.get("component") != null) {
                query.append("AND services.component == ").append(literal(zoneArguments.get("component"))).append(" ");
            } else {
                query.append("AND services.component IS NOT NULL ");
            }

            if (zoneArguments.get("logicalComponent") != null) {
                query.append("AND services.logicalComponent == ").append(literal(zoneArguments.get("logicalComponent"))).append(" ");
            } else {
                query.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (zoneArguments.get("serviceVariantID") != null) {
                query.append("AND services.serviceVariantID == ").append(literal(zoneArguments.get("serviceVariantID"))).append(" ");
            } else {
                query.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (zoneArguments.get("serviceType") != null) {
                query.append("AND services.serviceType == ").append(literal(zoneArguments.get("serviceType"))).append(" ");
            } else {
                query.append("AND services.serviceType IS NOT NULL ");
            }

            query.append("AND Rooms.name NOT IN ").append(mRoomBlackList)
                    .append("AND Rooms.enabled == 1 ")
                    .append("AND Rooms.shown == 1 ")
                    .append("ORDER BY Rooms.id");

            return query.toString();
        }
    }

    /**
     * This level adds the shade-entity statement. Everything else comes from V5Statements.
     */
    public static class V6Statements extends V5Statements {
        /**
         * Lists shade entities in zones reached through zoneJoin(). args must not be null. Absent
         * or null keys add IS NOT NULL tests, so rows with NULL in that column are always
         * excluded.
         */
        @Override
        public String shadeEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder query = new StringBuilder();

            query.append("SELECT shade.name,shade.addresses,shade.entityType,shade.pressCommand, shade.holdCommand, shade.releaseCommand, shade.togglePressCommand, shade.toggleHoldCommand, " +
                            "shade.toggleReleaseCommand, shade.fadeTime, shade.delayTime, shade.stateName, shade.sceneNumber, shade.id, services.zone,services.component,services.logicalComponent,services.serviceVariantID," +
                            "services.serviceType, Zones.name, Rooms.name, isSceneable FROM Rooms ")
                        .append(zoneJoin())
                        .append("JOIN ShadeEntities shade ON shade.zoneID = Zones.id ");

            // Only the room filter opens the WHERE clause; the later filters append AND, so this
            // one must stay first.
            if (null != args.get("roomName")) {
                query.append("WHERE Rooms.name == ")
                     .append(literal(args.get("roomName")))
                     .append(" ");
            } else {
                query.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (null != args.get("zoneName")) {
                query.append("AND Zones.name == ")
                     .append(literal(args.get("zoneName")))
                     .append(" ");
            } else {
                query.append("AND Zones.name IS NOT NULL ");
            }
            if (null != args.get("zone")) {
                query.append("AND services.zone == ")
                     .append(literal(args.get("zone")))
                     .append(" ");
            } else {
                query.append("AND services.zone IS NOT NULL ");
            }
            if (null != args.get("component")) {
                query.append("AND services.component == ")
                     .append(literal(args.get("component")))
                     .append(" ");
            } else {
                query.append("AND services.component IS NOT NULL ");
            }
            if (null != args.get("logicalComponent")) {
                query.append("AND services.logicalComponent == ")
                     .append(literal(args.get("logicalComponent")))
                     .append(" ");
            } else {
                query.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (null != args.get("serviceVariantID")) {
                query.append("AND services.serviceVariantID == ")
                     .append(literal(args.get("serviceVariantID")))
                     .append(" ");
            } else {
                query.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (null != args.get("serviceType")) {
                query.append("AND services.serviceType == ")
                     .append(literal(args.get("serviceType")))
                     .append(" ");
            } else {
                query.append("AND services.serviceType IS NOT NULL ");
            }

            // A shade reachable through several rooms or services produces several joined rows,
            // and GROUP BY shade.id keeps one of them. The room and service columns are not
            // aggregated, so they come from one of the grouped rows.
            query.append("GROUP BY shade.id ")
                    .append("ORDER BY shade.id");

            return query.toString();
        }
    }

    /**
     * This level adds the lighting-entity statement. Everything else comes from V4Statements.
     */
    public static class V5Statements extends V4Statements {
        /**
         * Lists lighting entities in the same way shades are listed: one row per light.id, with IS
         * NOT NULL tests for absent or null keys. args must not be null.
         */
        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder query = new StringBuilder();

            query.append("SELECT light.name,light.addresses,light.entityType,light.pressCommand, light.holdCommand, light.releaseCommand, light.togglePressCommand, " +
                            "light.toggleHoldCommand, light.toggleReleaseCommand, light.dimmerCommand, light.fadeTime,light.delayTime, light.stateName, light.id, " +
                            "services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType, Zones.name, Rooms.name,isSceneable FROM Rooms ")
                        .append(zoneJoin())
                        .append("JOIN LightEntities light ON light.zoneID = Zones.id ");

            // Only the room filter opens the WHERE clause; the later filters append AND, so this
            // one must stay first.
            if (null != args.get("roomName")) {
                query.append("WHERE Rooms.name == ")
                     .append(literal(args.get("roomName")))
                     .append(" ");
            } else {
                query.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (null != args.get("zoneName")) {
                query.append("AND Zones.name == ")
                     .append(literal(args.get("zoneName")))
                     .append(" ");
            } else {
                query.append("AND Zones.name IS NOT NULL ");
            }
            if (null != args.get("zone")) {
                query.append("AND services.zone == ")
                     .append(literal(args.get("zone")))
                     .append(" ");
            } else {
                query.append("AND services.zone IS NOT NULL ");
            }
            if (null != args.get("component")) {
                query.append("AND services.component == ")
                     .append(literal(args.get("component")))
                     .append(" ");
            } else {
                query.append("AND services.component IS NOT NULL ");
            }
            if (null != args.get("logicalComponent")) {
                query.append("AND services.logicalComponent == ")
                     .append(literal(args.get("logicalComponent")))
                     .append(" ");
            } else {
                query.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (null != args.get("serviceVariantID")) {
                query.append("AND services.serviceVariantID == ")
                     .append(literal(args.get("serviceVariantID")))
                     .append(" ");
            } else {
                query.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (null != args.get("serviceType")) {
                query.append("AND services.serviceType == ")
                     .append(literal(args.get("serviceType")))
                     .append(" ");
            } else {
                query.append("AND services.serviceType IS NOT NULL ");
            }

            // Collapses the rows that one light gains from several joined rooms or services. The
            // columns that are not grouped come from one of those rows.
            query.append("GROUP BY light.id ")
                    .append("ORDER BY light.id");

            return query.toString();
        }
    }

    /**
     * This level supplies the service statements. The room and entity statements come from higher
     * levels.
     */
    public static class V4Statements extends V3Statements {
        /**
         * Filters services on up to six keys, including connectorID, using the same null rule as
         * the other builders. args must not be null.
         */
        @Override
        public String servicesWithArguments(HashMap<String, String> args) {
            StringBuilder query = new StringBuilder();

            query.append("SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities ")
                    .append(",avioType, connectorID, avType, show ")
                    .append(",hasZones ")
                    .append(",discreteVolume FROM ServiceImplementationServiceResources ")
                    .append("JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID ")
                    .append("LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID ")
                    .append("LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone ");

            // The zone filter opens the WHERE clause in both branches, so it must stay first.
            if (null != args.get("zone")) {
                query.append("WHERE zone == ")
                     .append(literal(args.get("zone")))
                     .append(" ");
            } else {
                query.append("WHERE zone IS NOT NULL ");
            }
            if (null != args.get("component")) {
                query.append("AND component == ")
                     .append(literal(args.get("component")))
                     .append(" ");
            } else {
                query.append("AND component IS NOT NULL ");
            }
            if (null != args.get("logicalComponent")) {
                query.append("AND logicalComponent == ")
                     .append(literal(args.get("logicalComponent")))
                     .append(" ");
            } else {
                query.append("AND logicalComponent IS NOT NULL ");
            }
            if (null != args.get("serviceVariantID")) {
                query.append("AND serviceVariantID == ")
                     .append(literal(args.get("serviceVariantID")))
                     .append(" ");
            } else {
                query.append("AND serviceVariantID IS NOT NULL ");
            }
            if (null != args.get("serviceType")) {
                query.append("AND serviceType == ")
                     .append(literal(args.get("serviceType")))
                     .append(" ");
            } else {
                query.append("AND serviceType IS NOT NULL ");
            }
            if (null != args.get("connectorID")) {
                query.append("AND connectorID == ")
                        .append(literal(args.get("connectorID")))
                        .append(" ");
            } else {
                query.append("AND connectorID IS NOT NULL ");
            }

            // The blacklist fragment is spliced between two AND conditions, so it must add either
            // nothing or a complete AND condition ending in a space. "Rooms.name is NULL" keeps
            // services whose zone names no room, because the LEFT JOIN leaves them without a Rooms
            // row. Services in rooms whose shown flag is not 1 are dropped.
            query.append(getBlacklistForServices(false))
                    .append("AND pathOrder=0 ")
                    .append("AND (Rooms.name is NULL OR Rooms.shown = 1) ")
                    .append("ORDER BY serviceOrder");

            return query.toString();
        }

        @Override
        public String services() {
            StringBuilder query = new StringBuilder();

            // The caller binds six parameters in this order: zone, component, logicalComponent,
            // serviceVariantID, serviceType, connectorID. Binding % to a slot accepts any non-NULL
            // value there, because LIKE on NULL yields NULL.
            query.append("SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities ")
                    .append(",avioType, connectorID, avType, show ")
                    .append(",hasZones ")
                    .append(",discreteVolume FROM ServiceImplementationServiceResources ")
                    .append("JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID ")
                    .append("LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID ")
                    .append("LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone ")
                    .append("WHERE zone LIKE ? AND component LIKE ? ")
                    .append("AND logicalComponent LIKE ? AND serviceVariantID LIKE ? ")
                    .append("AND serviceType LIKE ? AND connectorID LIKE ? ")
                    .append(getBlacklistForServices(false))
                    .append("AND pathOrder=0 ")
                    .append("AND (Rooms.name is NULL OR Rooms.shown = 1) ")
                    .append("ORDER BY serviceOrder");

            return query.toString();
        }

        /**
         * A null or empty list falls back to services(), whose statement carries six placeholders.
         * A non-empty list yields a statement with none, so the caller must know which case
         * applies before binding.
         */
        @Override
        public String services(List<String> serviceList) {
            if (null == serviceList || serviceList.isEmpty()) {
                return services();
            } else {
                StringBuilder query = new StringBuilder();
                // Each entry is quoted on its own, so ["A", "B's"] gives serviceType IN
                // ('A','B''s'). Duplicate entries only repeat an IN member.
                List<String> serviceLiterals = new ArrayList<>();
                for (String service : serviceList) {
                    serviceLiterals.add(literal(service));
                }

                query.append("SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities ")
                        .append(",avioType, connectorID, avType, show ")
                        .append(",hasZones ")
                        .append(",discreteVolume FROM ServiceImplementationServiceResources ")
                        .append("JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID ")
                        .append("LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID ")
                        .append("LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone ")
                        .append("WHERE serviceType IN (")
                        .append(StringUtils.join(serviceLiterals, ","))
                        .append(") ")
                        .append(getBlacklistForServices(false))
                        .append("AND pathOrder=0 ")
                        .append("AND (Rooms.name is NULL OR Rooms.shown = 1) ")
                        .append("ORDER BY serviceOrder");

                return query.toString();
            }
        }

        @Override
        public String servicesWhichHaveZones() {
            StringBuilder query = new StringBuilder();

            // The caller binds seven parameters in this order: room name, zone, component,
            // logicalComponent, serviceVariantID, serviceType, connectorID. The blacklist
            // fragment, built with true, forms the tail of the statement. There is no ORDER BY, so
            // the row order is not fixed.
            query.append("SELECT services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,services.alias, ")
                    .append("capabilities.capabilities, ")
                    .append("services.avioType, services.connectorID, services.avType, show, services.discreteVolume ")
                    .append("FROM Rooms ").append(zoneJoin())
                    .append("JOIN ServiceInfo ON services.id = ServiceInfo.serviceID ")
                    .append("LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID ")
                    .append("WHERE Rooms.name LIKE ? ").append("AND services.zone LIKE ? ")
                    .append("AND services.component LIKE ? ").append("AND services.logicalComponent LIKE ? ")
                    .append("AND services.serviceVariantID LIKE ? ").append("AND services.serviceType LIKE ? ")
                    .append("AND services.connectorID LIKE ? ")
                    .append("AND services.pathOrder = 0 ").append(getBlacklistForServices(true));

            return query.toString();
        }
    }


    /**
     * The quote character is doubled inside the value so the value cannot end the literal early,
     * and a null value becomes an empty quoted literal. For example, quoted("it's", '\'') gives
     * 'it''s'.
     */
    private static String quoted(String value, char quote) {
        String mark = String.valueOf(quote);
        return mark + StringUtils.defaultString(value).replace(mark, mark + mark) + mark;
    }

    /**
     * Joins the values as single-quoted literals, with commas only between items. ["a", "b"] gives
     * 'a','b'. An empty list gives an empty string, so callers must not build "IN ()" from it;
     * services(List) checks for this first.
     */
    private static String quotedList(List<String> values) {
        StringBuilder list = new StringBuilder();
        for (String value : values) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(quoted(value, '\''));
        }
        return list.toString();
    }

    // <editor-fold defaultstate="collapsed" desc="Version 1 Query Implementations">
    /**
     * Version 1 queries.
     */


    /**
     * The entity queries here start from Rooms, reach zones and services through zoneJoin, and
     * accept the same optional filter keys: roomName, zoneName, zone, component, logicalComponent,
     * serviceVariantID and serviceType.
     */
    public static class V1Statements extends QueryStatements {
        public String allRoomsIDs() {
            // mRoomBlackList is appended as-is after "NOT IN". Here it ends the statement; in the
            // other room queries it is followed directly by the next keyword.
            return "SELECT DISTINCT name FROM Rooms WHERE name NOT IN " + mRoomBlackList;
        }

        public String roomGroups() {
            // LEFT JOINs keep rooms that have no group, so NULL can appear as a group name in the
            // result.
            return "SELECT DISTINCT  RoomGroups.name FROM Rooms "
                    + "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID "
                    + "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID "
                    + "WHERE Rooms.name NOT IN " + mRoomBlackList
                    + "ORDER BY RoomGroups.name IS NULL, RoomGroups.name";
        }

        public String allRooms() {
            // DISTINCT removes only identical rows. A room mapped to two groups still yields two
            // rows, one per group.
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName FROM Rooms "
                    + "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID "
                    + "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID "
                    + "WHERE Rooms.name NOT IN " + mRoomBlackList
                    + "ORDER BY RoomGroups.name IS NULL, RoomGroups.name, Rooms.name";
        }

        public String ungroupedRooms() {
            // Rooms with no RoomGroupMap entry, or whose group row is missing, have a NULL group
            // name and are the only ones returned.
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name  as groupName FROM Rooms "
                    + "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID "
                    + "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID "
                    + "Where RoomGroups.name IS NULL AND Rooms.name NOT IN " + mRoomBlackList
                    + "ORDER BY Rooms.name";
        }



        /**
         * Returns the rooms in the room groups whose name matches the bound argument,
         * leaving out blacklisted rooms.
         */
        @Override
        public String roomsByGroup() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName FROM Rooms " +
                        "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                        "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                        "Where RoomGroups.name LIKE ? " +
                        " AND Rooms.name NOT IN "+ mRoomBlackList +
                    "ORDER BY Rooms.name";
        }

        /**
         * Returns a list of ServicesConfig. With the possibility of narrowing the list by using
         * the passed in Hash Map.
         */
        @Override
        public String servicesWithArguments(final HashMap<String, String> args) {
            StringBuilder sb = new StringBuilder("SELECT DISTINCT zone,component,logicalComponent," +
                    "serviceVariantID,serviceType,alias,capabilities " +
                    ",avioType, connectorID, avType FROM ServiceImplementationServiceResources " +
                    "JOIN ServiceOrder ON ServiceImplementationServiceResources.id = " +
                    "ServiceOrder.serviceID LEFT JOIN ServiceCapabilities ON " +
                    "ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID " +
                    "LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone ");
            if (args.get("zone") != null) {
                sb.append("WHERE zone == \"").append(escapeDoubleQuotes(args.get("zone"))).append("\" ");
            } else {
                sb.append("WHERE zone IS NOT NULL ");
            }
            if (args.get("component") != null) {
                sb.append("AND component == \"").append(escapeDoubleQuotes(args.get("component"))).append("\" ");
            } else {
                sb.append("AND component IS NOT NULL ");
            }
            if (args.get("logicalComponent") != null) {
                sb.append("AND logicalComponent == \"").append(escapeDoubleQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                sb.append("AND logicalComponent IS NOT NULL ");
            }
            if (args.get("serviceVariantID") != null) {
                sb.append("AND serviceVariantID == \"").append(escapeDoubleQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                sb.append("AND serviceVariantID IS NOT NULL ");
            }
            if (args.get("serviceType") != null) {
                sb.append("AND serviceType == \"").append(escapeDoubleQuotes(args.get("serviceType"))).append("\" ");
            } else {
                sb.append("AND serviceType IS NOT NULL ");
            }
            if (args.get("connectorID") != null) {
                sb.append("AND connectorID == \"").append(escapeDoubleQuotes(args.get("connectorID"))).append("\" ");
            } else {
                sb.append("AND connectorID IS NOT NULL ");
            }
            sb.append(getBlacklistForServices(false));
            sb.append("AND pathOrder=0 ");
            sb.append("AND (Rooms.name is NULL OR Rooms.shown = 1) ");
            sb.append("ORDER BY serviceOrder");

            return sb.toString();
        }

        @Override
        public String services() {

            StringBuilder sb = new StringBuilder("SELECT DISTINCT zone,component,logicalComponent," +
                    "serviceVariantID,serviceType,alias,capabilities " +
                    ",avioType, connectorID, avType FROM ServiceImplementationServiceResources " +
                    "JOIN ServiceOrder ON ServiceImplementationServiceResources.id = " +
                    "ServiceOrder.serviceID LEFT JOIN ServiceCapabilities ON " +
                    "ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID " +
                    "LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone " +
                    "WHERE zone LIKE ? " +
                    "AND component LIKE ? " +
                    "AND logicalComponent LIKE ? " +
                    "AND serviceVariantID LIKE ? " +
                    "AND serviceType LIKE ? " +
                    "AND connectorID LIKE ? ");

            sb.append(getBlacklistForServices(false));
            sb.append("AND pathOrder=0 ");
            sb.append("AND (Rooms.name is NULL OR Rooms.shown = 1) ");
            sb.append("ORDER BY serviceOrder");
            return sb.toString();
        }

        @Override
        public String services(final List<String> serviceTypes) {
            if(serviceTypes == null || serviceTypes.isEmpty()) {
                return services();
            } else {
                StringBuilder sb = new StringBuilder("SELECT DISTINCT zone,component," +
                        "logicalComponent,serviceVariantID,serviceType,alias," +
                        "capabilities ,avioType, connectorID, avType " +
                        "FROM ServiceImplementationServiceResources " +
                        "JOIN ServiceOrder ON ServiceImplementationServiceResources.id = " +
                        "ServiceOrder.serviceID LEFT JOIN ServiceCapabilities ON " +
                        "ServiceImplementationServiceResources.id =  " +
                            "ServiceCapabilities.serviceID " +
                        "LEFT JOIN Rooms On Rooms.name = " +
                            "ServiceImplementationServiceResources.zone " +
                        "WHERE serviceType IN ('" + StringUtils.join(escapeSingleQuotes(serviceTypes),"','") + "') ");

                sb.append(getBlacklistForServices(false));
                sb.append("AND pathOrder=0 ");
                sb.append("AND (Rooms.name is NULL OR Rooms.shown = 1) ");
                sb.append("ORDER BY serviceOrder");

                return sb.toString();
            }
        }

        /**
         * Returns Zoned Service requests (one level deep). With possibility of narrowing
         * the list by using the passed in Hash Map.
         */
        @Override
        public String requests(final HashMap<String, String> args) {
            StringBuilder sb = new StringBuilder("SELECT DISTINCT zone,component," +
                    "logicalComponent,serviceVariantID,serviceType,request " +
                    "FROM ServiceImplementationRequests SIRequests " +
                    "JOIN ServiceImplementationRequestMap Map ON SIRequests.id =" +
                        " Map.ServiceImplementationRequests_id " +
                    "JOIN ServiceImplementationZonedService service ON service.id" +
                        " = Map.ServiceImplementationZonedService_id ");

            sb.append("WHERE isInterService == 0 ");
            if(args.get("zone") != null) {
                sb.append("AND zone == \"").append(escapeDoubleQuotes(args.get("zone"))).append("\" ");
            } else {
                sb.append("AND zone IS NOT NULL ");
            }
            if(args.get("component") != null) {
                sb.append("AND component == \"").append(escapeDoubleQuotes(args.get("component"))).append("\" ");
            } else {
                sb.append("AND component IS NOT NULL ");
            }
            if(args.get("logicalComponent") != null) {
                sb.append("AND logicalComponent == \"").append(escapeDoubleQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                sb.append("AND logicalComponent IS NOT NULL ");
            }
            if(args.get("serviceVariantID") != null) {
                sb.append("AND serviceVariantID == \"").append(escapeDoubleQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                sb.append("AND serviceVariantID IS NOT NULL ");
            }
            if(args.get("serviceType") != null) {
                sb.append("AND serviceType == \"").append(escapeDoubleQuotes(args.get("serviceType"))).append("\" ");
            } else {
                sb.append("AND serviceType IS NOT NULL");
            }

            return sb.toString();
        }

        /**
         * Returns Zoned Service requests (one level deep). With possibility of narrowing
         * the list by using the passed in Hash Map.
         */
        @Override
        public String enabledRequests(final HashMap<String, String> args) {
            return requests(args);
        }

        /**
         * Returns the zones, grouped by name, whose services match the passed in Hash Map.
         */
        @Override
        public String zonesInRoom(final HashMap<String, String> args) {

            StringBuilder sb = new StringBuilder("SELECT Zones.name,services.zone," +
                    "services.component,services.logicalComponent,services.serviceVariantID," +
                    "services.serviceType,services.alias FROM Rooms ");

            sb.append(zoneJoin());

            if(args.get("roomName") != null) {
                sb.append("WHERE Rooms.name == \"").append(escapeDoubleQuotes(args.get("roomName"))).append("\" ");
            } else {
                sb.append("WHERE Rooms.name IS NOT NULL ");
            }

            if(args.get("zone") != null) {
                sb.append("AND services.zone == \"").append(escapeDoubleQuotes(args.get("zone"))).append("\" ");
            } else {
                sb.append("AND services.zone IS NOT NULL ");
            }
            if(args.get("component") != null) {
                sb.append("AND services.component == \"").append(escapeDoubleQuotes(args.get("component"))).append("\" ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if(args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == \"").append(escapeDoubleQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if(args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == \"").append(escapeDoubleQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if(args.get("serviceType") != null) {
                sb.append("AND services.serviceType == \"").append(escapeDoubleQuotes(args.get("serviceType"))).append("\" ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }
            sb.append("GROUP BY Zones.name ");
            sb.append("ORDER BY Zones.name");

            return sb.toString();
        }

        /**
         * Returns the list of zones for the passed in Hash Map.
         * Arguments are to narrow the list.
         */
        @Override
        public String serviceZones(final HashMap<String, String> args) {

            StringBuilder sb = new StringBuilder("SELECT DISTINCT Zones.name FROM Zones JOIN " +
                    "ZoneConfigComponents ON Zones.componentID = ZoneConfigComponents.id ");

            if(args.get("serviceType") != null) {
                sb.append("WHERE serviceID == \"").append(escapeDoubleQuotes(args.get("serviceType"))).append("\" ");
            } else {
                sb.append("WHERE serviceID IS NOT NULL ");
            }
            if(args.get("component") != null) {
                sb.append("AND component == \"").append(escapeDoubleQuotes(args.get("component"))).append("\" ");
            } else {
                sb.append("AND component IS NOT NULL ");
            }
            if(args.get("logicalComponent") != null) {
                sb.append("AND logicalComponent == \"").append(escapeDoubleQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                sb.append("AND logicalComponent IS NOT NULL ");
            }

            return sb.toString();
        }

        @Override
        public String roomsFromZoneWithArguments(final HashMap<String, String> args) {

            StringBuilder sb = new StringBuilder("SELECT Distinct Rooms.id, Rooms.name,RoomGroups" +
                    ".name as groupName FROM Rooms ");

            sb.append(zoneJoin());

            sb.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");

        if(args.get("zoneName") != null) {
                sb.append("WHERE Zones.name == \"").append(escapeDoubleQuotes(args.get("zoneName"))).append("\" ");
            } else {
                sb.append("WHERE Zones.name IS NOT NULL ");
            }

            if(args.get("component") != null) {
                sb.append("AND services.component == \"").append(escapeDoubleQuotes(args.get("component"))).append("\" ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if(args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == \"").append(escapeDoubleQuotes(args.get("logicalComponent")))
                        .append("\" ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if(args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == \"")
                        .append(escapeDoubleQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if(args.get("serviceType") != null) {
                sb.append("AND services.serviceType == \"").append(escapeDoubleQuotes(args.get("serviceType"))).append("\" ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }

            sb.append("ORDER BY RoomGroups.name IS NULL, RoomGroups.name, Rooms.name ");

            return sb.toString();
        }

        @Override
        public String roomsWhichHaveZones(final HashMap<String, String> args) {

            StringBuilder sb = new StringBuilder("SELECT Distinct Rooms.id, Rooms.name,RoomGroups" +
                    ".name as groupName FROM Rooms ");

            sb.append(zoneJoin());

            sb.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");

            if(args.get("zone") != null) {
                sb.append("WHERE services.zone == \"").append(escapeDoubleQuotes(args.get("zone"))).append("\" ");
            } else {
                sb.append("WHERE services.zone IS NOT NULL ");
            }
            if(args.get("component") != null) {
                sb.append("AND services.component == \"").append(escapeDoubleQuotes(args.get("component"))).append("\" ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if(args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == \"")
                        .append(escapeDoubleQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if(args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == \"")
                    .append(escapeDoubleQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if(args.get("serviceType") != null) {
                sb.append("AND services.serviceType == \"").append(escapeDoubleQuotes(args.get("serviceType"))).append("\" ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }

            sb.append("AND Rooms.name NOT IN ").append(mRoomBlackList);
            sb.append("ORDER BY Rooms.id");

            return sb.toString();
        }

        @Override
        public String servicesWhichHaveZones() {
            return "SELECT services.zone,services.component,services.logicalComponent,services" +
                    ".serviceVariantID,services.serviceType,services.alias, capabilities" +
                    ".capabilities, services.avioType, services.connectorID, services" +
                    ".avType FROM Rooms "
                    + zoneJoin() +
                    "LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities" +
                    ".serviceID " +
                    "WHERE Rooms.name LIKE ? " +
                    "AND services.zone LIKE ? " +
                    "AND services.component LIKE ? " +
                    "AND services.logicalComponent LIKE ? " +
                    "AND services.serviceVariantID LIKE ? " +
                    "AND services.serviceType LIKE ? " +
                    getBlacklistForServices(true);
        }

        @Override
        public String roomsWhichHaveServiceWithArguments(final HashMap<String, String> args) {
            StringBuilder sb = new StringBuilder("SELECT DISTINCT Rooms.id, " +
                    "Rooms.name,RoomGroups.name as groupName " +
                    "FROM Rooms " +
                    "JOIN ServiceImplementationServiceResources services " +
                    "ON Rooms.name = services.zone " +
                    "JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");

            if(args.get("component") != null) {
                sb.append("WHERE services.component == \"").append(escapeDoubleQuotes(args.get("component")))
                        .append("\" ");
            } else {
                sb.append("WHERE services.component IS NOT NULL ");
            }
            if(args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == \"")
                    .append(escapeDoubleQuotes(args.get("logicalComponent")))
                    .append("\" ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if(args.get("serviceType") != null) {
                sb.append("AND services.serviceType == \"")
                        .append(escapeDoubleQuotes(args.get("serviceType")))
                        .append("\" ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }
            if(args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == \"")
                        .append(escapeDoubleQuotes(args.get("serviceVariantID")))
                        .append("\" ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if(args.get("connectorID") != null) {
                sb.append("AND services.connectorID == \"")
                        .append(escapeDoubleQuotes(args.get("connectorID")))
                        .append("\" ");
            } else {
                sb.append("AND services.connectorID IS NOT NULL ");
            }

            sb.append("AND services.pathOrder = 0 ");

            // Blacklisted rooms are left out
            sb.append("AND Rooms.name NOT IN ").append(mRoomBlackList);

            return sb.toString();
        }

        @Override
        public String hvacEntitiesWithArguments(HashMap<String, String> args) {
            sanitizeArgs(args);

            StringBuilder sb = new StringBuilder("SELECT DISTINCT hvac.name,hvac.addresses," +
                    "hvac.temperatureSetPoints,hvac.humiditySetPoints,hvac.heat,hvac.cool," +
                    "hvac.humidify,hvac.dehumidify,services.zone," +
                    "services.component,services.logicalComponent," +
                    "services.serviceVariantID,services.serviceType, Zones.name, Rooms.name " +
                    "FROM HVACEntities hvac " +
                    "JOIN Zones ON hvac.zoneID = Zones.id ");
            sb.append(roomJoin());

            if (args.get("roomName") != null) {
                sb.append("WHERE Rooms.name == '").append(args.get("roomName")).append("' ");
            } else {
                sb.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (args.get("zoneName") != null) {
                sb.append("AND Zones.name == '").append(args.get("zoneName")).append("' ");
            } else {
                sb.append("AND Zones.name IS NOT NULL ");
            }


            if(args.get("zone") != null) {
                sb.append("AND services.zone == '").append(args.get("zone")).append("' ");
            } else {
                sb.append("AND services.zone IS NOT NULL ");
            }
            if(args.get("component") != null) {
                sb.append("AND services.component == '").append(args.get("component")).append("' ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if(args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == '").append(args.get("logicalComponent")).append("' ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if(args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == '").append(args.get("serviceVariantID")).append("' ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if(args.get("serviceType") != null) {
                sb.append("AND services.serviceType == '").append(args.get("serviceType")).append("' ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }

            sb.append("GROUP BY hvac.id ");
            sb.append("ORDER BY hvac.id, hvac.name");

            return sb.toString();
        }

        @Override
        public String poolSpaEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder sb = new StringBuilder("SELECT DISTINCT " +
                    "poolandspa.entityType,poolandspa.name,poolandspa.auxiliaryNumber," +
                    "services.zone,services.component,services.logicalComponent," +
                    "services.serviceVariantID,services.serviceType as serviceID," +
                    "capabilities.capabilities " +
                    "FROM Rooms ");
            sb.append(zoneJoin());

            sb.append("LEFT JOIN ServiceCapabilities capabilities " +
                    "ON services.id = capabilities.serviceID " +
                    "JOIN PoolAndSpaEntities poolandspa ON poolandspa.zoneID = Zones.id ");

            if (args.get("roomName") != null) {
                sb.append("WHERE Rooms.name == \"").append(escapeDoubleQuotes(args.get("roomName"))).append("\" ");
            } else {
                sb.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (args.get("zoneName") != null) {
                sb.append("AND Zones.name == \"").append(escapeDoubleQuotes(args.get("zoneName"))).append("\" ");
            } else {
                sb.append("AND Zones.name IS NOT NULL ");
            }

            if(args.get("zone") != null) {
                sb.append("AND services.zone == \"").append(escapeDoubleQuotes(args.get("zone"))).append("\" ");
            } else {
                sb.append("AND services.zone IS NOT NULL ");
            }
            if(args.get("component") != null) {
                sb.append("AND services.component == \"").append(escapeDoubleQuotes(args.get("component"))).append("\" ");
            } else {
                sb.append("AND services.component IS NOT NULL ");
            }
            if(args.get("logicalComponent") != null) {
                sb.append("AND services.logicalComponent == \"").append(escapeDoubleQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                sb.append("AND services.logicalComponent IS NOT NULL ");
            }
            if(args.get("serviceVariantID") != null) {
                sb.append("AND services.serviceVariantID == \"").append(escapeDoubleQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                sb.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if(args.get("serviceType") != null) {
                sb.append("AND services.serviceType == \"").append(escapeDoubleQuotes(args.get("serviceType"))).append("\" ");
            } else {
                sb.append("AND services.serviceType IS NOT NULL ");
            }

            sb.append("ORDER BY poolandspa.id");

            return sb.toString();
        }

        private static String escapeDoubleQuotes(final String value) {
            return value.replace("\"", "\"\"");
        }

        private static List<String> escapeSingleQuotes(final List<String> values) {
            List<String> escaped = new ArrayList<String>(values.size());
            for (String value : values) {
                escaped.add(value == null ? null : value.replace("'", "''"));
            }
            return escaped;
        }

        @Override
        public String shadeEntitiesWithArguments(HashMap<String, String> hashMap) {
            StringBuilder statement = new StringBuilder("SELECT shade.name,shade.addresses,");
            statement.append("shade.entityType,shade.pressCommand, ");
            statement.append("shade.holdCommand, shade.releaseCommand, shade.togglePressCommand, ");
            statement.append("shade.toggleHoldCommand, shade.toggleReleaseCommand, shade.fadeTime, ");
            statement.append("shade.delayTime, shade.stateName, shade.sceneNumber, shade.id, ");
            statement.append("services.zone,");
            statement.append("services.component,services.logicalComponent,");
            statement.append("services.serviceVariantID,services.serviceType, ");
            statement.append("Zones.name, ");
            statement.append("Rooms.name ");
            statement.append("FROM Rooms ");
            statement.append(zoneJoin());
            statement.append("JOIN ShadeEntities shade ");
            statement.append("ON shade.zoneID = Zones.id ");
            // The first filter always emits WHERE, as either an equality or IS NOT NULL, so every
            // later filter can start with AND. A missing key or a null value means no filter for
            // that column, but IS NOT NULL still drops rows where that column is null. Values are
            // quoted with sqlEscapeString and written into the SQL text rather than bound as
            // parameters.
            if (hashMap.get("roomName") != null ) {
                statement.append("WHERE Rooms.name == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("roomName"))).append(" ");
            } else {
                statement.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (hashMap.get("zoneName") != null) {
                statement.append("AND Zones.name == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("zoneName"))).append(" ");
            } else {
                statement.append("AND Zones.name IS NOT NULL ");
            }
            if (hashMap.get("zone") != null) {
                statement.append("AND services.zone == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("zone"))).append(" ");
            } else {
                statement.append("AND services.zone IS NOT NULL ");
            }
            if (hashMap.get("component") != null) {
                statement.append("AND services.component == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("component"))).append(" ");
            } else {
                statement.append("AND services.component IS NOT NULL ");
            }
            if (hashMap.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("logicalComponent"))).append(" ");
            } else {
                statement.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (hashMap.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("serviceVariantID"))).append(" ");
            } else {
                statement.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (hashMap.get("serviceType") != null) {
                statement.append("AND services.serviceType == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("serviceType"))).append(" ");
            } else {
                statement.append("AND services.serviceType IS NOT NULL ");
            }
            // The joins give one row per service resource of the shade's zone component. Grouping
            // keeps one row per shade, and SQLite takes the ungrouped service columns from one row
            // of each group.
            statement.append("GROUP BY shade.id ");
            statement.append("ORDER BY shade.id");
            return statement.toString();
        }

        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> hashMap) {
            StringBuilder statement = new StringBuilder("SELECT light.name,light.addresses,");
            statement.append("light.entityType,light.pressCommand, light.holdCommand, ");
            statement.append("light.releaseCommand, light.togglePressCommand, light.toggleHoldCommand, ");
            statement.append("light.toggleReleaseCommand, light.dimmerCommand, light.fadeTime,");
            statement.append("light.delayTime, light.stateName, light.id, services.zone,");
            statement.append("services.component,services.logicalComponent,");
            statement.append("services.serviceVariantID,services.serviceType, ");
            statement.append("Zones.name, ");
            statement.append("Rooms.name ");
            statement.append("FROM Rooms ");
            statement.append(zoneJoin());
            statement.append("JOIN LightEntities light ");
            statement.append("ON light.zoneID = Zones.id ");
            if (hashMap.get("roomName") != null ) {
                statement.append("WHERE Rooms.name == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("roomName"))).append(" ");
            } else {
                statement.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (hashMap.get("zoneName") != null) {
                statement.append("AND Zones.name == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("zoneName"))).append(" ");
            } else {
                statement.append("AND Zones.name IS NOT NULL ");
            }
            if (hashMap.get("zone") != null) {
                statement.append("AND services.zone == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("zone"))).append(" ");
            } else {
                statement.append("AND services.zone IS NOT NULL ");
            }
            if (hashMap.get("component") != null) {
                statement.append("AND services.component == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("component"))).append(" ");
            } else {
                statement.append("AND services.component IS NOT NULL ");
            }
            if (hashMap.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("logicalComponent"))).append(" ");
            } else {
                statement.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (hashMap.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("serviceVariantID"))).append(" ");
            } else {
                statement.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (hashMap.get("serviceType") != null) {
                statement.append("AND services.serviceType == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("serviceType"))).append(" ");
            } else {
                statement.append("AND services.serviceType IS NOT NULL ");
            }
            // As with shades, this gives one row per light, with the service columns taken from
            // one row of its group.
            statement.append("GROUP BY light.id ");
            statement.append("ORDER BY light.id");
            return statement.toString();
        }

        @Override
        public String fanEntitiesWithArguments(HashMap<String, String> hashMap) {
            return "";
        }

        @Override
        public String componentActions() {
            return "";
        }

        @Override
        public String garageEntitiesWithArguments(HashMap<String, String> hashMap) {
            return "";
        }

        @Override
        public String hasGarageEntities() {
            return "";
        }

        @Override
        public String getEDMComponents() {
            return "";
        }

        @Override
        public String getEntryEntitiesWithArguments(HashMap<String, String> hashMap) {
            return "";
        }

        @Override
        public String roomComponents(HashMap<String, String> hashMap) {
            return "";
        }

        @Override
        public String serviceComponents(HashMap<String, String> hashMap) {
            return "";
        }

        @Override
        public String zoneConfigComponents(HashMap<String, String> hashMap) {
            return "";
        }

        @Override
        public String getRemotes(String zone) {
            return "";
        }

        @Override
        public String hasDoorLockEntities() {
            return "";
        }

        @Override
        public String doorLockEntitiesWithArguments(HashMap<String, String> hashMap) {
            return "";
        }

        @Override
        public String zonesWhichHaveServicesWithStereoSettings() {
            return "";
        }

        @Override
        public String stereoServicesForRoom(String roomName) {
            return "";
        }

        @Override
        public String stateScopes() {
            StringBuilder statement = new StringBuilder("SELECT DISTINCT component, logicalComponent ");
            statement.append("FROM ServiceImplementationServiceResources ");
            // There are two positional parameters, bound in order: service, then resourceType.
            // LIMIT 1 returns at most one pair even when several rows match.
            statement.append("WHERE service=? AND resourceType=? LIMIT 1");
            return statement.toString();
        }

        @Override
        public String videoTilingServices(String componentFilter) {
            return "";
        }

        @Override
        public String cameraEntitiesWithArguments(HashMap<String, String> hashMap) {
            StringBuilder statement = new StringBuilder("SELECT ");
            // The aliases cameraName, zoneName, roomName and cameraID name the result columns, so
            // renaming one changes the column name seen by the reader of the cursor.
            statement.append("camera.name AS cameraName,entityType,previewURL,fullscreenURL,");
            statement.append("previewFormat,fullscreenFormat, previewFramerate,");
            statement.append("fullscreenFramerate,Zones.name AS zoneName, services.zone,");
            statement.append("services.component,services.logicalComponent,");
            statement.append("services.serviceVariantID,services.serviceType,");
            statement.append("Rooms.name AS roomName,camera.id AS cameraID ");
            statement.append("FROM Rooms ");
            statement.append(zoneJoin());
            // This inner join drops services that have no ServiceInfo row. The join is needed for
            // the serviceOrder sort at the end.
            statement.append("JOIN ServiceInfo ON ServiceInfo.serviceID = services.id ");
            statement.append("JOIN CameraEntities camera ");
            statement.append("ON camera.zoneID = Zones.id ");
            if (hashMap.get("roomName") != null ) {
                statement.append("WHERE Rooms.name == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("roomName"))).append(" ");
            } else {
                statement.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (hashMap.get("zoneName") != null) {
                statement.append("AND Zones.name == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("zoneName"))).append(" ");
            } else {
                statement.append("AND Zones.name IS NOT NULL ");
            }
            if (hashMap.get("zone") != null) {
                statement.append("AND services.zone == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("zone"))).append(" ");
            } else {
                statement.append("AND services.zone IS NOT NULL ");
            }
            if (hashMap.get("component") != null) {
                statement.append("AND services.component == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("component"))).append(" ");
            } else {
                statement.append("AND services.component IS NOT NULL ");
            }
            if (hashMap.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("logicalComponent"))).append(" ");
            } else {
                statement.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (hashMap.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("serviceVariantID"))).append(" ");
            } else {
                statement.append("AND services.serviceVariantID IS NOT NULL ");
            }
            // zones resolves to Zones because SQLite table names ignore case. For cameras, only
            // service resources whose logicalComponent equals the zone's are kept.
            statement.append("AND zones.logicalComponent = services.logicalComponent ");
            if (hashMap.get("serviceType") != null) {
                statement.append("AND services.serviceType == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("serviceType"))).append(" ");
            } else {
                statement.append("AND services.serviceType IS NOT NULL ");
            }
            // Rows collapse per camera and zone name, and the service columns come from one row of
            // each group.
            statement.append("GROUP BY camera.id,Zones.name ");
            // The order follows each service's serviceOrder, not the camera id. Rows with equal
            // serviceOrder come out in no fixed order.
            statement.append("ORDER BY ServiceInfo.serviceOrder ");
            return statement.toString();
        }

        @Override
        public String securityEntitiesWithArguments(HashMap<String, String> hashMap) {
            StringBuilder statement = new StringBuilder("SELECT security.name,entityType,partitionNumber,");
            statement.append("zoneNumber,hasBypass, statusState,bypassToggleState,");
            statement.append("bypassTextState,Zones.name, services.zone,services.component,");
            statement.append("services.logicalComponent,services.serviceVariantID,");
            statement.append("services.serviceType,Rooms.name,security.id ");
            statement.append("FROM Rooms ");
            statement.append(zoneJoin());
            statement.append("JOIN SecuritySystemEntities security ");
            statement.append("ON security.zoneID = Zones.id ");
            if (hashMap.get("roomName") != null ) {
                statement.append("WHERE Rooms.name == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("roomName"))).append(" ");
            } else {
                statement.append("WHERE Rooms.name IS NOT NULL ");
            }
            if (hashMap.get("zoneName") != null) {
                statement.append("AND Zones.name == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("zoneName"))).append(" ");
            } else {
                statement.append("AND Zones.name IS NOT NULL ");
            }
            if (hashMap.get("zone") != null) {
                statement.append("AND services.zone == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("zone"))).append(" ");
            } else {
                statement.append("AND services.zone IS NOT NULL ");
            }
            if (hashMap.get("component") != null) {
                statement.append("AND services.component == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("component"))).append(" ");
            } else {
                statement.append("AND services.component IS NOT NULL ");
            }
            if (hashMap.get("logicalComponent") != null) {
                statement.append("AND services.logicalComponent == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("logicalComponent"))).append(" ");
            } else {
                statement.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (hashMap.get("serviceVariantID") != null) {
                statement.append("AND services.serviceVariantID == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("serviceVariantID"))).append(" ");
            } else {
                statement.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (hashMap.get("serviceType") != null) {
                statement.append("AND services.serviceType == ").append(DatabaseUtils.sqlEscapeString(hashMap.get("serviceType"))).append(" ");
            } else {
                statement.append("AND services.serviceType IS NOT NULL ");
            }
            // Rows collapse per security entity and zone name, as with cameras.
            statement.append("GROUP BY security.id, Zones.name ");
            statement.append("ORDER BY security.id");
            return statement.toString();
        }

        // Joins rooms and services onto a query that starts from Zones
        String roomJoin() {
            // The LEFT JOINs keep zones mapped to no room, with null Rooms columns. The inner
            // joins that follow still drop zones lacking a component or service resources.
            StringBuilder statement = new StringBuilder("LEFT JOIN ZoneRoomMap ");
            statement.append("ON Zones.id = ZoneRoomMap.zoneID ");
            statement.append("LEFT JOIN Rooms ON Rooms.id = ZoneRoomMap.roomID ");
            statement.append("JOIN ZoneConfigComponents comps ON Zones.componentID = comps.id ");
            statement.append("JOIN ServiceImplementationServiceResources services ");
            statement.append("ON services.component = comps.component ");
            return statement.toString();
        }

        // Joins zones and services onto a query that starts from Rooms
        @Override
        protected String zoneJoin() {
            // All of these are inner joins. A room with no zone mapping, or a zone whose component
            // has no service resources, yields no rows. A component with several service resources
            // multiplies the rows, which each caller's GROUP BY collapses.
            StringBuilder statement = new StringBuilder("JOIN ZoneRoomMap ");
            statement.append("ON Rooms.id = ZoneRoomMap.roomID ");
            statement.append("JOIN Zones ON  Zones.id = ZoneRoomMap.zoneID ");
            statement.append("JOIN  ZoneConfigComponents comps ON Zones.componentID = comps.id ");
            statement.append("JOIN ServiceImplementationServiceResources services ");
            statement.append("ON services.component = comps.component ");
            return statement.toString();
        }

    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Version 2 Query Implementations">
    /**
     * Version 2 queries.
     */
    public static class V2Statements extends V1Statements {

        @Override
        public String servicesWithArguments(final HashMap<String,String> arguments) {
            StringBuilder servicesWithArgumentsQuery = new StringBuilder();
            servicesWithArgumentsQuery.append("SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities ,avioType, connectorID, avType, show FROM ServiceImplementationServiceResources JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone ");

            if (arguments.get("zone") != null) {
                servicesWithArgumentsQuery.append("WHERE zone == ").append(quoted(arguments.get("zone"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("WHERE zone IS NOT NULL ");
            }

            if (arguments.get("component") != null) {
                servicesWithArgumentsQuery.append("AND component == ").append(quoted(arguments.get("component"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND component IS NOT NULL ");
            }
            if (arguments.get("logicalComponent") != null) {
                servicesWithArgumentsQuery.append("AND logicalComponent == ").append(quoted(arguments.get("logicalComponent"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND logicalComponent IS NOT NULL ");
            }
            if (arguments.get("serviceVariantID") != null) {
                servicesWithArgumentsQuery.append("AND serviceVariantID == ").append(quoted(arguments.get("serviceVariantID"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND serviceVariantID IS NOT NULL ");
            }
            if (arguments.get("serviceType") != null) {
                servicesWithArgumentsQuery.append("AND serviceType == ").append(quoted(arguments.get("serviceType"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND serviceType IS NOT NULL ");
            }
            if (arguments.get("connectorID") != null) {
                servicesWithArgumentsQuery.append("AND connectorID == ").append(quoted(arguments.get("connectorID"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND connectorID IS NOT NULL ");
            }
            servicesWithArgumentsQuery.append(getBlacklistForServices(false));
            // Only rows with pathOrder 0 are returned.
            servicesWithArgumentsQuery.append("AND pathOrder=0 ");
            // The Rooms join is a LEFT JOIN. A service whose zone matches no room is kept, while
            // one in a known room is kept only if that room has shown = 1.
            servicesWithArgumentsQuery.append("AND (Rooms.name is NULL OR Rooms.shown = 1) ");
            servicesWithArgumentsQuery.append("ORDER BY serviceOrder");


            return servicesWithArgumentsQuery.toString();
        }

        @Override
        public String services() {
            // Placeholders are bound in this order: zone, component, logicalComponent,
            // serviceVariantID, serviceType, connectorID. getBlacklistForServices(false) is
            // spliced between the WHERE conditions and "AND pathOrder", so its text must read as a
            // continuation of the WHERE clause.
            return "SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities ,avioType, connectorID, avType, show FROM ServiceImplementationServiceResources JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone WHERE zone LIKE ? AND component LIKE ? AND logicalComponent LIKE ? AND serviceVariantID LIKE ? AND serviceType LIKE ? AND connectorID LIKE ? " + getBlacklistForServices(false) + "AND pathOrder=0 AND (Rooms.name is NULL OR Rooms.shown = 1) ORDER BY serviceOrder";
        }

        /**
         * A null or empty list falls back to services(), which has six LIKE placeholders. The
         * caller must therefore bind six parameters in that case and none otherwise.
         */
        public String services(List<String> serviceTypes) {
            if (serviceTypes == null || serviceTypes.isEmpty()) {
                return services();
            } else {
                return "SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities ,avioType, connectorID, avType, show FROM ServiceImplementationServiceResources " +
                        "JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID " +
                        "LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID " +
                        "LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone " +
                        "WHERE serviceType IN (" + quotedList(serviceTypes) + ") " +
                        getBlacklistForServices(false) +
                        "AND pathOrder=0 " +
                        "AND (Rooms.name is NULL OR Rooms.shown = 1) " +
                        "ORDER BY serviceOrder";
            }
        }


        /**
         * arguments must not be null. Unlike servicesWithArguments there is no connectorID filter,
         * no blacklist and no ORDER BY, so row order is up to the database.
         */
        public String enabledRequests(final HashMap<String,String> arguments) {
            StringBuilder enabledRequestsQuery = new StringBuilder();
            enabledRequestsQuery.append("SELECT zone,component,logicalComponent,serviceVariantID,serviceType,request FROM ServiceImplementationRequests SIRequests ");
            enabledRequestsQuery.append("JOIN ServiceImplementationRequestMap Map ON SIRequests.id = Map.ServiceImplementationRequests_id ");
            enabledRequestsQuery.append("JOIN ServiceImplementationRequestMapEnabled Enable ON Map.id = Enable.requestMapID ");
            enabledRequestsQuery.append("JOIN ServiceImplementationZonedService service ON service.id = Map.ServiceImplementationZonedService_id ");

            // Only request mappings marked enabled, and not inter-service, are returned.
            enabledRequestsQuery.append("WHERE enabled == 1 ");
            enabledRequestsQuery.append("AND isInterService == 0 ");

            if (arguments.get("zone") != null) {
                enabledRequestsQuery.append("AND zone == ").append(quoted(arguments.get("zone"), '"')).append(" ");
            } else {
                enabledRequestsQuery.append("AND zone IS NOT NULL ");
            }

            if (arguments.get("component") != null) {
                enabledRequestsQuery.append("AND component == ").append(quoted(arguments.get("component"), '"')).append(" ");
            } else {
                enabledRequestsQuery.append("AND component IS NOT NULL ");
            }
            if (arguments.get("logicalComponent") != null) {
                enabledRequestsQuery.append("AND logicalComponent == ").append(quoted(arguments.get("logicalComponent"), '"')).append(" ");
            } else {
                enabledRequestsQuery.append("AND logicalComponent IS NOT NULL ");
            }
            if (arguments.get("serviceVariantID") != null) {
                enabledRequestsQuery.append("AND serviceVariantID == ").append(quoted(arguments.get("serviceVariantID"), '"')).append(" ");
            } else {
                enabledRequestsQuery.append("AND serviceVariantID IS NOT NULL ");
            }
            if (arguments.get("serviceType") != null) {
                enabledRequestsQuery.append("AND serviceType == ").append(quoted(arguments.get("serviceType"), '"')).append(" ");
            } else {
                enabledRequestsQuery.append("AND serviceType IS NOT NULL ");
            }

            return enabledRequestsQuery.toString();
        }

        /**
         * Seven LIKE placeholders, bound in order: room name, zone, component, logicalComponent,
         * serviceVariantID, serviceType, connectorID. The "services" alias used here must come
         * from the zoneJoin() fragment.
         */
        public String servicesWhichHaveZones() {
            StringBuilder roomsWhichHaveZonesQuery = new StringBuilder();
            roomsWhichHaveZonesQuery.append("SELECT services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,services.alias, capabilities.capabilities, services.avioType, services.connectorID, services.avType, show ");
            roomsWhichHaveZonesQuery.append("FROM Rooms ");
            roomsWhichHaveZonesQuery.append(zoneJoin());
            roomsWhichHaveZonesQuery.append("JOIN ServiceInfo ON services.id = ServiceInfo.serviceID ");
            roomsWhichHaveZonesQuery.append("LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID ");
            roomsWhichHaveZonesQuery.append("WHERE Rooms.name LIKE ? AND services.zone LIKE ? ");
            roomsWhichHaveZonesQuery.append("AND services.component LIKE ? AND services.logicalComponent LIKE ? ");
            roomsWhichHaveZonesQuery.append("AND services.serviceVariantID LIKE ? AND services.serviceType LIKE ? ");
            roomsWhichHaveZonesQuery.append("AND services.connectorID LIKE ? AND services.pathOrder = 0 ");
            // The blacklist fragment is the last text in the statement, so nothing after it
            // supplies a separator.
            roomsWhichHaveZonesQuery.append(getBlacklistForServices(true));

            return roomsWhichHaveZonesQuery.toString();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Version 3 Query Implementations">
    /**
     * Version 3 queries.
     */
    public static class V3Statements extends V2Statements {

        @Override
        public String allRooms() {
            // RoomCapabilities is LEFT JOINed, so a room without a capabilities row still appears,
            // with NULL has* flags.
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "WHERE Rooms.name NOT IN " + mRoomBlackList +
                    "ORDER BY RoomGroups.name IS NULL, RoomGroups.name, Rooms.name";
        }

        @Override
        public String ungroupedRooms() {
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name ISNULL AND Rooms.name NOT IN " + mRoomBlackList +
                    "ORDER BY Rooms.name";
        }

        @Override
        public String roomsByGroup() {
            // One placeholder, the group name, matched with LIKE. Rooms without a group never
            // match it.
            return "SELECT DISTINCT Rooms.id, Rooms.name, RoomGroups.name as groupName," +
                    "hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras " +
                    "FROM Rooms " +
                    "LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID " +
                    "LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID " +
                    "LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID " +
                    "Where RoomGroups.name LIKE ?  AND Rooms.name NOT IN " + mRoomBlackList +
                    "ORDER BY Rooms.name";
        }

        @Override
        public String roomsFromZoneWithArguments(final HashMap<String,String> arguments) {
            StringBuilder roomzonesQuery = new StringBuilder();
            roomzonesQuery.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras ");
            roomzonesQuery.append("FROM Rooms ");
            roomzonesQuery.append(zoneJoin());
            roomzonesQuery.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ");
            roomzonesQuery.append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");
            roomzonesQuery.append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (arguments.get("zoneName") != null) {
                roomzonesQuery.append("WHERE Zones.name == ").append(quoted(arguments.get("zoneName"), '"')).append(" ");
            } else {
                roomzonesQuery.append("WHERE Zones.name IS NOT NULL ");
            }

            if (arguments.get("component") != null) {
                roomzonesQuery.append("AND services.component == ").append(quoted(arguments.get("component"), '"')).append(" ");
            } else {
                roomzonesQuery.append("AND services.component IS NOT NULL ");
            }
            if (arguments.get("logicalComponent") != null) {
                roomzonesQuery.append("AND services.logicalComponent == ").append(quoted(arguments.get("logicalComponent"), '"')).append(" ");
            } else {
                roomzonesQuery.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (arguments.get("serviceVariantID") != null) {
                roomzonesQuery.append("AND services.serviceVariantID == ").append(quoted(arguments.get("serviceVariantID"), '"')).append(" ");
            } else {
                roomzonesQuery.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (arguments.get("serviceType") != null) {
                roomzonesQuery.append("AND services.serviceType == ").append(quoted(arguments.get("serviceType"), '"')).append(" ");
            } else {
                roomzonesQuery.append("AND services.serviceType IS NOT NULL ");
            }
            roomzonesQuery.append("ORDER BY RoomGroups.name IS NULL, RoomGroups.name, Rooms.name ");

            return roomzonesQuery.toString();
        }

        @Override
        public String roomsWhichHaveZones(final HashMap<String,String> arguments) {
            StringBuilder roomsWhichHaveServices = new StringBuilder();
            roomsWhichHaveServices.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras ");
            roomsWhichHaveServices.append("FROM Rooms ");
            roomsWhichHaveServices.append(zoneJoin());
            roomsWhichHaveServices.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ");
            roomsWhichHaveServices.append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");
            roomsWhichHaveServices.append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (arguments.get("zone") != null) {
                roomsWhichHaveServices.append("WHERE services.zone == ").append(quoted(arguments.get("zone"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("WHERE services.zone IS NOT NULL ");
            }

            if (arguments.get("component") != null) {
                roomsWhichHaveServices.append("AND services.component == ").append(quoted(arguments.get("component"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("AND services.component IS NOT NULL ");
            }
            if (arguments.get("logicalComponent") != null) {
                roomsWhichHaveServices.append("AND services.logicalComponent == ").append(quoted(arguments.get("logicalComponent"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (arguments.get("serviceVariantID") != null) {
                roomsWhichHaveServices.append("AND services.serviceVariantID == ").append(quoted(arguments.get("serviceVariantID"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (arguments.get("serviceType") != null) {
                roomsWhichHaveServices.append("AND services.serviceType == ").append(quoted(arguments.get("serviceType"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("AND services.serviceType IS NOT NULL ");
            }
            // mRoomBlackList is followed directly by "ORDER BY" with no separator added here.
            roomsWhichHaveServices.append("AND Rooms.name NOT IN ").append(mRoomBlackList);
            roomsWhichHaveServices.append("ORDER BY Rooms.id");

            return roomsWhichHaveServices.toString();
        }

        @Override
        public String roomsWhichHaveServiceWithArguments(final HashMap<String,String> arguments) {
            StringBuilder roomsWhichHaveServices = new StringBuilder();
            roomsWhichHaveServices.append("SELECT Distinct Rooms.id, Rooms.name,RoomGroups.name as groupName,hasAV,hasLights,hasShades,hasHVAC,hasSecurity,hasCameras FROM Rooms ");
            // An inner join, so rooms with no matching service, or whose service has no
            // ServiceInfo row, are left out.
            roomsWhichHaveServices.append("JOIN ServiceImplementationServiceResources services ON Rooms.name = services.zone ");
            roomsWhichHaveServices.append("JOIN ServiceInfo ON services.id = ServiceInfo.serviceID ");
            roomsWhichHaveServices.append("LEFT JOIN RoomGroupMap ON Rooms.id = RoomGroupMap.roomID ");
            roomsWhichHaveServices.append("LEFT JOIN RoomGroups ON RoomGroups.id = RoomGroupMap.groupID ");
            roomsWhichHaveServices.append("LEFT JOIN RoomCapabilities ON Rooms.id = RoomCapabilities.roomID ");

            if (arguments.get("component") != null) {
                roomsWhichHaveServices.append("WHERE services.component == ").append(quoted(arguments.get("component"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("WHERE services.component IS NOT NULL ");
            }
            if (arguments.get("logicalComponent") != null) {
                roomsWhichHaveServices.append("AND services.logicalComponent == ").append(quoted(arguments.get("logicalComponent"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("AND services.logicalComponent IS NOT NULL ");
            }
            if (arguments.get("serviceType") != null) {
                roomsWhichHaveServices.append("AND services.serviceType == ").append(quoted(arguments.get("serviceType"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("AND services.serviceType IS NOT NULL ");
            }
            if (arguments.get("serviceVariantID") != null) {
                roomsWhichHaveServices.append("AND services.serviceVariantID == ").append(quoted(arguments.get("serviceVariantID"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("AND services.serviceVariantID IS NOT NULL ");
            }
            if (arguments.get("connectorID") != null) {
                roomsWhichHaveServices.append("AND services.connectorID == ").append(quoted(arguments.get("connectorID"), '"')).append(" ");
            } else {
                roomsWhichHaveServices.append("AND services.connectorID IS NOT NULL ");
            }

            roomsWhichHaveServices.append("AND services.pathOrder = 0 ");
            roomsWhichHaveServices.append("AND Rooms.name NOT IN ").append(mRoomBlackList);

            return roomsWhichHaveServices.toString();
        }

        @Override
        public String servicesWithArguments(final HashMap<String,String> arguments) {
            StringBuilder servicesWithArgumentsQuery = new StringBuilder();
            servicesWithArgumentsQuery.append("SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities ,avioType, connectorID, avType, show ,hasZones FROM ServiceImplementationServiceResources JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone ");

            if (arguments.get("zone") != null) {
                servicesWithArgumentsQuery.append("WHERE zone == ").append(quoted(arguments.get("zone"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("WHERE zone IS NOT NULL ");
            }

            if (arguments.get("component") != null) {
                servicesWithArgumentsQuery.append("AND component == ").append(quoted(arguments.get("component"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND component IS NOT NULL ");
            }
            if (arguments.get("logicalComponent") != null) {
                servicesWithArgumentsQuery.append("AND logicalComponent == ").append(quoted(arguments.get("logicalComponent"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND logicalComponent IS NOT NULL ");
            }
            if (arguments.get("serviceVariantID") != null) {
                servicesWithArgumentsQuery.append("AND serviceVariantID == ").append(quoted(arguments.get("serviceVariantID"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND serviceVariantID IS NOT NULL ");
            }
            if (arguments.get("serviceType") != null) {
                servicesWithArgumentsQuery.append("AND serviceType == ").append(quoted(arguments.get("serviceType"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND serviceType IS NOT NULL ");
            }
            if (arguments.get("connectorID") != null) {
                servicesWithArgumentsQuery.append("AND connectorID == ").append(quoted(arguments.get("connectorID"), '"')).append(" ");
            } else {
                servicesWithArgumentsQuery.append("AND connectorID IS NOT NULL ");
            }
            servicesWithArgumentsQuery.append(getBlacklistForServices(false));
            servicesWithArgumentsQuery.append("AND pathOrder=0 ");
            servicesWithArgumentsQuery.append("AND (Rooms.name is NULL OR Rooms.shown = 1) ");
            servicesWithArgumentsQuery.append("ORDER BY serviceOrder");


            return servicesWithArgumentsQuery.toString();
        }


        @Override
        public String services() {
            // Same six placeholders in the same order as the V2 query, with hasZones added to the
            // selected columns.
            return "SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities ,avioType, connectorID, avType, show ,hasZones FROM ServiceImplementationServiceResources JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone WHERE zone LIKE ? AND component LIKE ? AND logicalComponent LIKE ? AND serviceVariantID LIKE ? AND serviceType LIKE ? AND connectorID LIKE ? " + getBlacklistForServices(false) + "AND pathOrder=0 AND (Rooms.name is NULL OR Rooms.shown = 1) ORDER BY serviceOrder";
        }

        @Override
        public String services(List<String> serviceTypes) {
            if (serviceTypes == null || serviceTypes.isEmpty()) {
                return services();
            } else {
                return "SELECT DISTINCT zone,component,logicalComponent,serviceVariantID,serviceType,alias,capabilities ,avioType, connectorID, avType, show ,hasZones FROM ServiceImplementationServiceResources " +
                        "JOIN ServiceInfo ON ServiceImplementationServiceResources.id = ServiceInfo.serviceID " +
                        "LEFT JOIN ServiceCapabilities ON ServiceImplementationServiceResources.id =  ServiceCapabilities.serviceID " +
                        "LEFT JOIN Rooms On Rooms.name = ServiceImplementationServiceResources.zone " +
                        "WHERE serviceType IN (" + quotedList(serviceTypes) + ") " +
                        getBlacklistForServices(false) +
                        "AND pathOrder=0 " +
                        "AND (Rooms.name is NULL OR Rooms.shown = 1) " +
                        "ORDER BY serviceOrder";
            }
        }
    }
    // </editor-fold>




    /**
     * Subclasses supply the SQL text for each query. The permission state held here is turned into
     * WHERE fragments by getBlacklistForServices.
     */
    public abstract static class QueryStatements {

        public abstract String shadeEntitiesWithArguments(HashMap<String, String> hashMap);

        public abstract String lightingEntitiesWithArguments(HashMap<String, String> hashMap);

        public abstract String fanEntitiesWithArguments(HashMap<String, String> hashMap);

        public abstract String componentActions();

        public abstract String enabledRequests(HashMap<String, String> hashMap);

        public abstract String roomsWhichHaveZones(HashMap<String, String> hashMap);

        public abstract String zonesInRoom(HashMap<String, String> hashMap);

        public abstract String garageEntitiesWithArguments(HashMap<String, String> hashMap);

        public abstract String hasGarageEntities();

        public abstract String getEDMComponents();

        public abstract String hvacEntitiesWithArguments(HashMap<String, String> hashMap);

        public abstract String poolSpaEntitiesWithArguments(HashMap<String, String> hashMap);

        public abstract String servicesWhichHaveZones();

        public abstract String serviceZones(HashMap<String, String> hashMap);

        public abstract String getEntryEntitiesWithArguments(HashMap<String, String> hashMap);

        public abstract String roomComponents(HashMap<String, String> hashMap);

        public abstract String serviceComponents(HashMap<String, String> hashMap);

        public abstract String zoneConfigComponents(HashMap<String, String> hashMap);

        public abstract String requests(HashMap<String, String> hashMap);

        public abstract String getRemotes(String zone);

        public abstract String hasDoorLockEntities();

        public abstract String doorLockEntitiesWithArguments(HashMap<String, String> hashMap);

        public abstract String servicesWithArguments(HashMap<String, String> hashMap);

        public abstract String allRoomsIDs();

        public abstract String allRooms();

        public abstract String roomsByGroup();

        public abstract String roomGroups();

        public abstract String ungroupedRooms();

        public abstract String roomsWhichHaveServiceWithArguments(HashMap<String, String> hashMap);

        public abstract String roomsFromZoneWithArguments(HashMap<String, String> hashMap);

        public abstract String zonesWhichHaveServicesWithStereoSettings();

        public abstract String stereoServicesForRoom(String roomID);

        public abstract String services(List<String> services);

        public abstract String services();

        public abstract String stateScopes();

        public abstract String videoTilingServices(String id);

        public abstract String cameraEntitiesWithArguments(HashMap<String, String> hashMap);

        public abstract String securityEntitiesWithArguments(HashMap<String, String> hashMap);

        protected abstract String zoneJoin();

        protected boolean mExcludeAllAV;
        /**
         * "() " is an empty SQL list, and in SQLite "x NOT IN ()" is true for every row, so with
         * no blacklist the fragment built from it excludes nothing. The trailing space keeps the
         * next appended keyword apart.
         */
        protected String mRoomBlackList = "() ";
        protected String mServiceBlackList = "() ";

        protected SavantPermissions mPermissions;
        public void setPermissions(SavantPermissions permission) {
            mPermissions = permission;
            // Every call starts again from empty lists and no AV exclusion, so a later call with
            // null or smaller permissions drops what an earlier call set.
            mRoomBlackList = "() ";
            mServiceBlackList = "() ";
            mExcludeAllAV = false;
            // A null permission keeps the defaults just set, so nothing is blacklisted.
            if (permission != null) {
                // A null or empty room list also leaves "() ".
                if (mPermissions.roomBlacklist != null && mPermissions.roomBlacklist.size() > 0) {
                    List<String> encodedRooms = new ArrayList<>();
                    for (String s: mPermissions.roomBlacklist) {
                        encodedRooms.add(DatabaseUtils.sqlEscapeString(s));
                    }

                    mRoomBlackList = "(" + TextUtils.join(",", encodedRooms) + ") ";
                }
                if (mPermissions.serviceTypeBlacklist != null &&
                        mPermissions.serviceTypeBlacklist.size() > 0) {
                    // Copied so that removing SVC_AV below leaves the permissions object's own
                    // list untouched.
                    List<String> services = new ArrayList<>(mPermissions.serviceTypeBlacklist);

                    // Treat SVC_AV as a special case and exclude every service type starting with it
                    mExcludeAllAV = services.contains("SVC_AV");
                    // Only one occurrence is removed. A repeated SVC_AV stays in the NOT IN list,
                    // where the LIKE test already excludes it. If SVC_AV was the only entry, the
                    // list ends up empty and the blacklist stays "() ".
                    services.remove("SVC_AV");

                    List<String> encodedServices = new ArrayList<>();
                    for (String s: services) {
                        encodedServices.add(DatabaseUtils.sqlEscapeString(s));
                    }

                    // For example, ["SVC_AV", "A", "B's"] gives "('A','B''s') " with mExcludeAllAV
                    // true. sqlEscapeString wraps each value in single quotes and doubles any
                    // quote inside it.
                    mServiceBlackList = "(" + TextUtils.join(",", encodedServices) + ") ";
                }
            }
        }

        protected String getBlacklistForServices(boolean isRoom) {
            // The room blacklist is compared with Rooms.name for room queries and with the zone
            // column otherwise, so one list of names filters either kind.
            return getBlacklistForServices(isRoom? "Rooms.name" : "zone");
        }

        /**
         * Each fragment begins with AND and ends with a space, so the result must follow an
         * existing WHERE condition and can be followed directly by more SQL. col goes into the SQL
         * text unescaped. serviceType is unqualified, so the query it lands in must resolve it to
         * a single column.
         */
        protected String getBlacklistForServices(final String col) {
            String query = "";
            if (mRoomBlackList != null) {
                query += "AND " + col + " NOT IN " + mRoomBlackList;
            }

            if (mServiceBlackList != null) {
                query += "AND serviceType NOT IN " + mServiceBlackList;
            }

            // Special case AV
            if (mExcludeAllAV) {
                // This matches every service type beginning with SVC_AV, including SVC_AV itself,
                // which is why setPermissions drops it from the NOT IN list.
                query += "AND serviceType NOT LIKE 'SVC_AV%' ";
            }

            return query;
        }

    }

}
