/*
 * Loads, in the background, the rooms that have zones for the fan service and whose hasFans flag
 * is set, wrapping each one in a RoomItem. Results go into the inherited mData list, which is
 * created on the first load.
 */
package com.selrono.controlapp.services.fans.data;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.controlapp.rooms.RoomItem;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class FanRoomsLoader extends SimpleAsyncLoader<List<RoomItem>> {
    public FanRoomsLoader (Context context){
        super(context);
    }

    @Override
    public List<RoomItem> loadInBackground() {
        if (mData == null)
            mData = new ArrayList<>();

        SavantData data = Savant.control.getData();
        if (data != null) {
            List<Room> rooms = data.getRoomsWhichHaveZones(Service.fromServiceID("SVC_ENV_FAN"));
            for(Room room : rooms) {
                // A room can have a fan-service zone but still have hasFans false; such rooms are
                // left out of the list.
                if (room.hasFans) {
                    mData.add(new RoomItem(room));
                }
            }
        }
        return mData;
    }
}
