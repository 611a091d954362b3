/*
 * Groups fan entities by room name and converts each fan's speed to and from the fan section of a
 * scene item. The constructor files entities by room, records rooms in first-seen order and resets
 * every fan to High. saveToSceneItem turns each expanded fan's numeric mode into a speed string
 * under its service's state scope. createFromSceneItem parses those strings back into modes,
 * expands the matched fans and flags their rooms. Parcel writing and reading follow one fixed
 * order.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.services.fans.data.FanEntityItem;
import com.selrono.core.connection.SavantMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateFanServiceItem implements SceneModel {

    /**
     * Maps a room name to that room's fans. The constructor pairs each key with exactly one
     * RoomItem in mRooms.
     */
    public HashMap<String, List<FanEntityItem>> mRoomToEntities;
    public List<RoomItem> mRooms;

    public CreateFanServiceItem(List<FanEntityItem> items){

        mRoomToEntities = new HashMap<>();
        mRooms = new ArrayList<>();
        for(FanEntityItem item : items){
            // A new room gets an empty list and one RoomItem, so several fans in one room share
            // one entry.
            if(mRoomToEntities.get(item.entity.room) == null){
                mRoomToEntities.put(item.entity.room, new ArrayList<FanEntityItem>());
                mRooms.add(new RoomItem(item.entity.room));
            }
            // After being filed under its room, each item's mode is overwritten with High (3). An
            // expanded fan whose mode is never changed is therefore saved as High.
            mRoomToEntities.get(item.entity.room).add(item);
            // Fan modes: 0 = Off, 1 = Low, 2 = Med, 3 = High
            item.mode = 3;
        }
    }

    @Override
    public void saveToSceneItem(SavantScene.SceneItem sceneItem) {
        // Built fresh on each call and keyed by state scope. Fans of one service in several rooms
        // share one state map: each room is listed once, and each fan adds one state key.
        Map<String, Map<String,Object>> sceneStates = new HashMap<>();

        for(List<FanEntityItem> entityItems : mRoomToEntities.values()) {
            for(FanEntityItem entityItem : entityItems) {
                if(entityItem.showExpanded) {
                    if(sceneStates.get(entityItem.entity.service.getStateScope()) == null) {
                        sceneStates.put(entityItem.entity.service.getStateScope(), new HashMap<String, Object>());
                        sceneStates.get(entityItem.entity.service.getStateScope()).put("rooms", new ArrayList<String>());
                        sceneStates.get(entityItem.entity.service.getStateScope()).put("serviceID", entityItem.entity.service.serviceID);
                        sceneStates.get(entityItem.entity.service.getStateScope()).put("states", new HashMap<String, Object>());
                    }
                    Map<String, Object> state = sceneStates.get(entityItem.entity.service.getStateScope());
                    if(!((ArrayList)state.get("rooms")).contains(entityItem.entity.room)) {
                        ((ArrayList)state.get("rooms")).add(entityItem.entity.room);
                    }
                    // High is the fallback. Mode 3 and any value outside 0 to 2 are both saved as
                    // High; for example, the -1 that generateIntFromString returns for an unknown
                    // string is saved as High.
                    String mode = "High";
                    switch (entityItem.mode) {
                        case 0:
                            mode = "Off";
                            break;
                        case 1:
                            mode = "Low";
                            break;
                        case 2:
                            mode = "Med";
                            break;
                    }
                    ((HashMap<String, Object>) state.get("states")).put(entityItem.getStateEnding(), mode);
                    // Repeated puts under one scope replace the SceneService, but each one wraps
                    // the same accumulating state map, so no fan of that scope is lost.
                    Map<String, SavantScene.SceneService> serviceMap = sceneItem.sceneServicesByType.get("fan");
                    if(serviceMap == null) {
                        serviceMap = new HashMap<>();
                        sceneItem.sceneServicesByType.put("fan", serviceMap);
                    }

                    serviceMap.put(entityItem.entity.service.getStateScope(), new SavantScene.SceneService(entityItem.entity.service.getStateScope(), state));
                }
            }
        }
    }

    @Override
    public void createFromSceneItem(Context context, SavantScene.SceneItem item) {
        if(item == null){
            return;
        }

        // All rooms are cleared first, so only rooms with a matched fan end up flagged.
        for(RoomItem room : mRooms){
            room.status = false;
        }

        Map<String, SavantScene.SceneService> services = item.sceneServicesByType.get("fan");
        if(services != null) {
            Collection<SavantScene.SceneService> serviceList = services.values();
            for (SavantScene.SceneService service : serviceList) {

                // A fan matches when its room is in the service's rooms list and its state ending
                // is a key in that service's states.
                for(Map.Entry mapEntry : mRoomToEntities.entrySet()){
                    if(service.rooms.contains(mapEntry.getKey())) {
                        for (FanEntityItem entityItem : (List<FanEntityItem>)mapEntry.getValue()) {
                            if(service.states.keySet().contains(entityItem.getStateEnding())){
                                // The stored speed string is mapped back to 0 to 3. If a fan
                                // matches in two services, its mode comes from whichever service
                                // the loop reaches last.
                                entityItem.mode = generateIntFromString(SavantMessages.getStringValue(service.states.get(entityItem.getStateEnding())));
                                entityItem.showExpanded = true;
                                // The room is found by indexOf on a new RoomItem of the same name.
                                // This requires RoomItem equality to compare names, and the name
                                // must be in mRooms.
                                mRooms.get(mRooms.indexOf(new RoomItem(entityItem.entity.room))).status = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Inverse of the switch in saveToSceneItem. Matching is exact and case-sensitive: for example,
     * "low" gives -1. Any unlisted string gives -1, and a null argument throws
     * NullPointerException from the string switch.
     */
    public int generateIntFromString(String state) {
        switch (state) {
            case "Off":
                return 0;
            case "Low":
                return 1;
            case "Med":
                return 2;
            case "High":
                return 3;
        }
        return -1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entry count, then each key with its list, then the room list. The Parcel
        // constructor reads them back in this same order.
        dest.writeInt(mRoomToEntities.size());
        for(Map.Entry entry: mRoomToEntities.entrySet()){
            dest.writeString((String) entry.getKey());
            dest.writeList((List<FanEntityItem>) entry.getValue());
        }
        dest.writeList(mRooms);
    }

    /**
     * Rebuilds both fields from the layout that writeToParcel writes; each list is read with its
     * own element class loader.
     */
    protected CreateFanServiceItem(Parcel in) {
        int hashMapSize = in.readInt();
        mRoomToEntities = new HashMap<>();
        for(int i = 0; i < hashMapSize; i++){
            String key = in.readString();
            List<FanEntityItem> value = new ArrayList<>();
            in.readList(value, FanEntityItem.class.getClassLoader());
            mRoomToEntities.put(key, value);
        }
        mRooms = new ArrayList<>();
        in.readList(mRooms, RoomItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CreateFanServiceItem> CREATOR = new Parcelable.Creator<CreateFanServiceItem>() {
        @Override
        public CreateFanServiceItem createFromParcel(Parcel in) {
            return new CreateFanServiceItem(in);
        }

        @Override
        public CreateFanServiceItem[] newArray(int size) {
            return new CreateFanServiceItem[size];
        }
    };
}
