/*
 * Holds scene state for climate entities, one HVACEntitySceneItem per thermostat entity, keyed by
 * its service's state scope plus its state suffix. saveToSceneItem groups selected entities by
 * state scope, merging their rooms, zones and state maps into one detail map per scope, and stores
 * a SceneService built from it under "hvac" or "hvacSSP" depending on whether the service is
 * single-setpoint; entities flagged shouldRemove delete their scope's entry instead.
 * createFromSceneItem first deselects every entity, then matches each SceneService in those two
 * buckets to entities by scope, room and zone, and copies the stored setpoints and mode back
 * through bindEntityItemWithClimateService.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.messaging.SavantScene;
import com.selrono.control.messaging.SavantScene.SceneItem;
import com.selrono.control.messaging.SavantScene.SceneService;
import com.selrono.controlapp.services.ServiceGrouping;
import com.selrono.controlapp.services.hvac.climate.DistributionItem;
import com.selrono.core.connection.SavantMessages;
import com.selrono.elements.utillities.ClimateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateClimateServiceItem implements SceneModel {

    private final static String SERVICE_ID = "serviceID";
    private final static String ROOMS = "rooms";
    private final static String ZONES = "zones";
    private final static String STATES = "states";

    // Keys for this map are the entity's state scope followed by its state suffix
    public Map<String, HVACEntitySceneItem> mEntityItems;

    /**
     * Entities that share both scope and suffix collapse into the last one in the list.
     */
    public CreateClimateServiceItem(List<HVACEntitySceneItem> itemList) {
        mEntityItems = new HashMap<>();
        for (HVACEntitySceneItem hvacItem : itemList) {
            mEntityItems.put(hvacItem.mEntity.service.getStateScope() + hvacItem.mEntity.getStateSuffix(), hvacItem);
        }
    }

    public void saveToSceneItem(SceneItem sceneItem) {

        String scope;
        String serviceTypeString;

        // Per state scope, the detail map that becomes a SceneService: rooms, zones, serviceID and
        // merged states. It is built fresh on each call, so it holds only entities selected now.
        Map<String, Map<String, Object>> temp = new HashMap<>();
        Map<String, Object> detailMap;

        for (HVACEntitySceneItem climateItem : mEntityItems.values()) {

            // Chooses the bucket for this entity's scope: single-setpoint services go under
            // "hvacSSP", all others under "hvac".
            if (ServiceGrouping.isSingleSetPointClimateService(climateItem.mEntity.service.serviceID)) {
                serviceTypeString = "hvacSSP";
            } else {
                serviceTypeString = "hvac";
            }

            // Entities neither selected nor marked for removal change nothing, so their scope's
            // existing entry stays unless a selected entity of that scope rewrites it.
            if (!climateItem.shouldRemove){
                if (climateItem.isSelected) {

                    // Construct map of "hvac" data
                    if (temp.get(climateItem.mEntity.service.getStateScope()) == null) {

                        // Top Level Data for scope
                        temp.put(climateItem.mEntity.service.getStateScope(), new HashMap<String, Object>());
                        // Rooms for scope
                        temp.get(climateItem.mEntity.service.getStateScope()).put(ROOMS, new ArrayList<String>());
                        // Zones for scope
                        temp.get(climateItem.mEntity.service.getStateScope()).put(ZONES, new ArrayList<String>());
                        // Service ID for scope
                        temp.get(climateItem.mEntity.service.getStateScope()).put(SERVICE_ID, climateItem.mEntity.service.serviceID);
                        // Service State Information for scope
                        temp.get(climateItem.mEntity.service.getStateScope()).put(STATES, new HashMap<String, String>());
                    }

                    // Details collected for this scope
                    scope = climateItem.mEntity.service.getStateScope();
                    detailMap = temp.get(scope);

                    // The casts match the types the block above stored under these keys.
                    List<String> rooms = (List<String>)detailMap.get(ROOMS);
                    List<String> zones = (List<String>)detailMap.get(ZONES);

                    // Set display to all rooms selected
                    if (!rooms.contains(climateItem.mEntity.room)) {
                        rooms.add(climateItem.mEntity.room);
                    }

                    // Set display to all zones selected
                    if (!zones.contains(climateItem.mEntity.zone)) {
                        zones.add(climateItem.mEntity.zone);
                    }

                    // Add service state information
                    ((HashMap)detailMap.get(STATES)).putAll(climateItem.getStateMap());

                    // Construct map of HVAC SceneServices
                    Map<String, SavantScene.SceneService> stateScopeServiceMap = sceneItem.sceneServicesByType.get(serviceTypeString);

                    if(stateScopeServiceMap == null) {
                        stateScopeServiceMap = new HashMap<>();
                        sceneItem.sceneServicesByType.put(serviceTypeString, stateScopeServiceMap);
                    }

                    // Replaced for each selected entity of the scope; the last replacement is
                    // built from a detail map that by then holds every rooms, zones and states
                    // entry gathered for that scope. Example: zones A and B of one scope give one
                    // SceneService listing zones A and B and both entities' states.
                    stateScopeServiceMap.put(climateItem.mEntity.service.getStateScope(), new SceneService(climateItem.mEntity.service.getStateScope(), detailMap));
                }
            } else {
                // Removal drops the whole scope entry from its bucket as it stands at that point,
                // not just this entity's room or zone.
                Map<String, SavantScene.SceneService> stateScopeServiceMap = sceneItem.sceneServicesByType.get(serviceTypeString);

                if (stateScopeServiceMap != null) {
                    stateScopeServiceMap.remove(climateItem.mEntity.service.getStateScope());
                }
            }
        }
    }

    public void createFromSceneItem(Context context, SceneItem sceneItem) {

        if (sceneItem == null) {
            return;
        }

        // Resetting first means any entity without a matching SceneService ends up unselected.
        for (String key : mEntityItems.keySet()) {
            mEntityItems.get(key).isSelected = false;
        }

        List<HVACEntitySceneItem> climateList = new ArrayList<>();
        List<HVACEntitySceneItem> singleSetPointList = new ArrayList<>();

        // Separate climate service list into single setpoint and setpoint (easier scene management when populating)
        for (HVACEntitySceneItem item : mEntityItems.values()) {
            // Entities that fall in neither list are never rebound by the loops below.
            if (ServiceGrouping.isClimateService(item.mEntity.service.serviceID, false)){
                climateList.add(item);
            } else if (ServiceGrouping.isSingleSetPointClimateService(item.mEntity.service.serviceID)) {
                singleSetPointList.add(item);
            }
        }

        Map<String, Map<String, SavantScene.SceneService>> serviceTypeStateScopeMap = sceneItem.sceneServicesByType;
        Map<String, SavantScene.SceneService> stateScopeServiceMap = null;

        stateScopeServiceMap = serviceTypeStateScopeMap.get("hvac");

        // Missing buckets are created empty on the scene item, so reading also adds the "hvac" and
        // "hvacSSP" keys to it.
        if(stateScopeServiceMap == null) {
            stateScopeServiceMap = new HashMap<>();
            serviceTypeStateScopeMap.put("hvac", stateScopeServiceMap);
        }

        for (SceneService service : stateScopeServiceMap.values()) {

            // Services are checked by serviceID again and then paired with entities of equal state
            // scope.
            if (ServiceGrouping.isClimateService(service.serviceID, false)){
                for (HVACEntitySceneItem hvacItem : climateList) {
                    if (hvacItem.mEntity.service.getStateScope().equals(service.getStateScope())) {
                        bindEntityItemWithClimateService(hvacItem, service);
                    }
                }
            }
        }

        stateScopeServiceMap = serviceTypeStateScopeMap.get("hvacSSP");

        if(stateScopeServiceMap == null) {
            stateScopeServiceMap = new HashMap<>();
            serviceTypeStateScopeMap.put("hvacSSP", stateScopeServiceMap);
        }

        for (SceneService service : stateScopeServiceMap.values()) {

            if (ServiceGrouping.isSingleSetPointClimateService(service.serviceID)) {
                for (HVACEntitySceneItem hvacItem : singleSetPointList) {
                    if (hvacItem.mEntity.service.getStateScope().equals(service.getStateScope())) {
                        bindEntityItemWithClimateService(hvacItem, service);
                    }
                }
            }

        }
    }

    private void bindEntityItemWithClimateService(HVACEntitySceneItem item, SavantScene.SceneService service) {
        String stateSuffix = item.mEntity.getStateSuffix();

        // One scene service covers many entities; an entity binds only if both its room and its
        // zone are listed, so a room match alone is not enough.
        if (!service.rooms.contains(item.mEntity.room) || !service.zones.contains(item.mEntity.zone)) {
            return;
        }

        item.isSelected = true;

        // Each state key is a base name plus the entity's suffix, which lets several entities
        // share one service's states map; an absent key leaves the item's current value untouched.
        if (service.states.keySet().contains("ThermostatCurrentHeatPoint".concat(stateSuffix))){
            item.setHeatPoint(ClimateUtils.parseHVACValueToFlooredInt(service.states.get("ThermostatCurrentHeatPoint".concat(stateSuffix))));
        }

        if (service.states.keySet().contains("ThermostatCurrentCoolPoint".concat(stateSuffix))){
            item.setCoolPoint(ClimateUtils.parseHVACValueToFlooredInt(service.states.get("ThermostatCurrentCoolPoint".concat(stateSuffix))));
        }

        if (service.states.keySet().contains("ThermostatCurrentSetPoint".concat(stateSuffix))){
            item.setSingleSetPoint(ClimateUtils.parseHVACValueToFlooredInt(service.states.get("ThermostatCurrentSetPoint".concat(stateSuffix))));
        }

        if (service.states.keySet().contains("ThermostatMode".concat(stateSuffix))){
            // The mode is a string value, so it goes through getStringValue instead of the numeric
            // parser used for the setpoints.
            item.setClimateMode(SavantMessages.getStringValue(service.states.get("ThermostatMode".concat(stateSuffix))));
        }

        if (service.states.keySet().contains("ThermostatCurrentHumidifyPoint".concat(stateSuffix))){
            item.setHumidify(ClimateUtils.parseHVACValueToFlooredInt(service.states.get("ThermostatCurrentHumidifyPoint".concat(stateSuffix))));
        }

        if (service.states.keySet().contains("ThermostatCurrentDehumidifyPoint".concat(stateSuffix))){
            item.setDehumidify(ClimateUtils.parseHVACValueToFlooredInt(service.states.get("ThermostatCurrentDehumidifyPoint".concat(stateSuffix))));
        }

        if (service.states.keySet().contains("ThermostatCurrentHumiditySetPoint".concat(stateSuffix))){
            item.setHumidity(ClimateUtils.parseHVACValueToFlooredInt(service.states.get("ThermostatCurrentHumiditySetPoint".concat(stateSuffix))));
        }
    }

    /*
     * Parcelable interface
     **/

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Only the values are written; the Parcel constructor rebuilds each key from the entity
        // itself.
        parcel.writeList(new ArrayList<>(mEntityItems.values()));
    }

    public static final Parcelable.Creator<CreateClimateServiceItem> CREATOR = new Parcelable.Creator<CreateClimateServiceItem>() {
        @Override
        public CreateClimateServiceItem createFromParcel(Parcel in) {
            return new CreateClimateServiceItem(in);
        }

        @Override
        public CreateClimateServiceItem[] newArray(int size) {
            return new CreateClimateServiceItem[size];
        }
    };

    protected CreateClimateServiceItem(Parcel in) {
        mEntityItems = new HashMap<>();
        List<HVACEntitySceneItem> parcelList = new ArrayList<>();
        // readList fills parcelList in the order the items were written.
        in.readList(parcelList, DistributionItem.class.getClassLoader());
        for (HVACEntitySceneItem entityItem : parcelList) {
            // Same key as the list constructor: state scope followed by state suffix
            mEntityItems.put(entityItem.mEntity.service.getStateScope() + entityItem.mEntity.getStateSuffix(), entityItem);
        }
    }
}
