/*
 * Holds two room checklists built from all rooms in the current Savant data, one for rooms with
 * lighting and one for rooms with AV, and turns checked rooms into power entries in a scene. Power
 * item 1 keeps lighting rooms in envRooms. Power item 0 keeps AV rooms as keys of avRooms, each
 * mapped to an empty map. saveToSceneItem rewrites these entries and strips each checked room from
 * the scene's lighting or AV services and its volume map; createFromSceneItem sets the check marks
 * back from an existing scene. powerType is stored and parcelled but never read by these methods.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.Savant;
import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.ServiceType;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreateScenePowerOptionItem implements SceneModel {
    public static final String POWER_AV = "av";
    public static final String POWER_LIGHT = "light";

    public List<RoomItem> lightRoomList;
    public List<RoomItem> avRoomList;
    public String powerType;

    /**
     * A room with both AV and lighting gets a separate RoomItem in each list. With no Savant data
     * both lists stay empty, so loading marks nothing and saving only clears the existing entries.
     */
    public CreateScenePowerOptionItem() {
        lightRoomList = new ArrayList<>();
        avRoomList = new ArrayList<>();
        powerType = POWER_AV;

        SavantData data = Savant.control.getData();
        if (data != null) {
            for (Room room : data.getAllRooms()) {
                if (room.hasAV) {
                    avRoomList.add(new RoomItem(room));
                }
                if (room.hasLighting) {
                    lightRoomList.add(new RoomItem(room));
                }
            }
        }
    }

    public void setPowerType(String powerType) {
        this.powerType = powerType;
    }

    @Override
    public void saveToSceneItem(SavantScene.SceneItem sceneItem) {
        // envRooms is emptied and refilled from checked rooms, so an existing power item 1 remains
        // with an empty list when nothing is checked; a new item is created only when the first
        // checked room needs it.
        SavantScene.ScenePower power = sceneItem.powerItems.get(1);
        if (power != null) {
            power.envRooms.clear();
        }
        for (RoomItem roomItem : lightRoomList) {
            if (roomItem.status) {
                if (power == null) {
                    power = new SavantScene.ScenePower(1);
                    sceneItem.powerItems.put(1, power);
                }
                power.envRooms.add(roomItem.title);

                // remove here, since we cannot do it in build loop directly
                Set<String> scopesToRemove = new HashSet<>();

                Map<String, SavantScene.SceneService> lightMap = sceneItem.sceneServicesByType.get("lighting");
                if (lightMap != null) {
                    // loop through lighting services to match room item
                    for (Map.Entry<String, SavantScene.SceneService> entry : lightMap.entrySet()) {
                        entry.getValue().rooms.remove(roomItem.title);
                        // 0 rooms for service, remove this services
                        if (entry.getValue().rooms.isEmpty()) {
                            scopesToRemove.add(entry.getKey());
                        }
                    }
                    // dont change map during loop, causes exception
                    for (String key : scopesToRemove) {
                        lightMap.remove(key);
                    }
                }
            }
        }
        // Only entries with empty maps are removed before refilling, so AV rooms carrying other
        // settings stay. Keys are collected first and removed afterwards to avoid a
        // ConcurrentModificationException.
        power = sceneItem.powerItems.get(0);
        if (power != null) {
            List<String> rooms = new ArrayList<>();
            for (Map.Entry<String, Map<String, String>> entry : power.avRooms.entrySet()) {
                if (entry.getValue().isEmpty()) {
                    rooms.add(entry.getKey());
                }
            }
            for (String key : rooms) {
                power.avRooms.remove(key);
            }
        }
        for (RoomItem roomItem : avRoomList) {
            if (roomItem.status) {
                if (power == null) {
                    power = new SavantScene.ScenePower(0);
                    sceneItem.powerItems.put(0, power);
                }
                // The empty map is what marks a room as chosen here, which is the same test
                // createFromSceneItem uses when reading the scene back.
                power.avRooms.put(roomItem.title, new HashMap<>());

                // remove here, since we cannot do it in build loop directly
                Set<String> scopesToRemove = new HashSet<>();
                Map<String, SavantScene.SceneService> avMap = sceneItem.sceneServicesByType.get("av");
                if (avMap != null) {
                    // loop through AV services to match room item description
                    for (Map.Entry<String, SavantScene.SceneService> entry : avMap.entrySet()) {
                        // only do AV services
                        if (ServiceTypes.isAV((ServiceType) entry.getValue())) {
                            entry.getValue().rooms.remove(roomItem.title);
                            if (entry.getValue().rooms.isEmpty()) {
                                scopesToRemove.add(entry.getKey());
                            }
                        }
                    }
                    // dont change map during loop, causes exception
                    for (String key : scopesToRemove) {
                        avMap.remove(key);
                    }
                }
                // clear volume room
                Map<String, Object> roomVolumes = sceneItem.volume;
                // The checked room's volume entry is removed whenever the scene has a non-empty
                // volume map.
                if (roomVolumes != null && !roomVolumes.isEmpty()) {
                    sceneItem.volume.remove(roomItem.title);
                }
            }
        }
    }

    @Override
    public void createFromSceneItem(Context context, SavantScene.SceneItem sceneItem) {
        // Statuses are only set to true, never reset, and rooms in the scene that are missing from
        // these lists are ignored.
        SavantScene.ScenePower power = sceneItem.powerItems.get(1);
        if (power != null) {
            for (String roomTitle : power.envRooms) {
                RoomItem roomItem = new RoomItem(roomTitle);
                if (lightRoomList.contains(roomItem)) {
                    lightRoomList.get(lightRoomList.indexOf(roomItem)).status = true;
                }
            }
        }
        power = sceneItem.powerItems.get(0);
        if (power != null) {
            for (Map.Entry<String, Map<String, String>> entry : power.avRooms.entrySet()) {
                RoomItem roomItem = new RoomItem(entry.getKey());
                // AV rooms count as chosen only when their map is empty, matching what
                // saveToSceneItem writes.
                if (entry.getValue().isEmpty() && avRoomList.contains(roomItem)) {
                    avRoomList.get(avRoomList.indexOf(roomItem)).status = true;
                }
            }
        }
    }

    //region - - - - - - - - - - - - - - - Parcelable - - - - - - - - - - - - - - - - - - - - - - - -
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes both typed lists and then powerType; the Parcel constructor reads them back in
        // the same order through RoomItem.CREATOR.
        dest.writeTypedList(this.lightRoomList);
        dest.writeTypedList(this.avRoomList);
        dest.writeString(this.powerType);
    }

    protected CreateScenePowerOptionItem(Parcel in) {
        this.lightRoomList = in.createTypedArrayList(RoomItem.CREATOR);
        this.avRoomList = in.createTypedArrayList(RoomItem.CREATOR);
        this.powerType = in.readString();
    }

    public static final Parcelable.Creator<CreateScenePowerOptionItem> CREATOR = new Parcelable.Creator<CreateScenePowerOptionItem>() {
        @Override
        public CreateScenePowerOptionItem createFromParcel(Parcel source) {
            return new CreateScenePowerOptionItem(source);
        }

        @Override
        public CreateScenePowerOptionItem[] newArray(int size) {
            return new CreateScenePowerOptionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    //endregion
}
