package com.selrono.core.data;

import java.util.HashMap;

// Nested statement classes that build SQL query strings for lighting, garage, entry and room lookups.
// Argument values are written into double-quoted SQL literals, so embedded double quotes are doubled.
class SavantQueries {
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

}
