package com.selrono.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

class SavantQueries {

    private static String escapeDoubleQuotes(String value) {
        return value.replace("\"", "\"\"");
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
                "FROM HVACEntities hvac JOIN Zones ON hvac.zoneID = Zones.id " + zoneJoin());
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

}
