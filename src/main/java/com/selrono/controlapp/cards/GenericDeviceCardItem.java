/*
 * Card item wrapping a device component. Its id comes from the component's discovery id, and the
 * name lives in the component when there is one. The item parcels itself in a fixed field order.
 */
package com.selrono.controlapp.cards;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.config.components.EDMComponent;

public abstract class GenericDeviceCardItem<T extends EDMComponent> extends CardItem implements Parcelable {

    public String id;

    public T component;

    private String mName;

    /**
     * comp must not be null, since its discovery id is read here.
     */
    public GenericDeviceCardItem(T comp, CardFactory.CardType deviceType) {
        super(deviceType);
        component = comp;
        id = comp.getDiscoveryId();
    }

    public void setName(String newName) {
        if (component != null) {
            component.name = newName;
        } else {
            mName = newName;
        }
    }

    public String getName() {
        return component != null ? component.name : mName;
    }

    /**
     * Its class loader is used to read the component back from a Parcel.
     */
    public abstract Class getComponentClass();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(mName);
        dest.writeParcelable(component, flags);
    }

    protected GenericDeviceCardItem(Parcel in) {
        super(in);
        id = in.readString();
        mName = in.readString();
        component = (T) in.readParcelable(getComponentClass().getClassLoader());

    }
}
