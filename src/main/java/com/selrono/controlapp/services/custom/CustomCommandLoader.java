/*
 * Builds the list of custom commands for a room on a background thread. Each load asks
 * Savant.control's data for the requests of the generic service, with the room's name as the zone
 * filter, and wraps each request in a CustomCommandItem. When no data is available, the previous
 * result is returned again, or an empty list on the first load.
 */
package com.selrono.controlapp.services.custom;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class CustomCommandLoader extends SimpleAsyncLoader<List<CustomCommandItem>> {
    private Room mRoom;

    public CustomCommandLoader(Context context, Room room) {
        super(context);
        mRoom = room;
    }

    @Override
    public List<CustomCommandItem> loadInBackground() {

        // mData is kept between loads and created only on the first one. The requests below
        // replace its contents.
        if (mData == null) {
            mData = new ArrayList<>();
        }

        Service service = new Service();
        service.serviceID = "SVC_GEN_GENERIC";
        // A null room leaves the zone unset. CustomCommandScopeActivity loads this way and then
        // groups the results by zone itself.
        if (mRoom != null) {
            service.zone = mRoom.name;
        }

        SavantData savantData = Savant.control.getData();

        // When control data is not yet available, mData is left as it is and returned.
        if (savantData != null) {
            List<SavantMessages.ServiceRequest> requests = savantData.getRequests(service, true);
            List<CustomCommandItem> items = new ArrayList<>();
            for (SavantMessages.ServiceRequest request : requests) {
                items.add(new CustomCommandItem(request));
            }
            mData = items;
        }

        return mData;
    }
}
