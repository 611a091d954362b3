/*
 * Holds shade selections grouped by room and converts them to and from the "shade" services of a
 * scene item. The constructor groups entities by room name, builds one RoomItem for each distinct
 * room and sets a starting percentage on each entity. saveToSceneItem writes only entities whose
 * showSlider is set, grouped by state scope, and createFromSceneItem reads a saved scene back into
 * those same entity and room objects. The room map and room list are shared by these steps, and
 * both are carried through the Parcel form.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.controlapp.services.lighting.data.LightEntityItem;
import com.selrono.controlapp.services.shades.data.ShadeEntityItem;
import com.selrono.core.connection.SavantMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CreateShadeServiceItem implements SceneModel {
    /**
     * Keyed by the entity's room string, and each list keeps entities in input order; mRooms holds
     * one RoomItem per key, in order of first appearance.
     */
    public HashMap<String, List<ShadeEntityItem>> mRoomToEntities;
    public List<RoomItem> mRooms;

    public CreateShadeServiceItem(List<ShadeEntityItem> entities) {
        mRoomToEntities = new HashMap<>();
        mRooms = new ArrayList<>();

        for (ShadeEntityItem entity : entities) {
            // The first entity seen for a room creates both its list and its RoomItem, so mRooms
            // never gets the same room twice.
            if (mRoomToEntities.get(entity.entity.room) == null) {
                mRoomToEntities.put(entity.entity.room, new ArrayList<ShadeEntityItem>());
                mRooms.add(new RoomItem(entity.entity.room));
            }

            mRoomToEntities.get(entity.entity.room).add(entity);
            // Overwrites the percentage of the caller's entities whatever value they arrived with:
            // variable ones start at 100, all others at 1.
            if (entity.isVariable()) {
                entity.percentage = 100;
            } else {
                entity.percentage = 1;
            }
        }
    }

    public void saveToSceneItem(SavantScene.SceneItem sceneItem) {
        // State scope -> rooms, serviceID, states
        Map<String, Map<String, Object>> processedEntities = new HashMap<>();
        for (List<ShadeEntityItem> entities : mRoomToEntities.values()) {
            for (ShadeEntityItem entity : entities) {
                // Entities without showSlider set are left out of the scene entirely.
                if (entity.showSlider) {
                    if (processedEntities.get(entity.entity.service.getStateScope()) == null) {
                        processedEntities.put(entity.entity.service.getStateScope(), new HashMap<String, Object>());
                        processedEntities.get(entity.entity.service.getStateScope()).put("rooms", new ArrayList<String>());
                        processedEntities.get(entity.entity.service.getStateScope()).put("serviceID", entity.entity.service.serviceID);
                        processedEntities.get(entity.entity.service.getStateScope()).put("states", new HashMap<String, String>());
                    }

                    Map processed = processedEntities.get(entity.entity.service.getStateScope());
                    // Several entities from one room can share a scope, so the room is added once,
                    // while states gets one entry per state ending and a later entity with the
                    // same ending overwrites the earlier value.
                    if (!((ArrayList<String>) processed.get("rooms")).contains(entity.entity.room)) {
                        ((ArrayList<String>) processed.get("rooms")).add(entity.entity.room);
                    }

                    ((HashMap<String, String>) processed.get("states")).put(entity.getStateEnding(), String.valueOf(entity.percentage));

                    Map<String, SavantScene.SceneService> services = sceneItem.sceneServicesByType.get("shade");
                    if (services == null) {
                        services = new HashMap<>();
                        sceneItem.sceneServicesByType.put("shade", services);
                    }
                    // Each put replaces the entry for this scope; because processed keeps growing,
                    // the last put for a scope carries every room and state gathered for it.
                    // Example: two entities in rooms Kitchen and Den with scope S, endings e1 and
                    // e2 and percentages 100 and 40 give S -> rooms [Kitchen, Den] in map
                    // iteration order, states {e1:"100", e2:"40"}.
                    services.put(entity.entity.service.getStateScope(), new SavantScene.SceneService(entity.entity.service.getStateScope(), processed));
                }
            }
        }
    }

    @Override
    public void createFromSceneItem(Context context, SavantScene.SceneItem sceneItem) {
        if (sceneItem == null) return;

        // Clears every room first, so only rooms with a matching saved state end up marked.
        for (RoomItem room : mRooms) {
            room.status = false;
        }

        // Shade state scope -> scene service (rooms and states)
        Map<String, SavantScene.SceneService> shadeServices = sceneItem.sceneServicesByType.get("shade");
        if (shadeServices != null) {
            for (SavantScene.SceneService shadeService : shadeServices.values()) {
                for (Map.Entry<String, List<ShadeEntityItem>> entities : mRoomToEntities.entrySet()) {
                    // An entity matches when its room is listed on the service and its state
                    // ending is a key in states; the stored string is parsed with
                    // SavantMessages.getIntValue.
                    if (shadeService.rooms.contains(entities.getKey())) {
                        for (ShadeEntityItem entity : entities.getValue()) {
                            if (shadeService.states.keySet().contains(entity.getStateEnding())) {
                                entity.percentage = SavantMessages.getIntValue(shadeService.states.get(entity.getStateEnding()));
                                entity.showSlider = true;
                                // Finds the stored room through indexOf with a freshly built
                                // RoomItem, so this depends on RoomItem equality matching a
                                // RoomItem built from the same room string.
                                mRooms.get(mRooms.indexOf(new RoomItem(entity.entity.room))).status = true;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is the entry count, then a key string and entity list for each entry, then the
        // room list; the Parcel constructor reads back in this same order.
        dest.writeInt(mRoomToEntities.size());
        for (Map.Entry<String, List<ShadeEntityItem>> entry : mRoomToEntities.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeList(entry.getValue());
        }
        dest.writeList(mRooms);
    }

    protected CreateShadeServiceItem(Parcel in) {
        int size = in.readInt();
        mRoomToEntities = new HashMap<>();
        for(int x=0; x<size; x++) {
            String key = in.readString();
            ArrayList<ShadeEntityItem> value = new ArrayList<>();
            in.readList(value, LightEntityItem.class.getClassLoader());
            mRoomToEntities.put(key, value);
        }
        mRooms = new ArrayList<>();
        in.readList(mRooms, RoomItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<CreateShadeServiceItem> CREATOR = new Parcelable.Creator<CreateShadeServiceItem>() {
        @Override
        public CreateShadeServiceItem createFromParcel(Parcel in) {
            return new CreateShadeServiceItem(in);
        }

        @Override
        public CreateShadeServiceItem[] newArray(int size) {
            return new CreateShadeServiceItem[size];
        }
    };
}
