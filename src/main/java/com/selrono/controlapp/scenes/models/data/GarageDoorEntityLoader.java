/*
 * Loads, in the background, the garage door items for a given room, or from a single query with a
 * null room when none is set. Only GarageEntity instances are wrapped. In scene mode, a three-way
 * condition decides which of them are kept.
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

public class GarageDoorEntityLoader extends SimpleAsyncLoader<List<GarageDoorEntityItem>> {

    private Room mRoom;
    private boolean mIsScene;

    public GarageDoorEntityLoader(Context context, Room room, boolean forScene) {
        super(context);

        mRoom = room;
        mIsScene = forScene;
    }

    @Override
    public List<GarageDoorEntityItem> loadInBackground() {
        if (mData == null) {
            mData = new ArrayList<>();
        }

        SavantData data = Savant.control.getData();
        if (data == null) {
            return mData;
        }

        // Collect garage door entities, limited to the given room when one is set.
        Service garageService = Service.fromServiceID("SVC_ENV_GARAGE");

        // With a room, the service zone is set to its name; mRoom itself, null or not, is also
        // passed straight to getEntities.
        if (mRoom != null) {
            garageService.zone = mRoom.name;
        }

        List<SavantEntities.Entity> garageEntities = data.getEntities(mRoom,null, garageService);
        for (SavantEntities.Entity garageEntity : garageEntities) {
            if (garageEntity instanceof SavantEntities.GarageEntity) {
                // An entity is kept when the loader is not for a scene, when it is sceneable with
                // a non-zero type, or whenever it has any states; so in a scene a non-sceneable
                // entity with one state is still added.
                if (!mIsScene || (garageEntity.isSceneable && garageEntity.type != 0) || !garageEntity.getStates().isEmpty()) {
                    mData.add(new GarageDoorEntityItem((SavantEntities.GarageEntity) garageEntity));
                }
            }
        }

        return mData;
    }

}
