/*
 * Models a JSON manifest that Gson fills through the SerializedName mappings, then derives flat
 * lookup collections from its nested ordering data. The derived fields on Settings start empty and
 * only reflect the raw data once optimize() has run. UIManifest.optimize() forwards to
 * Settings.optimize() when a Settings block exists. Settings.optimize() walks
 * serviceOrderHierarchy (dock, then group, then service name) and globalZoneOrganization (zone
 * group, then room identifiers) into lists and maps on the same Settings object.
 */
package com.selrono.core.data;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Keep
public class UIManifest {
    @SerializedName("Settings")
    public Settings settings;
    @SerializedName("GUID")
    public String guid;
    @SerializedName("HostUID")
    public String hostUid;

    /**
     * A manifest with no Settings block is left as is, and no derived collections are built.
     */
    public void optimize() {
        if (settings != null) {
            settings.optimize();
        }
    }

    @Keep
    public static class Settings {
        @SerializedName("GracenoteEnabled")
        public boolean gracenoteEnabled;
        @SerializedName("hvacMode")
        public String hvacMode;

        /**
         * Gson runs field initializers through the implicit no-arg constructor, so this map stays
         * empty rather than null when the JSON omits the key; a present key replaces it.
         */
        @SerializedName("notifications")
        public Map<String, List<String>> notifications = new HashMap<>();
        /**
         * Boxed Boolean, so an absent key leaves null, which can be told apart from false; the
         * primitive flags below fall back to false instead.
         */
        @SerializedName("showDockInRoomsView")
        public Boolean showDockInRoomsView;
        @SerializedName("roomLightingControlsEnabled")
        public Boolean roomLightingControlsEnabled;
        @SerializedName("roomShadeControlsEnabled")
        public boolean roomShadeControlsEnabled;
        @SerializedName("roomFanControlsEnabled")
        public boolean roomFanControlsEnabled;
        @SerializedName("supportsSavantVoice")
        public boolean supportsSavantVoice;
        @SerializedName("homeScreenAlias")
        public String homeScreenAlias;
        @SerializedName("poolTempMax")
        public String poolTempMax;
        @SerializedName("poolTempMin")
        public String poolTempMin;
        @SerializedName("spaTempMax")
        public String spaTempMax;
        @SerializedName("spaTempMin")
        public String spaTempMin;

        @SerializedName("poolSolarHeater")
        public String poolSolarHeater;
        @SerializedName("poolSpaConfig")
        public String poolSpaConfig;
        /**
         * Three-level tree: each DockItem names a dock and lists its groups, and each group lists
         * service names; optimize() flattens it.
         */
        @SerializedName("serviceOrderHierarchy")
        public ArrayList<DockItem> serviceOrderHierarchy;
        @SerializedName("globalZoneOrganization")
        public GlobalZoneOrganization globalZoneOrganization;

        @SerializedName("serviceChildAliases")
        public Map<String, String> serviceChildAliases;
        @SerializedName("serviceGroupAliases")
        public Map<String, String> serviceGroupAliases;
        @SerializedName("serviceDockAliases")
        public Map<String, String> serviceDockAliases;

        // Computed values from the raw properties above, filled in by optimize()
        public ArrayList<String> serviceDockOrder = new ArrayList<>();
        public LinkedHashMap<String, ArrayList<String>> zoneGroupingOrder = new LinkedHashMap<>();

        public Map<String, ArrayList<String>> serviceGroupOrder = new HashMap<>();
        public Map<String, ArrayList<String>> serviceOrderPerGroup = new HashMap<>();
        public ArrayList<String> serviceOrder = new ArrayList<>();

        /**
         * Fresh collections are assigned first, so each call rebuilds from the current raw data;
         * without this, a second call would append every dock and service again. Example: one dock
         * D1 with groups G1 [a, b] and G2 [c] gives serviceDockOrder [D1], serviceGroupOrder {D1:
         * [G1, G2]}, serviceOrderPerGroup {G1: [a, b], G2: [c]} and serviceOrder [a, b, c].
         */
        void optimize() {
            serviceDockOrder = new ArrayList<>();
            serviceGroupOrder = new HashMap<>();
            serviceOrderPerGroup = new HashMap<>();
            serviceOrder = new ArrayList<>();
            zoneGroupingOrder = new LinkedHashMap<>();

            // Process serviceOrderHierarchy
            if (serviceOrderHierarchy != null) {
                for (DockItem dockItem : serviceOrderHierarchy) {
                    serviceDockOrder.add(dockItem.name);
                    ArrayList<String> serviceGroups = new ArrayList<>();
                    // Unlike the zone data below, this loop requires every dock item to have a
                    // non-null groupOrder and every group to have a non-null serviceOrder.
                    for (DockItem.ServiceGroupOrder groupOrder : dockItem.groupOrder) {
                        serviceGroups.add(groupOrder.name);
                        // Group names are keys, so if two docks share a group name, the later
                        // dock's list replaces the earlier one. The stored list is the
                        // deserialized list object itself.
                        serviceOrderPerGroup.put(groupOrder.name, groupOrder.serviceOrder);
                        // Concatenates services in dock order, then group order; a service listed
                        // in two groups appears twice.
                        serviceOrder.addAll(groupOrder.serviceOrder);
                    }
                    serviceGroupOrder.put(dockItem.name, serviceGroups);
                }
            }

            // Each level is null-checked, so a missing organization, order list or children list
            // yields fewer or empty entries and never an exception.
            if (globalZoneOrganization != null) {
                if (globalZoneOrganization.rpmZoneOrderList != null) {
                    for (RPMZoneOrder rpmZoneOrder : globalZoneOrganization.rpmZoneOrderList) {
                        ArrayList<String> rpmChildren = new ArrayList<>();
                        if (rpmZoneOrder.groupedRoomsList != null) {
                            for (RPMZoneChild rpmZoneChild : rpmZoneOrder.groupedRoomsList) {
                                rpmChildren.add(rpmZoneChild.identifier);
                            }
                        }
                        // LinkedHashMap keeps zone groups in JSON order. A repeated group name
                        // keeps its first position but takes the later room list. A group with no
                        // Children maps to an empty list.
                        zoneGroupingOrder.put(rpmZoneOrder.zoneGroupName, rpmChildren);
                    }
                }
            }
        }

        /**
         * Of these fields, only rpmZoneOrderList is read by optimize().
         */
        @Keep
        static class GlobalZoneOrganization {
            @SerializedName("Version")
            private String version;
            @SerializedName("RPMZoneScreenVarient")
            private String rpmZoneScreenVarient;
            @SerializedName("RPMZoneOrderList")
            ArrayList<RPMZoneOrder> rpmZoneOrderList;
        }

        @Keep
        static class RPMZoneOrder {
            @SerializedName("Children")
            public ArrayList<RPMZoneChild> groupedRoomsList;
            @SerializedName("Root")
            public boolean root;
            @SerializedName("RPMOtherGroup")
            public boolean rpmOtherGroup;
            @SerializedName("RPMGroupName")
            public String zoneGroupName;
        }

        @Keep
        static class RPMZoneChild {
            @SerializedName("Identifier")
            String identifier;
        }

        /**
         * The JSON key "children" holds groups at this level and plain service names one level
         * down, in ServiceGroupOrder.
         */
        @Keep
        public static class DockItem {
            @SerializedName("name")
            public String name;
            @SerializedName("children")
            public ArrayList<ServiceGroupOrder> groupOrder;

            @Keep
            public static class ServiceGroupOrder {
                @SerializedName("name")
                public String name;
                @SerializedName("children")
                public ArrayList<String> serviceOrder;
            }
        }
    }

}
