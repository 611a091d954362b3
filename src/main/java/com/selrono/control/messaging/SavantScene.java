/*
 * Models home-automation scenes that are exchanged with the controller as nested raw maps, and
 * builds the request messages that manage them. SceneItem parses a scene map, including its
 * "definition" sub-map, into power slots, per-type service states, grouped AV services, volume,
 * schedule and fade time, and toMap turns that state back into the same key layout for create,
 * update and name-suggestion requests. SceneService, SceneGroupService and ScenePower each parse,
 * clone and serialize their own part of the definition. The ScenePower int constants serve both as
 * SparseArray slot keys in SceneItem.powerItems and as SceneService.type values, so the two uses
 * share one number space. The static factory methods wrap either a scene id or the whole scene map
 * into a DISRequest addressed to the "dashboard" app.
 */
package com.selrono.control.messaging;

import android.text.TextUtils;
import android.util.SparseArray;

import com.selrono.control.utility.ListUtils;
import com.selrono.control.utility.SceneUtils;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.connection.SavantMessages.DISRequest;
import com.selrono.core.connection.SavantMessages.MediaRequest;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceType;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Holds no instance state; it only groups the scene model types and the static request builders.
 */
public class SavantScene {
    /**
     * One scene, kept in the same shape the controller sends: top-level metadata fields plus the
     * parsed parts of its "definition" map.
     */
    public static class SceneItem implements ImageKeyProvider, Cloneable {
        public String id;
        public String name;
        public String imageKey;
        public Float fadeTime;
        public Set<String> tags;
        public Set<String> categories;
        public Boolean isGlobal;
        public Boolean isActive;
        public Boolean isScheduled;
        public Boolean hasCustomImage;
        public SchedulingSettings schedule;
        /**
         * Outer key is the definition group the services came from ("av", "lighting", "hvac" and
         * so on); inner key is the service scope string, so each scope appears at most once per
         * group.
         */
        public Map<String, Map<String, SceneService>> sceneServicesByType;
        /**
         * Keyed by the entry keys of the "groupedAv" definition map; each key is also handed to
         * SceneGroupService as its serviceId.
         */
        public Map<String, List<SceneGroupService>> sceneAvGroupsById;
        public Map<String, Object> volume;
        /**
         * Keyed by the ScenePower slot constants POWER_AV_ROOMS (0), POWER_ENV_ROOMS (1) and
         * POWER_ALL_OFF (3); createPowerItem and clone only ever use these three slots.
         */
        public SparseArray<ScenePower> powerItems = new SparseArray<>();
        public Map<String, Object> triggers;
        public String peripheralSecurityRestriction;
        public String passwordType;
        public String bypassBehavior;
        public Set<String> securityPartitions;

        /**
         * Leaves the id null, which toMap then omits from the message.
         */
        public SceneItem(String name) {
            this(null, name);
        }

        /**
         * Fills up to three power slots from the "power" definition map, and only for the keys
         * that are present: "allOff" becomes the POWER_ALL_OFF slot, "rooms" the POWER_AV_ROOMS
         * slot, and "lightingOff" the POWER_ENV_ROOMS slot. A null map adds nothing.
         */
        private void createPowerItem(Map<Object, Object> map) {
            if (map != null) {
                Boolean allOff = SavantMessages.getBoolValue(map.get("allOff"));
                // The slot is created only when the value converts to a non-null Boolean, so an
                // absent or unreadable "allOff" leaves no POWER_ALL_OFF entry.
                if (allOff != null) {
                    ScenePower item = new ScenePower(ScenePower.POWER_ALL_OFF);
                    item.allOff = allOff;
                    powerItems.put(ScenePower.POWER_ALL_OFF, item);
                }
                // These unchecked casts assume the controller's layout; a value of another type
                // fails with ClassCastException when it is read.
                Map<String, Map<String, String>> avRooms = (Map<String, Map<String, String>>) map.get("rooms");
                if (avRooms != null)
                    powerItems.put(ScenePower.POWER_AV_ROOMS, new ScenePower(ScenePower.POWER_AV_ROOMS, avRooms));

                List<String> lightingOff = (List<String>) map.get("lightingOff");
                if (lightingOff != null)
                    powerItems.put(ScenePower.POWER_ENV_ROOMS, new ScenePower(ScenePower.POWER_ENV_ROOMS, lightingOff));
            }
        }

        /**
         * Turns each "groupedAv" entry, a list of group objects, into a list of SceneGroupService,
         * each holding optional media plus one Service per service string. Entries whose list is
         * null or empty produce no key at all.
         */
        private void createSceneGroupableServices(Map<String, Object> serviceObjects) {
            if (serviceObjects == null)
                return;
            for (Map.Entry<String, Object> entry : serviceObjects.entrySet()) {
                List<Map> groupList = (List<Map>) entry.getValue();
                if (!ListUtils.isEmpty(groupList)) {
                    List<SceneGroupService> serviceGroups = new ArrayList<>();
                    // The list is registered before it is filled; it is the same object, so the
                    // groups added below still appear in the map.
                    sceneAvGroupsById.put(entry.getKey(), serviceGroups);
                    for (Map serviceObj : groupList) {
                        SceneGroupService groupService = new SceneGroupService(entry.getKey());
                        Map media = (Map) serviceObj.get("media");
                        if (media != null)
                            groupService.media = new SavantMessages.MediaRequest(media);
                        List<String> services = (List<String>) serviceObj.get("services");
                        if (services != null) {
                            for (String serviceString : services) {
                                Service service = new Service(serviceString);
                                groupService.services.add(service);
                            }
                        }
                        serviceGroups.add(groupService);
                    }
                }
            }
        }

