package com.selrono.core.data;

import java.util.HashMap;

// Builds SQL query strings for lighting, camera, entry, HVAC and stereo-service lookups,
// one nested statements class per schema version.
class SavantQueries {

    // Doubles embedded double quotes so a value stays inside its "..." literal.
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("\"", "\"\"");
    }

    // version 35
    public static class V35Statements extends V33Statements {

        @Override
        public String cameraEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT camera.name AS cameraName,entityType,previewURL,fullscreenURL,highMulticastURL,lowMulticastURL,highSourceURL,lowSourceURL,previewFormat,fullscreenFormat,highMulticastFormat,lowMulticastFormat,previewFramerate,fullscreenFramerate,Zones.name AS zoneName,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,Rooms.name AS roomName,camera.id AS cameraID,info.brand,comps.componentID ");
            builder.append("FROM Rooms ").append(zoneJoin()).append("JOIN ServiceInfo info ON info.serviceID = services.id ").append("JOIN CameraEntities camera ON camera.zoneID = Zones.id ");


            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            builder.append("AND zones.logicalComponent = services.logicalComponent ");

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("GROUP BY camera.id,Zones.name ");
            builder.append("ORDER BY info.serviceOrder ");
            return builder.toString();
        }
    }

    public static class V36Statements extends V35Statements {
        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT light.name,light.addresses,light.entityType,light.pressCommand, light.holdCommand, light.releaseCommand, light.togglePressCommand, light.toggleHoldCommand, light.toggleReleaseCommand, light.dimmerCommand, light.fadeTime,light.delayTime, light.stateName, light.id, services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType, Zones.name, Rooms.name,isSceneable,info.brand,ZoneConfigComponents.componentID, light.trueImageSupport, light.entitySubType, light.technology FROM Rooms ");
            builder.append(zoneJoin()).append("JOIN LightEntities light ON light.zoneID = Zones.id ");
            builder.append("LEFT JOIN ServiceInfo info ON services.id = info.serviceID ");
            builder.append("LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("GROUP BY light.id ");
            builder.append("ORDER BY light.id");
            return builder.toString();
        }

        @Override
        public String videoTilingServices(String zone) {
            StringBuilder builder = new StringBuilder();

            builder.append("SELECT ServiceImplementationServiceResources.zone,")
                   .append("ServiceImplementationServiceResources.component,")
                   .append("logicalComponent,")
                   .append("serviceVariantID,")
                   .append("serviceType,")
                   .append("alias,")
                   .append("serviceNameAlias,")
                   .append("GROUP_CONCAT(brand) as brand, ")
                   .append("discreteVolume, ")
                   .append("avioType, ")
                   .append("connectorID, ")
                   .append("GROUP_CONCAT(avType) as avTypes, ")
                   .append("componentID FROM ServiceImplementationServiceResources ")
                   .append("JOIN ZoneConfigComponents ON ServiceImplementationServiceResources.component = ZoneConfigComponents.component ")
                   .append("LEFT JOIN ServiceInfo ON ServiceImplementationServiceResources.id=ServiceInfo.serviceID ")
                   .append("WHERE ServiceImplementationServiceResources.zone=\"")
                   .append(escapeQuotes(zone))
                   .append("\" ")
                   .append("AND pathOrder=0 ")
                   .append("GROUP BY ServiceImplementationServiceResources.serviceType, componentID ")
                   .append("ORDER BY MIN(serviceOrder)");

            return builder.toString();
        }
    }

    public static class V37Statements extends V36Statements {
        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT light.name,light.addresses,light.entityType,light.pressCommand, light.holdCommand, light.releaseCommand, light.togglePressCommand, light.toggleHoldCommand, light.toggleReleaseCommand, light.dimmerCommand, light.fadeTime,light.delayTime, light.stateName, light.id, services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType, Zones.name, Rooms.name,isSceneable,info.brand,ZoneConfigComponents.componentID, light.trueImageSupport, light.entitySubType, light.technology, light.isSavantLoad FROM Rooms ");
            builder.append(zoneJoin()).append("JOIN LightEntities light ON light.zoneID = Zones.id ");
            builder.append("LEFT JOIN ServiceInfo info ON services.id = info.serviceID ");
            builder.append("LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("GROUP BY light.id ");
            builder.append("ORDER BY light.id");
            return builder.toString();
        }
    }

    public static class V41Statements extends V37Statements {

        @Override
        public String cameraEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT camera.name AS cameraName,entityType,previewURL,fullscreenURL,highMulticastURL,lowMulticastURL,highSourceURL,lowSourceURL,previewFormat,fullscreenFormat,highMulticastFormat,lowMulticastFormat,previewFramerate,fullscreenFramerate,Zones.name AS zoneName,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,Rooms.name AS roomName,camera.id AS cameraID,info.brand,comps.componentID, camera.authentication, camera.partner ");
            builder.append("FROM Rooms ").append(zoneJoin()).append("JOIN ServiceInfo info ON info.serviceID = services.id ").append("JOIN CameraEntities camera ON camera.zoneID = Zones.id ");


            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            builder.append("AND zones.logicalComponent = services.logicalComponent ");

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("GROUP BY camera.id,Zones.name ");
            builder.append("ORDER BY info.serviceOrder ");
            return builder.toString();
        }

        @Override
        public String getEntryEntitiesWithArguments(HashMap<String, String> args) {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT entry.name AS name,entry.entityType, entry.serialNumber,entry.motionEvent,entry.noiseEvent,entry.tamperEvent,entry.buttonConfiguration,entry.IP,entry.audioInterrupt, Zones.name AS zoneName, services.zone,services.component,Zones.logicalComponent,services.serviceVariantID,services.serviceType,capabilities.capabilities,Rooms.name AS roomName, entry.partner, entry.chime, entry.authentication ");
            builder.append("FROM Rooms ").append(zoneJoin()).append("JOIN ServiceInfo info ON services.id = info.serviceID ");
            builder.append("LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID ");
            builder.append("JOIN CameraEntities camera ON camera.zoneID = Zones.id ");
            builder.append("JOIN EntryEntities entry ON entry.componentName = camera.componentName AND entry.logicalComponent = camera.logicalComponent ");

            if (args.get("roomName") != null) {
                builder.append("WHERE Rooms.name == \"").append(escapeQuotes(args.get("roomName"))).append("\" ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            builder.append("AND Rooms.name NOT IN ").append(mRoomBlackList).append(" ");

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == \"").append(escapeQuotes(args.get("zoneName"))).append("\" ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == \"").append(escapeQuotes(args.get("zone"))).append("\" ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == \"").append(escapeQuotes(args.get("component"))).append("\" ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == \"").append(escapeQuotes(args.get("logicalComponent"))).append("\" ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == \"").append(escapeQuotes(args.get("serviceVariantID"))).append("\" ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == \"").append(escapeQuotes(args.get("serviceType"))).append("\" ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append("AND zones.logicalComponent = services.logicalComponent ");
            builder.append("GROUP BY entry.id,Zones.name ");
            builder.append("ORDER BY info.serviceOrder");
            return builder.toString();
        }

        @Override
        public String hvacEntitiesWithArguments(HashMap<String, String> args) {
            sanitizeArgs(args);
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT DISTINCT hvac.name,hvac.addresses,hvac.temperatureSetPoints,hvac.humiditySetPoints,hvac.heat,hvac.cool,hvac.humidify,hvac.dehumidify,services.zone,services.component,services.logicalComponent,services.serviceVariantID,services.serviceType,Zones.name,Rooms.name,hvac.history,hvac.auto,info.brand,comps.componentID,hvac.stateName,hvac.tempMinRange,hvac.tempMaxRange,hvac.tempBuffer,hvac.isCelsius,hvac.hasExternalTempSensor,hvac.homeAway, hvac.id, hvac.authentication ");
            builder.append("FROM HVACEntities hvac JOIN Zones ON hvac.zoneID = Zones.id ").append(roomJoin()).append("LEFT JOIN ServiceInfo info ON services.id = info.serviceID ");


            if (args.get("roomName") != null) {
                builder.append("WHERE (Rooms.name == '").append(args.get("roomName")).append("' OR Rooms.name IS NULL) ");
            } else {
                builder.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                builder.append("AND Zones.name == '").append(args.get("zoneName")).append("' ");
            } else {
                builder.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                builder.append("AND services.zone == '").append(args.get("zone")).append("' ");
            } else {
                builder.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                builder.append("AND services.component == '").append(args.get("component")).append("' ");
            } else {
                builder.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                builder.append("AND services.logicalComponent == '").append(args.get("logicalComponent")).append("' ");
            } else {
                builder.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                builder.append("AND services.serviceVariantID == '").append(args.get("serviceVariantID")).append("' ");
            } else {
                builder.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                builder.append("AND services.serviceType == '").append(args.get("serviceType")).append("' ");
            } else {
                builder.append("AND services.serviceType IS NOT NULL ");
            }

            builder.append(getBlacklistForServices("Zones.name"));

            builder.append("GROUP BY hvac.id ");
            builder.append("ORDER BY hvac.id, hvac.name");
            return builder.toString();
        }

        @Override
        public String stereoServicesForRoom(String roomName) {
            StringBuilder builder = new StringBuilder();

            builder.append("SELECT DISTINCT Resources.component as alias, Resources.service, info.show as show")
                   .append(" FROM ServiceImplementationRequests Requests")
                   .append(" JOIN ServiceImplementationRequestMap Map ON Requests.id = Map.ServiceImplementationRequests_id")
                   .append(" JOIN ServiceImplementationZonedService Service ON Service.id = Map.ServiceImplementationZonedService_id")
                   .append(" JOIN ServiceImplementationServiceResources Resources ON Resources.service = Service.service")
                   .append(" JOIN ServiceInfo info ON info.serviceID = Service.id")
                   .append(" WHERE request = \"SetListeningModeStereo\"")
                   .append(" AND Resources.resourceType = \"AV_STEREOSPEAKERS_SINK\"")
                   .append(" AND Service.serviceType = \"SVC_SETTINGS_STEREO\"")
                   .append(" AND Service.zone = \"").append(escapeQuotes(roomName)).append("\"");


            return builder.toString();
        }

        @Override
        public String zonesWhichHaveServicesWithStereoSettings() {
            StringBuilder builder = new StringBuilder();

            builder.append("SELECT DISTINCT Resources.zone")
                   .append(" FROM ServiceImplementationRequests Requests")
                   .append(" JOIN ServiceImplementationRequestMap Map ON Requests.id = Map.ServiceImplementationRequests_id")
                   .append(" JOIN ServiceImplementationZonedService Service ON Service.id = Map.ServiceImplementationZonedService_id")
                   .append(" JOIN ServiceImplementationServiceResources Resources ON Resources.service = Service.service")
                   .append(" JOIN Rooms ON Rooms.name = Service.zone")
                   .append(" JOIN ServiceInfo info ON info.serviceID = Service.id")
                   .append(" WHERE request = \"SetListeningModeStereo\"")
                   .append(" AND info.show = 1")
                   .append(" AND Resources.resourceType = \"AV_STEREOSPEAKERS_SINK\"")
                   .append(" AND Service.serviceType = \"SVC_SETTINGS_STEREO\"")
                   .append(" ORDER BY Rooms.id");

            return builder.toString();
        }
    }

}
