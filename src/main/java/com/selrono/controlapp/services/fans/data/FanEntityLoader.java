/*
 * Loads, in the background, the fan entities of one room for the fan service. It keeps only
 * FanEntity instances of type 6 and, when built for a scene list, only the sceneable ones. Results
 * go into the inherited mData list, which is created on the first load.
 */
package com.selrono.controlapp.services.fans.data;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantEntities;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class FanEntityLoader extends SimpleAsyncLoader<List<FanEntityItem>> {

    private Room mRoom;
    /**
     * true when the list feeds scene editing, which filters out entities that are not sceneable.
     */
    private boolean mIsScene;

    public FanEntityLoader(Context context, Room room, boolean sceneList) {
        super(context);
        mRoom = room;
        mIsScene = sceneList;
    }

    @Override
    public List<FanEntityItem> loadInBackground() {
        if (mData == null)
            mData = new ArrayList<>();

        SavantData data = Savant.control.getData();
        // With no control data loaded, the list is returned without additions, so it is empty on a
        // first load.
        if (data != null) {
            Service service = Service.fromServiceID("SVC_ENV_FAN");
            if (mRoom != null) {
                // The room name becomes the service zone, narrowing the entity query to that room;
                // with no room the service keeps its default zone.
                service.zone = mRoom.name;
            }

            List<SavantEntities.Entity> entities = data.getEntities(mRoom, null, service);
            for (SavantEntities.Entity entity : entities) {
                // type 6 marks fan entities
                if (entity instanceof SavantEntities.FanEntity && entity.type == 6 && (!mIsScene || entity.isSceneable) ) {
                    mData.add(new FanEntityItem((SavantEntities.FanEntity) entity));
                }
            }
        }
        return mData;
    }
}