        /**
         * Builds one SceneService per scope in a definition group and files them under that
         * group's key, merging into any map the group already has.
         */
        private void createSceneServices(String group, Map<String, Map<Object, Object>> serviceObjects) {
            if (serviceObjects != null) {
                Iterator<Map.Entry<String, Map<Object, Object>>> iter = serviceObjects.entrySet().iterator();

                while (iter.hasNext()) {
                    Map.Entry<String, Map<Object, Object>> entry = iter.next();
                    String scope = entry.getKey();
                    // The group map is looked up or created inside the loop, so an empty group map
                    // leaves no key in sceneServicesByType.
                    Map<String, SceneService> sceneServices = sceneServicesByType.get(group);
                    if (sceneServices == null) {
                        sceneServices = new HashMap<>();
                        sceneServicesByType.put(group, sceneServices);
                    }
                    SceneService sceneService = new SceneService(scope, entry.getValue());
                    sceneServices.put(scope, sceneService);
                }
            }
        }

        /**
         * Parsing constructor. Missing tag, category and partition lists become empty sets, a
         * missing hasCustomImage becomes false, and a non-map "triggers" value becomes an empty
         * map. The other Boolean fields stay null when absent.
         */
        public SceneItem(Map<Object, Object> rawMap) {
            this.id = (String) rawMap.get("id");
            this.name = (String) rawMap.get("name");
            this.isGlobal = SavantMessages.getBoolValue(rawMap.get("isGlobal"));
            this.isActive = SavantMessages.getBoolValue(rawMap.get("isActive"));
            this.imageKey = (String) rawMap.get("imageKey");
            this.hasCustomImage = SavantMessages.getBoolValue(rawMap.get("hasCustomImage"));
            if (hasCustomImage == null)
                hasCustomImage = false;
            List<String> tags = (List<String>) rawMap.get("tags");
            // Copying into a HashSet drops duplicate tags and loses their order.
            this.tags = tags == null ? new HashSet<String>() : new HashSet<>(tags);
            this.isScheduled = SavantMessages.getBoolValue(rawMap.get("isScheduled"));
            List<String> categories = (List<String>) rawMap.get("categories");
            this.categories = categories == null ? new HashSet<String>() : new HashSet<>(categories);
            // The raw key "bypassBehaviorWhenScheduled" is stored in the shorter field
            // bypassBehavior; toMap writes it back under the long key.
            this.bypassBehavior = (String) rawMap.get("bypassBehaviorWhenScheduled");
            this.peripheralSecurityRestriction = (String) rawMap.get("peripheralSecurityRestriction");
            this.passwordType = (String) rawMap.get("passwordType");
            List<String> securityPartitions = (List<String>) rawMap.get("securityPartitions");
            this.securityPartitions = securityPartitions == null ? new HashSet<String>() : new HashSet<>(securityPartitions);
            Object rules = rawMap.get("triggers");
            this.triggers = rules instanceof Map ? (Map<String, Object>) rules : new HashMap<String, Object>();
            Map<String, Object> definition = (Map<String, Object>) rawMap.get("definition");
            // Without a "definition" map, sceneServicesByType, sceneAvGroupsById, volume, schedule
            // and fadeTime all stay null, and powerItems keeps its empty initializer. toMap checks
            // each of these for null before it uses it.
            if (definition != null) {

                // POWER
                powerItems = new SparseArray<>();

                //ScenableServices
                sceneServicesByType = new HashMap<>();
                sceneAvGroupsById = new HashMap<>();

                // ITERATE
                Iterator<Map.Entry<String, Object>> differentDefinitionItr = definition.entrySet().iterator();
                while (differentDefinitionItr.hasNext()) {

                    Map.Entry<String, Object> item = differentDefinitionItr.next();
                    // Definition keys not listed here are dropped silently, so toMap never writes
                    // them back.
                    switch (item.getKey()) {
                        case "power":
                            createPowerItem((Map<Object, Object>) item.getValue());
                            break;
                        case "volume":
                            // A null volume value becomes an empty map; toMap then leaves "volume"
                            // out because the map is empty.
                            this.volume = (Map<String, Object>) (item.getValue() != null ? item.getValue() : new HashMap<String, Object>());
                            break;
                        case "groupedAv":
                            createSceneGroupableServices((Map<String, Object>) item.getValue());
                            break;
                        case "schedule":
                            this.schedule = new SchedulingSettings((Map) item.getValue());
                            break;
                        case "fadeTime":
                            this.fadeTime = SavantMessages.getFloatValue(item.getValue());
                            break;
                        case "av":
                        case "hvacSSP":
                        case "hvac":
                        case "lighting":
                        case "fan":
                        case "shade":
                        case "garage":
                        case "doorLock":
                            // All eight service groups are parsed the same way and kept apart only
                            // by their key, which toMap uses again to rebuild the matching group.
                            createSceneServices(item.getKey(), (Map<String, Map<Object, Object>>) item.getValue());
                            break;
                    }
                }
            }
        }

