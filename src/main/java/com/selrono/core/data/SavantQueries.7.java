package com.selrono.core.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

class SavantQueries {

    /**
     * Overrides the service and entity queries so that every filter value is escaped before it is
     * written into the SQL text.
     */
    public static class V16Statements extends V14Statements {

        // Copy of the arguments with double quotes doubled, so each value stays inside its quoted SQL literal
        private static HashMap<String, String> escapeDoubleQuotes(HashMap<String, String> args) {
            HashMap<String, String> escaped = new HashMap<>();
            for (Map.Entry<String, String> entry : args.entrySet()) {
                String value = entry.getValue();
                // Null values stay null, so callers still take the IS NOT NULL branch for them;
                // for example, a"b becomes a""b.
                escaped.put(entry.getKey(), value != null ? value.replace("\"", "\"\"") : null);
            }
            return escaped;
        }

        // Values with single quotes doubled, joined so each value stays inside its quoted SQL literal
        private static String joinSingleQuoted(List<String> values) {
            List<String> escaped = new ArrayList<>();
            for (String value : values) {
                escaped.add(value != null ? value.replace("'", "''") : null);
            }
            // The caller wraps the result in (' and '), so ["a", "O'Neil"] becomes
            // ('a','O''Neil'). StringUtils.join writes a null element as an empty string, which
            // gives '' in the list.
            return StringUtils.join(escaped, "','");
        }

