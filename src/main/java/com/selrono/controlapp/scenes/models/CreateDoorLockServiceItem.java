/*
 * Groups door-lock entities by room name and converts the user's choices to and from the doorLock
 * section of a scene item. The constructor builds the room-to-entities map and a room list in
 * first-seen order. saveToSceneItem writes each entity marked showExpanded as Locked, grouped by
 * its service's state scope. createFromSceneItem does the reverse: it marks entities found in a
 * scene as expanded and flags their rooms. The parcel methods write and read the map and room list
 * in one fixed order.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.data.DoorLockEntityItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateDoorLockServiceItem implements SceneModel {

    /**
     * Every saved lock entity gets this value; no other lock state is ever written.
     */
    private static final String LOCKED_STATE = "Locked";

    /**
     * Maps a room name to that room's entities. The constructor pairs each key with exactly one
     * RoomItem in mRooms.
     */
    public HashMap<String, List<DoorLockEntityItem>> mRoomToEntities;
    public List<RoomItem> mRooms;

    public CreateDoorLockServiceItem(List<DoorLockEntityItem> items){

        mRoomToEntities = new HashMap<>();
        mRooms = new ArrayList<>();
        for(DoorLockEntityItem item : items){
            // A room seen for the first time gets an empty list and one RoomItem. For example, two
            // locks in the same room give one map entry holding both, and one RoomItem.
            if(mRoomToEntities.get(item.entity.room) == null){
                mRoomToEntities.put(item.entity.room, new ArrayList<DoorLockEntityItem>());
                mRooms.add(new RoomItem(item.entity.room));
            }
            mRoomToEntities.get(item.entity.room).add(item);
        }
    }

    @Override
    public void saveToSceneItem(SavantScene.SceneItem sceneItem) {
        // Built fresh on each call and keyed by state scope. Entities of one service in several
        // rooms share one state map, whose rooms list gains each room once and whose states map
        // gains one key per entity.
        Map<String, Map<String,Object>> sceneStates = new HashMap<>();

        for(List<DoorLockEntityItem> entityItems : mRoomToEntities.values()) {
            for(DoorLockEntityItem entityItem : entityItems) {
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
                    ((HashMap<String, Object>) state.get("states")).put(entityItem.getStateEnding(), LOCKED_STATE);
                    // Each put under the same scope replaces the SceneService, but every
                    // replacement wraps the same growing state map, so the last one carries every
                    // expanded entity of that scope.
                    Map<String, SavantScene.SceneService> serviceMap = sceneItem.sceneServicesByType.get("doorLock");
                    if(serviceMap == null) {
                        serviceMap = new HashMap<>();
                        sceneItem.sceneServicesByType.put("doorLock", serviceMap);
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

        // All rooms are cleared first, so rooms with no entity in the scene end up unflagged.
        for(RoomItem room : mRooms){
            room.status = false;
        }

        Map<String, SavantScene.SceneService> services = item.sceneServicesByType.get("doorLock");
        if(services != null) {
            Collection<SavantScene.SceneService> serviceList = services.values();
            for (SavantScene.SceneService service : serviceList) {

                // An entity belongs to the scene when its room is in the service's rooms list and
                // its state ending is a key of that service's states. The stored value is never
                // read, since every lock is saved as Locked.
                for(Map.Entry mapEntry : mRoomToEntities.entrySet()){
                    if(service.rooms.contains(mapEntry.getKey())) {
                        for (DoorLockEntityItem entityItem : (List<DoorLockEntityItem>)mapEntry.getValue()) {
                            if(service.states.keySet().contains(entityItem.getStateEnding())){
                                entityItem.showExpanded = true;
                                // The room is looked up with indexOf on a new RoomItem of the same
                                // name. This requires RoomItem equality to compare room names, and
                                // the name must be in mRooms.
                                mRooms.get(mRooms.indexOf(new RoomItem(entityItem.entity.room))).status = true;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout: entry count, then each key followed by its list, then the room list. The Parcel
        // constructor must read in exactly this order.
        dest.writeInt(mRoomToEntities.size());
        for(Map.Entry entry: mRoomToEntities.entrySet()){
            dest.writeString((String) entry.getKey());
            dest.writeList((List<DoorLockEntityItem>) entry.getValue());
        }
        dest.writeList(mRooms);
    }

    protected CreateDoorLockServiceItem(Parcel in) {
        int hashMapSize = in.readInt();
        mRoomToEntities = new HashMap<>();
        for(int i = 0; i < hashMapSize; i++){
            String key = in.readString();
            List<DoorLockEntityItem> value = new ArrayList<>();
            in.readList(value, DoorLockEntityItem.class.getClassLoader());
            mRoomToEntities.put(key, value);
        }
        mRooms = new ArrayList<>();
        in.readList(mRooms, RoomItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CreateDoorLockServiceItem> CREATOR = new Parcelable.Creator<CreateDoorLockServiceItem>() {
        @Override
        public CreateDoorLockServiceItem createFromParcel(Parcel in) {
            return new CreateDoorLockServiceItem(in);
        }

        @Override
        public CreateDoorLockServiceItem[] newArray(int size) {
            return new CreateDoorLockServiceItem[size];
        }
    };
}