        /**
         * Blank-scene constructor. Every Boolean defaults to false, fadeTime to 0.0f, and every
         * collection to a new empty instance, so none of these fields are null.
         */
        public SceneItem(String id, String sceneName) {
            this.id = id;
            this.name = sceneName;

            this.isGlobal = false;
            this.isActive = false;
            this.fadeTime = 0.0f;
            this.tags = new HashSet<>();
            this.isScheduled = false;
            this.hasCustomImage = false;

            this.volume = new HashMap<>();

            this.sceneServicesByType = new HashMap<>();
            this.sceneAvGroupsById = new HashMap<>();

            this.powerItems = new SparseArray<>();
            this.categories = new HashSet<>();
            this.securityPartitions = new HashSet<>();

            this.triggers = new HashMap<>();
        }

        @Override
        public String getImageKey() {
            // For example, imageKey "abc" gives "scene.abc"; a null or empty key gives null.
            if (!android.text.TextUtils.isEmpty(imageKey))
                return "scene." + imageKey;

            return null;
        }

        @Override
        public SavantImageManager.ImageType getImageType() {
            // A null isGlobal counts as a user scene.
            return Boolean.TRUE.equals(isGlobal) ? SavantImageManager.ImageType.GLOBAL_SCENE : SavantImageManager.ImageType.USER_SCENE;
        }

        @Override
        public boolean isGlobalImage() {
            return Boolean.TRUE.equals(isGlobal);
        }

        @Override
        public SceneItem clone() throws CloneNotSupportedException {
            super.clone();
            SceneItem sceneClone = new SceneItem(this.name);
            sceneClone.id = this.id;
            sceneClone.name = this.name;
            sceneClone.isGlobal = this.isGlobal;
            sceneClone.isActive = this.isActive;
            sceneClone.imageKey = this.imageKey;
            sceneClone.hasCustomImage = this.hasCustomImage;
            sceneClone.tags = tags != null ? new HashSet<>(tags) : new HashSet<String>();
            sceneClone.isScheduled = this.isScheduled;
            sceneClone.categories = categories != null ? new HashSet<>(categories) : new HashSet<String>();
            sceneClone.peripheralSecurityRestriction = this.peripheralSecurityRestriction;
            sceneClone.passwordType = this.passwordType;
            sceneClone.bypassBehavior = this.bypassBehavior;
            sceneClone.securityPartitions = securityPartitions != null ? new HashSet<>(securityPartitions) : new HashSet<String>();
            sceneClone.triggers = this.triggers;

            // The three slots are copied by key one at a time; any other key in powerItems would
            // not be carried over.
            ScenePower lightItem = powerItems.get(ScenePower.POWER_ENV_ROOMS);
            if (lightItem != null)
                sceneClone.powerItems.put(ScenePower.POWER_ENV_ROOMS, lightItem.clone());

            lightItem = powerItems.get(ScenePower.POWER_ALL_OFF);
            if (lightItem != null)
                sceneClone.powerItems.put(ScenePower.POWER_ALL_OFF, lightItem.clone());

            lightItem = powerItems.get(ScenePower.POWER_AV_ROOMS);
            if (lightItem != null)
                sceneClone.powerItems.put(ScenePower.POWER_AV_ROOMS, lightItem.clone());

            if (volume != null)
                sceneClone.volume = new HashMap<>(volume);

            // A new inner map is made for each group and every SceneService in it is cloned, so
            // editing the copy's service states leaves this scene unchanged.
            if (sceneServicesByType != null) {
                for (Map.Entry<String, Map<String, SceneService>> serviceTypes : sceneServicesByType.entrySet()) {
                    sceneClone.sceneServicesByType.put(serviceTypes.getKey(), new HashMap<String, SceneService>());
                    for (Map.Entry<String, SceneService> serviceEntry : serviceTypes.getValue().entrySet()) {
                        sceneClone.sceneServicesByType.get(serviceTypes.getKey()).put(serviceEntry.getKey(), serviceEntry.getValue().clone());
                    }
                }
            }

            if (schedule != null)
                sceneClone.schedule = schedule.clone();
            // When fadeTime is null, the copy keeps the 0.0f set by the blank-scene constructor.
            if (fadeTime != null)
                sceneClone.fadeTime = fadeTime;

            return sceneClone;
        }

        /**
         * Returns the first AV device, grouped by getSavantDeviceByIdentifier, whose services
         * include this scene service's scope. Only services whose Service type is 0 or 9 are
         * looked up; any other type returns null, as does a scope that no device holds.
         */
        public SavantDevice getSavantDeviceForSceneService(SceneService service) {
            SavantDevice device = null;
            // getService() builds the Service from the scope, so it returns null for a scope
            // without a dot.
            if (service.getService().getType() == 0 || service.getService().getType() == 9) {
                Map<String, SavantDevice> devices = getSavantDeviceByIdentifier();
                for (SavantDevice savantDevice : devices.values()) {
                    if (savantDevice.containsServiceScope(service.getStateScope())) {
                        device = savantDevice;
                        break;
                    }
                }
            }
            return device;
        }

