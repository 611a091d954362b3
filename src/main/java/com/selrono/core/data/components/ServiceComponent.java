/*
 * A service-level component that adds one connectorId to the base fields, stored under the base
 * class's CONNECTOR_ID_KEY.
 */
package com.selrono.core.data.components;

import android.os.Bundle;
import android.os.Parcel;

public class ServiceComponent extends SavantSQLComponent {
    public String connectorId;

    public ServiceComponent() { }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        // A null connectorId is not written, and the constructor below then reads it back as null.
        if (connectorId != null) bundle.putString(CONNECTOR_ID_KEY, connectorId);
        return bundle;
    }

    protected ServiceComponent(Bundle in) {
        super(in);
        connectorId = in.getString(CONNECTOR_ID_KEY);
    }

    public static final Creator<ServiceComponent> CREATOR = new Creator<ServiceComponent>() {
        @Override
        public ServiceComponent createFromParcel(Parcel in) {
            // Passes the class loader so the nested ComponentAction list can be rebuilt from the
            // Bundle.
            return new ServiceComponent(in.readBundle(ServiceComponent.class.getClassLoader()));
        }
        @Override
        public ServiceComponent[] newArray(int size) {
            return new ServiceComponent[size];
        }
    };
}
