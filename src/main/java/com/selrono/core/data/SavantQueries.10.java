package com.selrono.core.data;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/*
 * Statement-builder subclasses, which override query methods to select rooms,
 * services, lighting and shade entities, filtered by the arguments given.
 */
class SavantQueries {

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
}