        /**
         * Builds one ad-hoc device holding only those group services that populateFromSystem
         * resolves. It returns null for a null or empty group, and can return a device with no
         * services when none resolve.
         */
        public SavantDevice getSavantDeviceForSceneGroupService(SceneGroupService groupService) {
            if (groupService == null || groupService.services.isEmpty())
                return null;
            SavantDevice outDevice = new SavantDevice();
            for (Service service : groupService.services) {
                if (service.populateFromSystem())
                    outDevice.addService(service);
            }
            return outDevice;
        }

        /**
         * Walks every scope inside the POWER_AV_ROOMS slot's avRooms maps, resolves each one to a
         * system Service, and adds it to a device keyed by getIdentifier. Services that share a
         * component, connector or logical component and generic service id end up on one device.
         */
        public Map<String, SavantDevice> getSavantDeviceByIdentifier() {
            Map<String, SavantDevice> devices = new HashMap<>();
            ScenePower audioItems = powerItems.get(ScenePower.POWER_AV_ROOMS);
            if (audioItems != null) {
                // This will group the devices, since a device has many services
                for (Map<String, String> scopeList : audioItems.avRooms.values()) {
                    for (String scope : scopeList.keySet()) {
                        Service service = new Service(scope);
                        // Skips Sonos services only while Sonos scene editing is supported; when
                        // it is not supported, they are included like any other service.
                        if (!ServiceTypes.isSONOS(service) || !SceneUtils.isSonosEditSupported())
                            if (service.populateFromSystem()) {
                                // getIdentifier returns null for services that are not AV inputs
                                // or outputs, and HashMap accepts a null key, so all such services
                                // collect on one device under the null key.
                                SavantDevice systemDevice = devices.get(getIdentifier(service));
                                if (systemDevice == null) {
                                    systemDevice = new SavantDevice();
                                    devices.put(getIdentifier(service), systemDevice);
                                }
                                systemDevice.addService(service);
                            }
                    }
                }
            }

            return devices;
        }

        // Build an identifier from the service for grouping with other services on the same device
        // Services that are not AV inputs or outputs return null
        public String getIdentifier(Service service) {
            String genericServiceId = SavantDevice.getGenericServiceIdForServiceId(service.serviceID);
            if (service.avioType != null) {
                switch (service.avioType) {
                    case AVIO_OUTPUT:
                    case AVIO_INTERNAL_OUTPUT:
                        // Outputs are told apart by logical component: component "C", logical
                        // component "L" and generic id "G" give "C.L.G".
                        return service.component + "." + service.logicalComponent + "." + genericServiceId;
                    case AVIO_INPUT:
                    case AVIO_INTERNAL:
                        // Inputs use the connector id in the middle instead, so two inputs on one
                        // component stay separate devices.
                        return service.component + "." + service.getConnectorId() + "." + genericServiceId;
                }
            }
            return null;
        }