        @Override
        public String servicesWithArguments(HashMap<String, String> args) {
            // The escaped copy replaces the parameter, so the caller's map is left unchanged and
            // only the copy reaches the query text.
            args = escapeDoubleQuotes(args);

            StringBuilder sql = new StringBuilder("SELECT DISTINCT services.zone," +
                    "services.component," +
                    "logicalComponent," +
                    "serviceVariantID," +
                    "serviceType," +
                    "alias," +
                    "capabilities ," +
                    "avioType, " +
                    "connectorID, " +
                    "avType, " +
                    "show ," +
                    "hasZones ," +
                    "discreteVolume , " +
                    "serviceNameAlias, " +
                    "brand, " +
                    "componentID FROM ServiceImplementationServiceResources services JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN ServiceCapabilities ON services.id = ServiceCapabilities.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                    "LEFT JOIN Rooms On Rooms.name = services.zone ");

            // The zone clause always opens the WHERE, so every later clause can begin with AND.
            // Keep this clause first if the filters are reordered.
            if (args.get("zone") != null) {
                sql.append("WHERE services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                // An absent filter becomes IS NOT NULL rather than being dropped. Rows whose
                // column is NULL are still excluded when no value is given.
                sql.append("WHERE services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND serviceType IS NOT NULL ");
            }

            if (args.get("connectorID") != null) {
                sql.append("AND connectorID == \"").append(args.get("connectorID")).append("\" ");
            } else {
                sql.append("AND connectorID IS NOT NULL ");
            }

            // The last filter ends with a space, so the blacklist fragment is appended directly
            // after it. The fixed conditions and the ORDER BY must stay after every filter.
            sql.append(getBlacklistForServices("services.zone"))
                    .append("AND pathOrder=0 ").append("AND (Rooms.name is NULL OR Rooms.shown = 1) ")
                    .append("ORDER BY serviceOrder");

            return sql.toString();
        }

        @Override
        public String services() {
            // The six LIKE placeholders must be bound in this order: zone, component,
            // logicalComponent, serviceVariantID, serviceType, connectorID.
            String sql = "SELECT DISTINCT services.zone," +
                    "services.component," +
                    "logicalComponent," +
                    "serviceVariantID," +
                    "serviceType," +
                    "alias," +
                    "capabilities ," +
                    "avioType, " +
                    "connectorID, " +
                    "avType, " +
                    "show ," +
                    "hasZones ," +
                    "discreteVolume , " +
                    "serviceNameAlias, " +
                    "brand, " +
                    "componentID FROM ServiceImplementationServiceResources services JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN ServiceCapabilities ON services.id = ServiceCapabilities.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                    "LEFT JOIN Rooms On Rooms.name = services.zone " +
                    "WHERE services.zone LIKE ? AND services.component LIKE ? AND logicalComponent LIKE ? AND serviceVariantID LIKE ? AND serviceType LIKE ? AND connectorID LIKE ? "
                    + getBlacklistForServices("services.zone")
                    + "AND pathOrder=0 " + "AND (Rooms.name is NULL OR Rooms.shown = 1) " + "ORDER BY serviceOrder";
            return sql;
        }

        @Override
        public String services(List<String> types) {
            // A null or empty list falls back to the unfiltered query rather than building an
            // empty IN list.
            if (types != null && !types.isEmpty()) {
                // This branch has no placeholders, so the caller binds nothing here.
                String sql = "SELECT DISTINCT services.zone," +
                        "services.component," +
                        "logicalComponent," +
                        "serviceVariantID," +
                        "serviceType," +
                        "alias," +
                        "capabilities ," +
                        "avioType, " +
                        "connectorID, " +
                        "avType, " +
                        "show ," +
                        "hasZones ," +
                        "discreteVolume , " +
                        "serviceNameAlias, " +
                        "brand, " +
                        "componentID FROM ServiceImplementationServiceResources services JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                        "LEFT JOIN ServiceCapabilities ON services.id = ServiceCapabilities.serviceID " +
                        "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                        "LEFT JOIN Rooms ON Rooms.name = services.zone " +
                        "WHERE serviceType IN ('" + joinSingleQuoted(types) + "') "
                        + getBlacklistForServices("services.zone")
                        + "AND pathOrder=0 " + "AND (Rooms.name is NULL OR Rooms.shown = 1) " + "ORDER BY serviceOrder";
                return sql;
            } else {
                // The fallback query has six LIKE placeholders. A caller passing an empty or null
                // list must bind them, unlike the branch above.
                return services();
            }
        }

        @Override
        public String servicesWhichHaveZones() {
            // Seven LIKE placeholders are bound in order: Rooms.name, services.zone, component,
            // logicalComponent, serviceVariantID, serviceType, connectorID. This query has no
            // ORDER BY, so row order is not fixed.
            return "SELECT services.zone,services.component,services.logicalComponent,services.serviceVariantID," +
                    "services.serviceType,services.alias, capabilities.capabilities, services.avioType, " +
                    "services.connectorID, services.avType, show, services.discreteVolume, services.serviceNameAlias, brand, componentID FROM Rooms " +
                    zoneJoin() +
                    "JOIN ServiceInfo ON services.id = ServiceInfo.serviceID " +
                    "LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                    "WHERE Rooms.name LIKE ? " +
                    "AND services.zone LIKE ? " +
                    "AND services.component LIKE ? " +
                    "AND services.logicalComponent LIKE ? " +
                    "AND services.serviceVariantID LIKE ? " +
                    "AND services.serviceType LIKE ? " +
                    "AND services.connectorID LIKE ? " +
                    "AND services.pathOrder = 0 " +
                    getBlacklistForServices(true);
        }

        @Override
        public String hvacEntitiesWithArguments(HashMap<String, String> args) {
            // The return value is not used, so anything this does must change the caller's map
            // itself. The other entity queries work on an escaped copy instead.
            sanitizeArgs(args);

            StringBuilder sql = new StringBuilder("SELECT DISTINCT hvac.name," +
                    "hvac.addresses," +
                    "hvac.temperatureSetPoints," +
                    "hvac.humiditySetPoints," +
                    "hvac.heat," +
                    "hvac.cool," +
                    "hvac.humidify," +
                    "hvac.dehumidify," +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType," +
                    "Zones.name," +
                    "Rooms.name," +
                    "hvac.history,hvac.auto," +
                    "info.brand," +
                    "ZoneConfigComponents.componentID " +
                    "FROM HVACEntities hvac " +
                    "JOIN Zones ON hvac.zoneID = Zones.id " +
                    zoneJoin() +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // Values in this query are wrapped in single quotes, unlike the double quotes used by
            // the other builders in this class.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == '").append(args.get("roomName")).append("' ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == '").append(args.get("zoneName")).append("' ");

            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == '").append(args.get("zone")).append("' ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == '").append(args.get("component")).append("' ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == '").append(args.get("logicalComponent")).append("' ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == '").append(args.get("serviceVariantID")).append("' ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == '").append(args.get("serviceType")).append("' ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // Grouping by hvac.id gives one row per HVAC entity even when the joins match several
            // service rows.
            sql.append("GROUP BY hvac.id ");
            // Rows are sorted by hvac.id first; hvac.name only orders rows that share an id.
            sql.append("ORDER BY hvac.id, hvac.name");
            return sql.toString();
        }

        @Override
        public String cameraEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            // Camera columns are aliased (cameraName, zoneName, roomName, cameraID), while the
            // other entity queries return unaliased names.
            StringBuilder sql = new StringBuilder("SELECT camera.name AS cameraName," +
                    "entityType," +
                    "previewURL," +
                    "fullscreenURL," +
                    "previewFormat," +
                    "fullscreenFormat, " +
                    "previewFramerate," +
                    "fullscreenFramerate," +
                    "Zones.name AS zoneName," +
                    "services.zone," +
                    "services.component," +
                    "zones.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType," +
                    "Rooms.name AS roomName," +
                    "camera.id AS cameraID," +
                    "info.brand," +
                    "ZoneConfigComponents.componentID FROM Rooms " +
                    zoneJoin() +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component " +
                    "JOIN CameraEntities camera ON camera.zoneID = Zones.id ");

            // The room clause opens the WHERE, so the zone-name and service filters after it all
            // begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // Pairs each zone with the service that has the same logical component, in addition to
            // the filter on services.logicalComponent above.
            sql.append("AND zones.logicalComponent = services.logicalComponent ");
            // One row per camera for each zone name it is joined to.
            sql.append("GROUP BY camera.id,Zones.name ");
            // ServiceInfo is LEFT JOINed, so rows without a matching info row have no serviceOrder
            // to sort by.
            sql.append("ORDER BY info.serviceOrder ");

            return sql.toString();
        }

        @Override
        public String shadeEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            // presetNumber comes last in the select list, after componentID.
            StringBuilder sql = new StringBuilder("SELECT shade.name," +
                    "shade.addresses," +
                    "shade.entityType," +
                    "shade.pressCommand, " +
                    "shade.holdCommand, " +
                    "shade.releaseCommand, " +
                    "shade.togglePressCommand, " +
                    "shade.toggleHoldCommand, " +
                    "shade.toggleReleaseCommand, " +
                    "shade.fadeTime, " +
                    "shade.delayTime, " +
                    "shade.stateName, " +
                    "shade.sceneNumber, " +
                    "shade.id, " +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType, " +
                    "Zones.name, " +
                    "Rooms.name, " +
                    "isSceneable, " +
                    "info.brand, " +
                    "ZoneConfigComponents.componentID, " +
                    "shade.presetNumber " +
                    "FROM Rooms " +
                    zoneJoin() +
                    "JOIN ShadeEntities shade ON shade.zoneID = Zones.id " +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // The room clause opens the WHERE; the remaining filters begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // Grouping by shade.id collapses rows that the joins repeat for the same shade entity.
            sql.append("GROUP BY shade.id ");
            sql.append("ORDER BY shade.id");

            return sql.toString();
        }

        @Override
        public String lightingEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            StringBuilder sql = new StringBuilder("SELECT light.name," +
                    "light.addresses," +
                    "light.entityType," +
                    "light.pressCommand, " +
                    "light.holdCommand, " +
                    "light.releaseCommand, " +
                    "light.togglePressCommand, " +
                    "light.toggleHoldCommand, " +
                    "light.toggleReleaseCommand, " +
                    "light.dimmerCommand, " +
                    "light.fadeTime," +
                    "light.delayTime, " +
                    "light.stateName, " +
                    "light.id, " +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType, " +
                    "Zones.name, " +
                    "Rooms.name," +
                    "isSceneable," +
                    "info.brand," +
                    "ZoneConfigComponents.componentID " +
                    "FROM Rooms " +
                    zoneJoin() +
                    "JOIN LightEntities light ON light.zoneID = Zones.id " +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // The room clause opens the WHERE; the remaining filters begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // Grouping by light.id collapses rows that the joins repeat for the same light entity.
            sql.append("GROUP BY light.id ");
            sql.append("ORDER BY light.id");

            return sql.toString();

        }

        @Override
        public String securityEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            StringBuilder sql = new StringBuilder("SELECT security.name," +
                    "entityType," +
                    "partitionNumber," +
                    "zoneNumber," +
                    "hasBypass, " +
                    "statusState," +
                    "bypassToggleState," +
                    "bypassTextState," +
                    "Zones.name, " +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType," +
                    "Rooms.name," +
                    "security.id," +
                    "info.brand," +
                    "ZoneConfigComponents.componentID FROM Rooms " +
                    zoneJoin() +
                    "JOIN SecuritySystemEntities security ON security.zoneID = Zones.id " +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // The room clause opens the WHERE; the remaining filters begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // One row per security entity for each zone name it is joined to.
            sql.append("GROUP BY security.id, Zones.name ");
            sql.append("ORDER BY security.id");

            return sql.toString();
        }

        @Override
        public String poolSpaEntitiesWithArguments(HashMap<String, String> args) {
            // Works on an escaped copy; the caller's map is not changed.
            args = escapeDoubleQuotes(args);

            // DISTINCT removes duplicate rows instead of a GROUP BY. serviceType is returned under
            // the name serviceID.
            StringBuilder sql = new StringBuilder("SELECT DISTINCT poolandspa.entityType," +
                    "poolandspa.name," +
                    "poolandspa.auxiliaryNumber," +
                    "services.zone," +
                    "services.component," +
                    "services.logicalComponent," +
                    "services.serviceVariantID," +
                    "services.serviceType as serviceID," +
                    "capabilities.capabilities,info.brand," +
                    "ZoneConfigComponents.componentID FROM Rooms " +
                    zoneJoin() +
                    "LEFT JOIN ServiceCapabilities capabilities ON services.id = capabilities.serviceID " +
                    "JOIN PoolAndSpaEntities poolandspa ON poolandspa.zoneID = Zones.id " +
                    "LEFT JOIN ServiceInfo info ON services.id = info.serviceID " +
                    "LEFT JOIN ZoneConfigComponents ON services.component = ZoneConfigComponents.component ");

            // The room clause opens the WHERE; the remaining filters begin with AND.
            if (args.get("roomName") != null) {
                sql.append("WHERE Rooms.name == \"").append(args.get("roomName")).append("\" ");
            } else {
                sql.append("WHERE Rooms.name IS NOT NULL ");
            }

            if (args.get("zoneName") != null) {
                sql.append("AND Zones.name == \"").append(args.get("zoneName")).append("\" ");
            } else {
                sql.append("AND Zones.name IS NOT NULL ");
            }

            if (args.get("zone") != null) {
                sql.append("AND services.zone == \"").append(args.get("zone")).append("\" ");
            } else {
                sql.append("AND services.zone IS NOT NULL ");
            }

            if (args.get("component") != null) {
                sql.append("AND services.component == \"").append(args.get("component")).append("\" ");
            } else {
                sql.append("AND services.component IS NOT NULL ");
            }

            if (args.get("logicalComponent") != null) {
                sql.append("AND services.logicalComponent == \"").append(args.get("logicalComponent")).append("\" ");
            } else {
                sql.append("AND services.logicalComponent IS NOT NULL ");
            }

            if (args.get("serviceVariantID") != null) {
                sql.append("AND services.serviceVariantID == \"").append(args.get("serviceVariantID")).append("\" ");
            } else {
                sql.append("AND services.serviceVariantID IS NOT NULL ");
            }

            if (args.get("serviceType") != null) {
                sql.append("AND services.serviceType == \"").append(args.get("serviceType")).append("\" ");
            } else {
                sql.append("AND services.serviceType IS NOT NULL ");
            }

            // No GROUP BY here. Entities matching several distinct service or capability rows come
            // back once per distinct row.
            sql.append("ORDER BY poolandspa.id");

            return sql.toString();
        }
    }

}
