/*
 * Groups garage-door entities by room name and converts each door's open or closed status to and
 * from the garage section of a scene item. The constructor files doors by room, records rooms in
 * first-seen order and starts every door CLOSED. saveToSceneItem writes each expanded door's
 * status string under its service's state scope. createFromSceneItem reads those strings back
 * through generateStatus, expands the matched doors and flags their rooms. Parcel writing and
 * reading use one fixed order.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.scenes.models.data.GarageDoorEntityItem;
import com.selrono.core.connection.SavantMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGarageDoorServiceItem implements SceneModel {

    /**
     * The two status strings used in the garage section. generateStatus matches incoming values
     * against OPEN.
     */
    private static final String CLOSED = "Closed";
    private static final String OPEN = "Open";

    /**
     * Maps a room name to that room's doors. The constructor pairs each key with exactly one
     * RoomItem in mRooms.
     */
    public HashMap<String, List<GarageDoorEntityItem>> mRoomToEntities;
    public List<RoomItem> mRooms;

    public CreateGarageDoorServiceItem(List<GarageDoorEntityItem> items){

        mRoomToEntities = new HashMap<>();
        mRooms = new ArrayList<>();
        for(GarageDoorEntityItem item : items){
            // A new room gets an empty list and one RoomItem, so doors in the same room share one
            // entry.
            if(mRoomToEntities.get(item.entity.room) == null){
                mRoomToEntities.put(item.entity.room, new ArrayList<GarageDoorEntityItem>());
                mRooms.add(new RoomItem(item.entity.room));
            }
            mRoomToEntities.get(item.entity.room).add(item);
            // Every door is reset to CLOSED here, overwriting any status it came with. An expanded
            // door left untouched is therefore saved as Closed.
            item.status = GarageDoorEntityItem.GarageDoorStatus.CLOSED;
        }
    }

    @Override
    public void saveToSceneItem(SavantScene.SceneItem sceneItem) {
        // Built fresh on each call and keyed by state scope. Doors of one service across rooms
        // share one state map: each room is listed once, and each door adds one state key.
        Map<String, Map<String,Object>> sceneStates = new HashMap<>();

        for(List<GarageDoorEntityItem> entityItems : mRoomToEntities.values()) {
            for(GarageDoorEntityItem entityItem : entityItems) {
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
                    // Open is the fallback: only a CLOSED status writes Closed, so any other enum
                    // value is saved as Open.
                    String curState = OPEN;
                    switch (entityItem.status) {
                        case CLOSED:
                            curState = CLOSED;
                            break;
                    }
                    ((HashMap<String, Object>) state.get("states")).put(entityItem.getStateEnding(), curState);
                    // Puts under the same scope replace the SceneService, but each one wraps the
                    // same accumulating state map, so the last one holds every expanded door of
                    // that scope.
                    Map<String, SavantScene.SceneService> serviceMap = sceneItem.sceneServicesByType.get("garage");
                    if(serviceMap == null) {
                        serviceMap = new HashMap<>();
                        sceneItem.sceneServicesByType.put("garage", serviceMap);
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

        // All rooms are cleared first, so rooms without a matched door end up unflagged.
        for(RoomItem room : mRooms){
            room.status = false;
        }

        Map<String, SavantScene.SceneService> services = item.sceneServicesByType.get("garage");
        if(services != null) {
            Collection<SavantScene.SceneService> serviceList = services.values();
            for (SavantScene.SceneService service : serviceList) {

                // A door matches when its room is in the service's rooms list and its state ending
                // is a key in that service's states.
                for(Map.Entry mapEntry : mRoomToEntities.entrySet()){
                    if(service.rooms.contains(mapEntry.getKey())) {
                        for (GarageDoorEntityItem entityItem : (List<GarageDoorEntityItem>)mapEntry.getValue()) {
                            if(service.states.keySet().contains(entityItem.getStateEnding())){
                                // The stored string becomes a status through generateStatus. If a
                                // door matches in two services, the last one reached wins.
                                entityItem.status = generateStatus(SavantMessages.getStringValue(service.states.get(entityItem.getStateEnding())));
                                entityItem.showExpanded = true;
                                // The room is found via indexOf on a new RoomItem of the same
                                // name. This requires RoomItem equality to compare names, and the
                                // name must be in mRooms.
                                mRooms.get(mRooms.indexOf(new RoomItem(entityItem.entity.room))).status = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the exact string Open maps to OPEN. Any other string, including a different case such
     * as "open", maps to CLOSED, and a null argument throws NullPointerException from the string
     * switch.
     */
    private GarageDoorEntityItem.GarageDoorStatus generateStatus(String status) {
        switch (status) {
            case OPEN:
                return GarageDoorEntityItem.GarageDoorStatus.OPEN;
        }
        return GarageDoorEntityItem.GarageDoorStatus.CLOSED;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entry count, then each key with its list, then the room list. The Parcel
        // constructor must read in this order.
        dest.writeInt(mRoomToEntities.size());
        for(Map.Entry entry: mRoomToEntities.entrySet()){
            dest.writeString((String) entry.getKey());
            dest.writeList((List<GarageDoorEntityItem>) entry.getValue());
        }
        dest.writeList(mRooms);
    }

    /**
     * Rebuilds both fields from the layout that writeToParcel writes, reading each list with its
     * element class's loader.
     */
    protected CreateGarageDoorServiceItem(Parcel in) {
        int hashMapSize = in.readInt();
        mRoomToEntities = new HashMap<>();
        for(int i = 0; i < hashMapSize; i++){
            String key = in.readString();
            List<GarageDoorEntityItem> value = new ArrayList<>();
            in.readList(value, GarageDoorEntityItem.class.getClassLoader());
            mRoomToEntities.put(key, value);
        }
        mRooms = new ArrayList<>();
        in.readList(mRooms, RoomItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CreateGarageDoorServiceItem> CREATOR = new Parcelable.Creator<CreateGarageDoorServiceItem>() {
        @Override
        public CreateGarageDoorServiceItem createFromParcel(Parcel in) {
            return new CreateGarageDoorServiceItem(in);
        }

        @Override
        public CreateGarageDoorServiceItem[] newArray(int size) {
            return new CreateGarageDoorServiceItem[size];
        }
    };
}