        /**
         * Serializes back into the layout the parsing constructor reads. Null fields are left out,
         * and empty tag and partition sets are left out too.
         */
        public Map<Object, Object> toMap() {
            Map<Object, Object> msg = new HashMap<>();
            if (id != null)
                msg.put("id", id);
            // The name is always written, even when it is null.
            msg.put("name", name);
            if (isGlobal != null)
                msg.put("isGlobal", isGlobal);
            if (isActive != null)
                msg.put("isActive", isActive);
            if (tags != null && !tags.isEmpty())
                msg.put("tags", new ArrayList<>(tags));
            if (imageKey != null)
                msg.put("imageKey", imageKey);
            if (hasCustomImage != null)
                msg.put("hasCustomImage", hasCustomImage);
            if (isScheduled != null)
                msg.put("isScheduled", isScheduled);
            // The triggers map is put in as the same instance, not as a copy.
            if (triggers != null)
                msg.put("triggers", triggers);
            if (bypassBehavior != null)
                msg.put("bypassBehaviorWhenScheduled", bypassBehavior);
            if (peripheralSecurityRestriction != null)
                msg.put("peripheralSecurityRestriction", peripheralSecurityRestriction);
            if (passwordType != null)
                msg.put("passwordType", passwordType);
            if (securityPartitions != null && !securityPartitions.isEmpty())
                msg.put("securityPartitions", securityPartitions);

            // Built even when nothing goes into it, so the message always carries a "definition"
            // key.
            Map<String, Object> definition = new HashMap<>();

            //Volume
            if (volume != null && !volume.isEmpty())
                definition.put("volume", volume);

            if (powerItems != null) {
                Map<Object, Object> power = new HashMap<>();

                for (int i = 0; i < powerItems.size(); i++) {
                    // Each power slot's toMap returns a single key ("rooms", "lightingOff" or
                    // "allOff"), and the keys differ, so merging them into one map loses nothing.
                    power.putAll(powerItems.valueAt(i).toMap());
                }

                if (!power.isEmpty())
                    definition.put("power", power);
            }

            // Writes back only the eight group keys the parsing constructor accepts. Empty groups
            // are left out, so a group whose map holds no services does not appear in the output.
            if (sceneServicesByType != null) {
                Map<String, Object> av = new HashMap<>();
                Map<String, Object> hvac = new HashMap<>();
                Map<String, Object> hvacSSP = new HashMap<>();
                Map<String, Object> lighting = new HashMap<>();
                Map<String, Object> fan = new HashMap<>();
                Map<String, Object> shade = new HashMap<>();
                Map<String, Object> doorLock = new HashMap<>();
                Map<String, Object> garage = new HashMap<>();

                if (sceneServicesByType.containsKey("av")) {
                    for (Map.Entry<String, SceneService> sceneService : sceneServicesByType.get("av").entrySet()) {
                        av.put(sceneService.getKey(), sceneService.getValue().toMap());
                    }
                }

                if (sceneServicesByType.containsKey("lighting")) {
                    for (Map.Entry<String, SceneService> sceneService : sceneServicesByType.get("lighting").entrySet()) {
                        lighting.put(sceneService.getKey(), sceneService.getValue().toMap());
                    }
                }

                if (sceneServicesByType.containsKey("fan")) {
                    for (Map.Entry<String, SceneService> sceneService : sceneServicesByType.get("fan").entrySet()) {
                        fan.put(sceneService.getKey(), sceneService.getValue().toMap());
                    }
                }

                if (sceneServicesByType.containsKey("doorLock")) {
                    for (Map.Entry<String, SceneService> sceneService : sceneServicesByType.get("doorLock").entrySet()) {
                        doorLock.put(sceneService.getKey(), sceneService.getValue().toMap());
                    }
                }

                if (sceneServicesByType.containsKey("garage")) {
                    for (Map.Entry<String, SceneService> sceneService : sceneServicesByType.get("garage").entrySet()) {
                        garage.put(sceneService.getKey(), sceneService.getValue().toMap());
                    }
                }

                if (sceneServicesByType.containsKey("shade")) {
                    for (Map.Entry<String, SceneService> sceneService : sceneServicesByType.get("shade").entrySet()) {
                        shade.put(sceneService.getKey(), sceneService.getValue().toMap());
                    }
                }

                if (sceneServicesByType.containsKey("hvac")) {
                    for (Map.Entry<String, SceneService> sceneService : sceneServicesByType.get("hvac").entrySet()) {
                        hvac.put(sceneService.getKey(), sceneService.getValue().toMap());
                    }
                }

                if (sceneServicesByType.containsKey("hvacSSP")) {
                    for (Map.Entry<String, SceneService> sceneService : sceneServicesByType.get("hvacSSP").entrySet()) {
                        hvacSSP.put(sceneService.getKey(), sceneService.getValue().toMap());
                    }
                }

                if (!av.isEmpty())
                    definition.put("av", av);

                if (!hvac.isEmpty())
                    definition.put("hvac", hvac);

                if (!hvacSSP.isEmpty())
                    definition.put("hvacSSP", hvacSSP);

                if (!lighting.isEmpty())
                    definition.put("lighting", lighting);

                if (!fan.isEmpty())
                    definition.put("fan", fan);

                if (!doorLock.isEmpty())
                    definition.put("doorLock", doorLock);

                if (!garage.isEmpty())
                    definition.put("garage", garage);

                if (!shade.isEmpty())
                    definition.put("shade", shade);
            }

            // Unlike the service groups, "groupedAv" is written whenever the map exists, even if
            // it is empty. A parsed scene that had a definition always has this map.
            if (sceneAvGroupsById != null) {
                Map<String, List<Map>> groupedAVObjects = new HashMap<>();

                for (Map.Entry<String, List<SceneGroupService>> entry : sceneAvGroupsById.entrySet()) {
                    List<Map> groups = new ArrayList<>();
                    for (SceneGroupService groupService : entry.getValue()) {
                        Map<String, Object> listMap = new HashMap<>();
                        groups.add(listMap);
                        if (groupService.media != null)
                            listMap.put("media", groupService.media.toMap());
                        List<String> serviceScopes = new ArrayList<>();
                        for (Service service : groupService.services) {
                            // Each Service goes back out as its service string, the same form
                            // createSceneGroupableServices parsed with new Service(String).
                            serviceScopes.add(service.getServiceString());
                        }
                        // "services" is always written, as an empty list when the group has no
                        // services; "media" is written only when it is set.
                        listMap.put("services", serviceScopes);
                    }
                    groupedAVObjects.put(entry.getKey(), groups);
                }
                definition.put("groupedAv", groupedAVObjects);
            }

            if (schedule != null)
                definition.put("schedule", schedule.toMap());

            if (fadeTime != null)
                definition.put("fadeTime", fadeTime);

            // The definition is always nested under "definition", matching where the parsing
            // constructor looks for it.
            msg.put("definition", definition);
            return msg;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || SceneItem.class != o.getClass()) return false;

            SceneItem that = (SceneItem) o;

