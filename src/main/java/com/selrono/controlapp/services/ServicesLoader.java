/*
 * Loads services on a background thread from the current control data, returning either every
 * service or only those with the given ids.
 */
package com.selrono.controlapp.services;

import android.content.Context;

import com.selrono.Savant;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.service.Service;
import com.selrono.elements.data.SimpleAsyncLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ServicesLoader extends SimpleAsyncLoader<List<Service>> {

    private List<String> serviceIds;

    public ServicesLoader(Context context, List<String> serviceIds) {
        super(context);
        this.serviceIds = serviceIds;
    }

    @Override
    public List<Service> loadInBackground() {
        SavantData data = Savant.control.getData();

        // Without data it returns an empty list. A null or empty id list means all services, not
        // none.
        if (data == null) {
            return new ArrayList<>();
        }

        if (serviceIds == null || serviceIds.isEmpty()) {
            return data.getAllServices();
        }

        return data.getServicesByIds(serviceIds);
    }
}
