/*
 * A room-level component that adds a list of connector IDs to the base fields, and parcels through
 * the single Bundle that SavantSQLComponent writes.
 */
package com.selrono.core.data.components;

import android.os.Bundle;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public class RoomComponent extends SavantSQLComponent {
    public static final String CONNECTOR_IDS_KEY = "connectorIDs";
    public List<String> connectorIDs;

    public RoomComponent() { }

    @Override
    public Bundle toBundle() {
        Bundle bundle = super.toBundle();
        if (connectorIDs != null) {
            // The cast requires the list to be an ArrayList at runtime; any other List
            // implementation throws ClassCastException here.
            bundle.putStringArrayList(CONNECTOR_IDS_KEY, (ArrayList<String>) connectorIDs);
        }
        return bundle;
    }

    protected RoomComponent(Bundle in) {
        super(in);
        // An absent key gives null, which matches toBundle skipping a null list.
        connectorIDs = in.getStringArrayList(CONNECTOR_IDS_KEY);
    }

    public static final Creator<RoomComponent> CREATOR = new Creator<RoomComponent>() {
        @Override
        public RoomComponent createFromParcel(Parcel in) {
            // The class loader lets the Bundle rebuild the ComponentAction list stored inside it.
            return new RoomComponent(in.readBundle(RoomComponent.class.getClassLoader()));
        }
        @Override
        public RoomComponent[] newArray(int size) {
            return new RoomComponent[size];
        }
    };
}
