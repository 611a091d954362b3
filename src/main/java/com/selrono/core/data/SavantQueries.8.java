package com.selrono.core.data;
import java.util.HashMap;
import java.util.Map;

class SavantQueries {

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
                    "JOIN Zones ON hvac.zoneID = Zones.id " + zoneJoin() );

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

}
