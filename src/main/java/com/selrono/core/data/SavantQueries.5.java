package com.selrono.core.data;

import java.util.HashMap;

class SavantQueries {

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
                    zoneJoin() +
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

}
