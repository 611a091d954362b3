/*
 * Loads in the background the rooms that have zones for the lighting service and whose hasLighting
 * flag is set, wrapping each in a RoomItem for the room list.
 */
package com.selrono.controlapp.services.lighting.data;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class LightRoomsLoader extends SimpleAsyncLoader<List<RoomItem>> {

    public LightRoomsLoader(Context context) {
        super(context);
    }

    @Override
    public List<RoomItem> loadInBackground() {
        // Created only when no list is held; otherwise rooms are appended to the existing items.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        SavantData data = Savant.control.getData();
        if (data != null) {
            Service service = Service.fromServiceID("SVC_ENV_LIGHTING");
            List<Room> rooms = data.getRoomsWhichHaveZones(service);
            for (Room room : rooms) {
                // Having a lighting zone is not enough; the room must also report hasLighting.
                if (room.hasLighting) {
                    mData.add(new RoomItem(room));
                }
            }
        }
        return mData;
    }
}
