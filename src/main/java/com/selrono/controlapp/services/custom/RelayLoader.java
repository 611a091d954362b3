/*
 * Builds, off the main thread, a map from zone name to relay items for every visible general
 * trigger and general relay service in the current control data. Trigger services are queried
 * first, so within a zone they come before relay services, each group in the order its query
 * returned it.
 */
package com.selrono.controlapp.services.custom;

import android.content.Context;

import androidx.collection.SimpleArrayMap;

import com.selrono.Savant;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

public class RelayLoader extends SimpleAsyncLoader<SimpleArrayMap<String, List<RelayItem>>> {

    public RelayLoader(Context context) {
        super(context);
    }

    @Override
    public SimpleArrayMap<String, List<RelayItem>> loadInBackground() {
        // mData is kept across loads, and a load with data builds a new map, so the one already
        // delivered is never changed here.
        if (mData == null) {
            mData = new SimpleArrayMap<>();
        }

        List<Service> services = new ArrayList<>();
        SimpleArrayMap<String, List<RelayItem>> zones = mData;
        final SavantData data = Savant.control.getData();
        // With no data no services are gathered, so the loop adds nothing and the previous map is
        // returned, or an empty one on the first load.
        if (data != null) {
            zones = new SimpleArrayMap<>();
            Service searchCriteria = new Service();
            searchCriteria.serviceID = "SVC_ENV_GENERALTRIGGERCONTROLLEDDEVICE";
            services.addAll(data.getServices(searchCriteria));
            searchCriteria.serviceID = "SVC_ENV_GENERALRELAYCONTROLLEDDEVICE";
            services.addAll(data.getServices(searchCriteria));
        }

        for (Service service : services) {
            // Filter out hidden services
            if (!service.hidden) {
                RelayItem relayItem = new RelayItem(service);

                String room = service.zone;
                // Items are grouped by zone; for example, two visible services in one zone give
                // one entry whose list holds both items.
                List<RelayItem> zoneList = zones.get(room);
                if (zoneList == null) {
                    zoneList = new ArrayList<>();
                    zones.put(room, zoneList);
                }
                zoneList.add(relayItem);
            }
        }

        return zones;
    }
}
