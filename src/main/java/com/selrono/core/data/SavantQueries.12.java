package com.selrono.core.data;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class SavantQueries {

    public static class V1Statements extends QueryStatements {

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
            sb.append(zoneJoin());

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

    }

}
