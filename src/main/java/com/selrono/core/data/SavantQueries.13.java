package com.selrono.core.data;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class SavantQueries {

    /**
     * The entity queries here start from Rooms, reach zones and services through zoneJoin, and
     * accept the same optional filter keys: roomName, zoneName, zone, component, logicalComponent,
     * serviceVariantID and serviceType.
     */
    public static class V1Statements extends SavantQueries.QueryStatements {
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
