/*
 * Holds a list of endpoint objects that can be passed between components as a Parcelable. Only the
 * list is written to the parcel, so an instance rebuilt from a parcel starts with an empty
 * validator map.
 */
package com.selrono.core.discovery.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothEndpointList implements Parcelable {

    private List<Object> mEndpoints = new ArrayList<>();
    private Map<String, String> mValidators = new HashMap<>();

    public static final Parcelable.Creator<BluetoothEndpointList> CREATOR = new Parcelable.Creator<BluetoothEndpointList>() {
        public BluetoothEndpointList createFromParcel(Parcel in) {
            return new BluetoothEndpointList(in);
        }

        public BluetoothEndpointList[] newArray(int size) {
            return new BluetoothEndpointList[size];
        }
    };

    public BluetoothEndpointList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(mEndpoints);
    }


    private BluetoothEndpointList(Parcel in) {
        this();
        // Reads the elements back in the order writeToParcel wrote them, appending to the list
        // that the field initializer created.
        in.readList(mEndpoints, ArrayList.class.getClassLoader());
    }
}
