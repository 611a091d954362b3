/*
 * Loads the shade entities of one room off the main thread and wraps them as ShadeEntityItem
 * entries for a list. In scene mode it keeps only sceneable entities of type 4; otherwise it keeps
 * every shade entity. With no control data the result is the list already held, which is empty on
 * the first load.
 */
package com.selrono.controlapp.services.shades.data;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class ShadeEntityLoader extends SimpleAsyncLoader<List<ShadeEntityItem>> {

    private Room mRoom;
    private boolean mIsScene;

    public ShadeEntityLoader(Context context, Room room, boolean isScene) {
        super(context);
        mRoom = room;
        mIsScene = isScene;
    }

    @Override
    public List<ShadeEntityItem> loadInBackground() {
        // The result list is created on first use and appended to after that.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        SavantData data = Savant.control.getData();
        if (data != null) {
            Service service = Service.fromServiceID("SVC_ENV_SHADE");

            if (mRoom != null) {
                // The zone here is set from the room's name. A null room leaves the service
                // without a zone, and null is then passed to getEntities.
                service.zone = mRoom.name;
            }

            List<SavantEntities.Entity> entities = data.getEntities(mRoom, null, service);
            for (SavantEntities.Entity e : entities) {
                if (e instanceof SavantEntities.ShadeEntity) {

                    // Scene mode drops sceneable entities of other types as well as type 4
                    // entities that are not sceneable.
                    if (mIsScene) {
                        if (e.type == 4 && e.isSceneable) {
                            mData.add(new ShadeEntityItem((SavantEntities.ShadeEntity) e));
                        }
                    } else {
                        mData.add(new ShadeEntityItem((SavantEntities.ShadeEntity) e));
                    }
                }
            }
        }

        return mData;
    }
}
