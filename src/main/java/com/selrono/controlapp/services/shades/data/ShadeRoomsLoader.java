/*
 * Loads the rooms that have shade-service zones off the main thread and wraps them as RoomItem
 * entries. A room is kept only when its hasShades flag is also set, so both conditions must hold.
 */
package com.selrono.controlapp.services.shades.data;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class ShadeRoomsLoader extends SimpleAsyncLoader<List<RoomItem>> {


    public ShadeRoomsLoader(Context context) {
        super(context);
    }

    @Override
    public List<RoomItem> loadInBackground() {

        // Created on first use; with no control data the held list is returned unchanged, which is
        // empty on the first load.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        SavantData data = Savant.control.getData();
        if (data != null) {
            List<Room> rooms = data.getRoomsWhichHaveZones(Service.fromServiceID("SVC_ENV_SHADE"));
            for (Room room : rooms) {
                if (room.hasShades) {
                    mData.add(new RoomItem(room));
                }
            }
        }
        return mData;
    }

}
