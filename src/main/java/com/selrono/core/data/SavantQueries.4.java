package com.selrono.core.data;

import java.util.HashMap;

class SavantQueries {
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
            sb.append(zoneJoin());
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

}
