/*
 * Builds, on a background thread, the list of door lock items for one room or for every room,
 * using the current control data. loadInBackground queries the door lock service's entities room
 * by room and wraps only DoorLockEntity instances. When the loader was made for a scene, entities
 * not marked sceneable are dropped. If no data is available yet, it returns the list as it stands.
 */
package com.selrono.controlapp.scenes.models.data;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class DoorLockEntityLoader extends SimpleAsyncLoader<List<DoorLockEntityItem>> {

    private Room mRoom;
    private boolean mIsScene;

    public DoorLockEntityLoader(Context context, Room room, boolean forScene) {
        super(context);

        mRoom = room;
        mIsScene = forScene;
    }

    @Override
    public List<DoorLockEntityItem> loadInBackground() {
        // mData is inherited from SimpleAsyncLoader; it is created only when absent, and this
        // method appends to it without clearing it first.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        SavantData data = Savant.control.getData();
        // With no data yet, the possibly empty list is returned rather than null.
        if (data == null) {
            return mData;
        }

        // Collect door lock entities from the given room, or from all rooms when none is set.
        // For scenes, only sceneable ones are kept.
        Service lockService = Service.fromServiceID("SVC_ENV_DOORLOCK");
        List<Room> rooms;

        // A given room becomes a one-element list and also sets the service's zone to that room's
        // name, so each query is narrowed by both the room argument and the zone.
        if (mRoom != null) {
            rooms = new ArrayList<>();
            rooms.add(mRoom);

            // With a room specified, only fetch from that room.
            lockService.zone = mRoom.name;
        } else {
            rooms = data.getAllRooms();
        }

        for (Room r : rooms) {
            List<SavantEntities.Entity> doorLockEntities = data.getEntities(r, null, lockService);
            for (SavantEntities.Entity doorLockEntity : doorLockEntities) {
                if (doorLockEntity instanceof SavantEntities.DoorLockEntity) {
                    // For a scene only sceneable entities pass; otherwise every DoorLockEntity is
                    // kept, so with mIsScene false a non-sceneable lock is still added.
                    if (!mIsScene || doorLockEntity.isSceneable) {
                        mData.add(new DoorLockEntityItem((SavantEntities.DoorLockEntity) doorLockEntity));
                    }
                }
            }
        }

        return mData;
    }
}
