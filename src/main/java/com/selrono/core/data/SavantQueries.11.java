package com.selrono.core.data;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class SavantQueries {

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
}