            return new EqualsBuilder()
                    .append(id, that.id)
                    .isEquals();
        }

        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }
    }

    /**
     * One service's captured state in a scene, keyed by its scope: rooms, zones, state values or
     * media, plus a type code from findType that decides which definition group it belongs to.
     */
    public static class SceneService implements Cloneable, ServiceType {
        public String scope;
        public String serviceID;
        public String alias;
        public Set<String> rooms = new HashSet<>();
        public Set<String> zones = new HashSet<>();
        public Map<String, String> states = new HashMap<>();
        public MediaRequest media;
        /**
         * Holds a ScenePower constant chosen from serviceID; getTypeKey reads it to pick the
         * definition group name.
         */
        public int type;

        /**
         * A service counts as valid only when it has a non-empty serviceID.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(serviceID);
        }

        @Override
        public String getServiceId() {
            return serviceID;
        }

        @Override
        public String getStateScope() {
            return scope;
        }

        /**
         * Maps known environment service ids to ScenePower type codes; every other id, including
         * AV services, gets POWER_AV_ROOMS (0). Both HVAC ids share POWER_HVAC_ROOMS, and
         * getTypeKey tells them apart again by serviceID.
         */
        private void findType() {
            switch (serviceID) {
                case "SVC_ENV_HVAC":
                case "SVC_ENV_SINGLE_SETPOINT_HVAC":
                    type = ScenePower.POWER_HVAC_ROOMS;
                    break;
                case "SVC_ENV_FAN":
                    type = ScenePower.POWER_FAN_ROOMS;
                    break;
                case "SVC_ENV_DIRECTSECURITYPANEL":
                    type = ScenePower.POWER_SECURITY_ROOMS;
                    break;
                case "SVC_ENV_LIGHTING":
                    type = ScenePower.POWER_ENV_ROOMS;
                    break;
                case "SVC_ENV_SHADE":
                    type = ScenePower.POWER_SHADE_ROOMS;
                    break;
                case "SVC_ENV_DOORLOCK":
                    type = ScenePower.POWER_DOOR_LOCK_ROOMS;
                    break;
                case "SVC_ENV_GARAGE":
                    type = ScenePower.POWER_GARAGE_ROOMS;
                    break;
                default:
                    type = ScenePower.POWER_AV_ROOMS; //Default to AV
            }
        }

        /**
         * Parsing constructor. Absent rooms and zones keep the empty sets from the field
         * initializers, and absent states keep the empty map. When the raw map is null, only the
         * scope is set and type stays at its default of 0.
         */
        public SceneService(String scope, Map<?, ?> rawSceneVal) {
            this();
            this.scope = scope;

            if (rawSceneVal != null) {

                String serviceID = (String) rawSceneVal.get("serviceID");
                this.serviceID = serviceID;

                List<String> rooms = (List<String>) rawSceneVal.get("rooms");
                if (rooms != null)
                    this.rooms = new HashSet<>(rooms);

                List<String> zones = (List<String>) rawSceneVal.get("zones");
                if (zones != null)
                    this.zones = new HashSet<>(zones);

                Map<String, String> states = (Map<String, String>) rawSceneVal.get("states");
                // The parsed states map is kept as the same instance, so later changes through
                // either reference show in both.
                if (states != null)
                    this.states = states;

                Map mediaMap = (Map) rawSceneVal.get("media");
                if (mediaMap != null)
                    this.media = new MediaRequest(mediaMap);

                // Must run after serviceID is assigned, because the type is derived from it.
                findType();
                //populate alias
                Service service = getService();
                // The alias is filled only when the scope has at least two dot-separated parts;
                // otherwise alias stays null.
                if (service != null) {
                    service.populateFromSystem();
                    alias = service.alias;
                }
            }
        }

        public SceneService() {

        }

        /**
         * Builds a service from a live system Service, so no raw map is parsed. The scope is
         * rebuilt as "component.logicalComponent", and the selected zone is stored as the alias.
         */
        public SceneService(Service service, String selectedZone) {
            this();
            // For example, component "Den" and logical component "Lights" give scope "Den.Lights",
            // which getService splits apart again.
            this.scope = service.component + "." + service.logicalComponent;
            this.serviceID = service.serviceID;
            this.alias = selectedZone;

            findType();
        }

        /**
         * Rebuilds a bare Service from the first two dot-separated parts of the scope; extra parts
         * are ignored. It returns null when the scope has no dot, for example "Den".
         */
        public Service getService() {
            String[] scopes = scope.split("\\.");
            Service service = null;
            if (scopes.length > 1) {
                service = new Service();
                service.component = scopes[0];
                service.logicalComponent = scopes[1];
                service.serviceID = this.serviceID;
                service.alias = this.alias;
            }
            return service;
        }

        public String getTypeKey() {
            // Maps the service type to its key in the scene definition
            switch (type) {
                // findType gives lighting services POWER_ENV_ROOMS, and that has the same value
                // (1) as POWER_LIGHTING_OFF_ROOMS, so they match this case and map to "lighting".
                case ScenePower.POWER_LIGHTING_OFF_ROOMS:
                    return "lighting";
                case ScenePower.POWER_SHADE_ROOMS:
                    return "shade";
                case ScenePower.POWER_HVAC_ROOMS:
                    // Both HVAC ids share one type code, so serviceID picks the group: the
                    // single-setpoint id goes to "hvacSSP" and every other id to "hvac".
                    return "SVC_ENV_SINGLE_SETPOINT_HVAC".equals(serviceID) ? "hvacSSP" : "hvac";
                case ScenePower.POWER_FAN_ROOMS:
                    return "fan";
                case ScenePower.POWER_SECURITY_ROOMS:
                    return "security";
                case ScenePower.POWER_DOOR_LOCK_ROOMS:
                    return "doorLock";
                case ScenePower.POWER_GARAGE_ROOMS:
                    return "garage";
            }
            // Type 0 (POWER_AV_ROOMS) and any code not listed above map to "av".
            return "av";
        }

        @Override
        public SceneService clone() {
            SceneService cloneService = null;
            try {
                cloneService = (SceneService) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (cloneService == null) {
                cloneService = new SceneService();
            }
            cloneService.scope = this.scope;
            cloneService.serviceID = this.serviceID;
            cloneService.alias = this.alias;
            // rooms is copied without a null check; the field initializer and the parsing
            // constructor both keep it non-null, and anything that assigns null here would make
            // this throw.
            cloneService.rooms = new HashSet<>(this.rooms);
            if (this.zones != null)
                cloneService.zones = new HashSet<>(this.zones);
            cloneService.type = this.type;
            if (this.states != null)
                cloneService.states = new HashMap<>(this.states);
            if (this.media != null)
                cloneService.media = new MediaRequest(this.media);

            return cloneService;
        }

        /**
         * rooms and serviceID are always written. Media, when present, replaces states entirely,
         * so a service never sends both.
         */
        public Map<Object, Object> toMap() {
            Map<Object, Object> msg = new HashMap<>();
            msg.put("rooms", new ArrayList<>(rooms));
            if (zones != null)
                msg.put("zones", new ArrayList<>(zones));
            msg.put("serviceID", serviceID);
            if (media != null) {
                msg.put("media", media.toMap());
            } else if (states != null) {
                // For the SmartView tiling service, an empty states map is left out; every other
                // service sends states even when they are empty.
                if (serviceID.equals("SVC_INFO_SMARTVIEWTILING")) {
                    if (!states.isEmpty())
                        msg.put("states", states);
                } else
                    msg.put("states", states);
            }
            return msg;
        }
    }

    /**
     * A set of AV services that act as one group in a scene, with optional media, keyed by the
     * "groupedAv" entry it was parsed from.
     */
    public static class SceneGroupService implements Cloneable {
        public String serviceId;
        public List<Service> services = new ArrayList<>();
        public MediaRequest media;

        public SceneGroupService(String serviceId) {
            this.serviceId = serviceId;
        }

        @Override
        public Object clone() {
            SceneGroupService cloneService = null;
            try {
                cloneService = (SceneGroupService) super.clone();
            } catch (CloneNotSupportedException e) {
            }
            if (cloneService != null) {
                cloneService.services = new ArrayList<>(services);
                if (media != null)
                    cloneService.media = new MediaRequest(media);
            }
            return cloneService;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || SceneGroupService.class != o.getClass()) return false;

            SceneGroupService that = (SceneGroupService) o;

            return new EqualsBuilder()
                    .append(serviceId, that.serviceId)
                    .append(services, that.services)
                    .isEquals();
        }
    }

    /**
     * Holds one power slot of a scene: AV rooms to switch, environment rooms to turn off, or an
     * all-off flag. Which of these is used depends on type.
     */
    public static class ScenePower implements Cloneable {
        /**
         * Two families share these ints: slot keys (AV 0, ENV 1, ALL_OFF 3) and the service type
         * codes set by SceneService.findType (1 to 7). So ENV_ROOMS equals LIGHTING_OFF_ROOMS, and
         * ALL_OFF equals HVAC_ROOMS.
         */
        public static final int POWER_AV_ROOMS = 0;
        public static final int POWER_ENV_ROOMS = 1;
        public static final int POWER_ALL_OFF = 3;
        public static final int POWER_LIGHTING_OFF_ROOMS = 1;
        public static final int POWER_SHADE_ROOMS = 2;
        public static final int POWER_HVAC_ROOMS = 3;
        public static final int POWER_FAN_ROOMS = 4;
        public static final int POWER_SECURITY_ROOMS = 5;
        public static final int POWER_DOOR_LOCK_ROOMS = 6;
        public static final int POWER_GARAGE_ROOMS = 7;

        /**
         * Each inner map is keyed by service scope; getSavantDeviceByIdentifier turns every inner
         * key into a Service.
         */
        public Map<String, Map<String, String>> avRooms;
        public Set<String> envRooms;
        public boolean allOff;
        public int type;

        public ScenePower(int type) {
            allOff = false;
            this.type = type;
            avRooms = new HashMap<>();
            envRooms = new HashSet<>();
        }

        /**
         * Keeps the caller's map as the same instance instead of copying it.
         */
        public ScenePower(int type, Map<String, Map<String, String>> avRooms) {
            this.type = type;
            allOff = false;
            this.avRooms = avRooms;
            this.envRooms = new HashSet<>();
        }

        /**
         * Copies the list into a set, so duplicate room names collapse; a null list would throw,
         * which is why createPowerItem checks for null first.
         */
        public ScenePower(int type, List<String> lightingRooms) {
            this.type = type;
            allOff = false;
            this.envRooms = new HashSet<>(lightingRooms);
            avRooms = new HashMap<>();
        }

        @Override
        public ScenePower clone() throws CloneNotSupportedException {
            super.clone();
            ScenePower clonePower = new ScenePower(this.type);
            clonePower.allOff = this.allOff;

            if (this.avRooms != null) {
                for (Map.Entry<String, Map<String, String>> entry : this.avRooms.entrySet()) {
                    clonePower.avRooms.put(entry.getKey(), new HashMap<>(entry.getValue()));
                }
            }

            if (this.envRooms != null)
                clonePower.envRooms.addAll(new ArrayList<>(envRooms));

            return clonePower;
        }

        /**
         * Writes only the field that matches type: 0 writes "rooms", 1 writes "lightingOff" and 3
         * writes "allOff". Any other type gives an empty map, which then adds nothing when
         * SceneItem.toMap merges the slots.
         */
        public Map<Object, Object> toMap() {
            Map<Object, Object> rawMap = new HashMap<>();

            switch (type) {
                case POWER_AV_ROOMS:
                    rawMap.put("rooms", avRooms);
                    break;
                // The POWER_ENV_ROOMS slot built from "lightingOff" has type 1, so it lands here
                // and is written back under the same key.
                case POWER_LIGHTING_OFF_ROOMS:
                    rawMap.put("lightingOff", new ArrayList<>(envRooms));
                    break;
                case POWER_ALL_OFF:
                    rawMap.put("allOff", allOff);
                    break;
            }
            return rawMap;
        }
    }

    /**
     * Every builder below targets the "dashboard" app. This one and the apply, activate,
     * deactivate and fetch builders send only the scene id as arguments.
     */
    public static DISRequest removeSceneRequest(String sceneId) {
        DISRequest msg = new DISRequest();
        msg.app = "dashboard";
        msg.request = "RemoveScene";
        Map<Object, Object> argsMap = new HashMap<>();
        argsMap.put("id", sceneId);
        msg.requestArguments = argsMap;

        return msg;
    }

    public static DISRequest applySceneRequest(SceneItem scene) {
        DISRequest msg = new DISRequest();
        msg.app = "dashboard";
        msg.request = "ApplyScene";
        Map<Object, Object> argsMap = new HashMap<>();
        argsMap.put("id", scene.id);
        msg.requestArguments = argsMap;

        return msg;
    }

    /**
     * Sends "ActivateSchedule", so only the scene's schedule is activated; deactivateSceneRequest
     * mirrors it with "DeactivateSchedule".
     */
    public static DISRequest activateSceneRequest(SceneItem scene) {
        DISRequest msg = new DISRequest();
        msg.app = "dashboard";
        msg.request = "ActivateSchedule";
        Map<Object, Object> argsMap = new HashMap<>();
        argsMap.put("id", scene.id);
        msg.requestArguments = argsMap;

        return msg;
    }

    public static DISRequest deactivateSceneRequest(SceneItem scene) {
        DISRequest msg = new DISRequest();
        msg.app = "dashboard";
        msg.request = "DeactivateSchedule";
        Map<Object, Object> argsMap = new HashMap<>();
        argsMap.put("id", scene.id);
        msg.requestArguments = argsMap;

        return msg;
    }

    /**
     * Sends the whole serialized scene; a scene made with the name-only constructor has no id, so
     * no "id" key is sent.
     */
    public static DISRequest createSceneRequest(SceneItem scene) {
        DISRequest scenesMsg = new DISRequest();
        scenesMsg.app = "dashboard";
        scenesMsg.request = "CreateScene";
        scenesMsg.requestArguments = scene.toMap();

        return scenesMsg;
    }

    /**
     * Sends the same full map as create; the id inside it tells the two requests apart, so the
     * scene should have one.
     */
    public static DISRequest updateSceneRequest(SceneItem scene) {
        DISRequest scenesMsg = new DISRequest();
        scenesMsg.app = "dashboard";
        scenesMsg.request = "UpdateScene";
        scenesMsg.requestArguments = scene.toMap();

        return scenesMsg;
    }

    public static DISRequest fetchSceneRequest(SceneItem scene) {
        DISRequest msg = new DISRequest();
        msg.app = "dashboard";
        msg.request = "FetchScene";
        Map<Object, Object> argsMap = new HashMap<>();
        argsMap.put("id", scene.id);
        msg.requestArguments = argsMap;

        return msg;
    }

    /**
     * Carries no arguments at all.
     */
    public static DISRequest captureSceneRequest() {
        DISRequest scenesMsg = new DISRequest();
        scenesMsg.app = "dashboard";
        scenesMsg.request = "CaptureScene";

        return scenesMsg;
    }

    /**
     * The order list is passed as the same instance, so changing it before the request is sent
     * changes the order that goes out.
     */
    public static DISRequest orderScenesRequest(List<String> order) {
        DISRequest msg = new DISRequest();
        msg.app = "dashboard";
        msg.request = "OrderScenes";
        Map<Object, Object> argsMap = new HashMap<>();
        argsMap.put("order", order);
        msg.requestArguments = argsMap;

        return msg;
    }

    /**
     * With a null scene, requestArguments is never set; otherwise the full serialized scene is
     * sent, as with create.
     */
    public static DISRequest suggestSceneNames(SceneItem sceneItem) {
        DISRequest scenesMsg = new DISRequest();
        scenesMsg.app = "dashboard";
        scenesMsg.request = "SuggestSceneNames";
        if (sceneItem != null)
            scenesMsg.requestArguments = sceneItem.toMap();

        return scenesMsg;
    }
}
