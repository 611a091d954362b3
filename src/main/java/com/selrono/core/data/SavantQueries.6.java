package com.selrono.core.data;

import java.util.HashMap;

/**
 * Holds the SQL text builders as nested classes, each overriding the statements of the class it
 * extends.
 */
class SavantQueries {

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
}
