/*
 * Loads the light entities of one room's lighting service in the background and wraps each in a
 * LightEntityItem. In scene mode only sceneable entities of types 2, 3, 5, 6, 7 and 8 are kept;
 * otherwise every light entity is kept. Entities that are not light entities are always skipped.
 */
package com.selrono.controlapp.services.lighting.data;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class LightEntityLoader extends SimpleAsyncLoader<List<LightEntityItem>> {
    private Room mRoom;
    private boolean mIsScene;

    public LightEntityLoader(Context context, Room room, boolean isScene) {
        super(context);
        mRoom = room;
        mIsScene = isScene;
    }

    @Override
    public List<LightEntityItem> loadInBackground() {
        // The list is created only when none is held; otherwise entities are appended to the items
        // already in mData.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        SavantData data = Savant.control.getData();
        if (data != null) {
            Service service = Service.fromServiceID("SVC_ENV_LIGHTING");
            if (mRoom != null) {
                // With no room, the service keeps no zone and getEntities is called with a null
                // room.
                service.zone = mRoom.name;
            }
            List<SavantEntities.Entity> entities = data.getEntities(mRoom, null, service);
            for (SavantEntities.Entity entity : entities) {
                if (entity instanceof SavantEntities.LightEntity) {
                    if (mIsScene && !entity.isSceneable) {
                        continue;
                    } else if (mIsScene) {
                        // Sceneable entities of type 1 or 4, or of any type not listed, are left
                        // out.
                        switch (entity.type) {
                            case 6:
                            case 5:
                            case 2:
                            case 7:
                            case 3:
                            case 8:
                                mData.add(new LightEntityItem((SavantEntities.LightEntity) entity));
                                break;
                        }
                    } else{
                        mData.add(new LightEntityItem((SavantEntities.LightEntity) entity));
                    }
                }
            }
        }
        return mData;
    }
}
