/*
 * Describes one action on a component: its text fields, a type code drawn from the TYPE_
 * constants, and the identifiers of the owning device. It can be copied, filled with device
 * identity from a SavantSQLComponent via inherit(), and moved through a Parcel. Parceling carries
 * only action, alias, type, resource, zoneComponentId and deviceType. An instance read back from a
 * Parcel therefore has null component, logicalComponent and componentId.
 */
package com.selrono.core.data.components;

import android.os.Parcel;
import android.os.Parcelable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ComponentAction implements Parcelable {
    public static final String ACTION_KEY = "action";
    public static final String TYPE_KEY = "type";
    public static final String RESOURCE_KEY = "resource";
    public static final String ZONE_COMPONENT_ID = "zoneComponentID";

	/**
	 * Values for the type field.
	 */
	public static final int TYPE_GLOBAL = 1;
	public static final int TYPE_OTHER = 2;
	public static final int TYPE_CUSTOM = 3;

    public String action;
    public String alias;
    public int type;
    public String component;
    public String logicalComponent;
    public String componentId;
    public String resource;
    public int zoneComponentId;
    public static final String DEVICE_TYPE_KEY = "deviceType";
    public String deviceType;

    public ComponentAction() { }

    /**
     * Copies all nine instance fields; strings are shared by reference. The argument must be
     * non-null.
     */
    public ComponentAction(ComponentAction action) {
        this.action = action.action;
        this.alias = action.alias;
        this.type = action.type;
        this.component = action.component;
        this.logicalComponent = action.logicalComponent;
        this.componentId = action.componentId;
        this.resource = action.resource;
        this.zoneComponentId = action.zoneComponentId;
        this.deviceType = action.deviceType;
    }

    // Copies device info from the given component
    public void inherit(SavantSQLComponent component) {
        if (component == null) {
            return;
        }
        this.component = component.component;
        this.logicalComponent = component.logicalComponent;
        this.componentId = component.componentId;
    }

    /**
     * Uses SHORT_PREFIX_STYLE, so the output reads like
     * ComponentAction[action=PowerOn,alias=<null>,type=3,...]. The three component identity fields
     * are not included.
     */
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append(ACTION_KEY, action)
                .append("alias", alias)
                .append(TYPE_KEY, type)
                .append(RESOURCE_KEY, resource)
                .append(ZONE_COMPONENT_ID, zoneComponentId)
                .append(DEVICE_TYPE_KEY, deviceType)
                .toString();
    }

    /**
     * The field order must match writeToParcel exactly.
     */
    protected ComponentAction(Parcel in) {
        action = in.readString();
        alias = in.readString();
        type = in.readInt();
        resource = in.readString();
        zoneComponentId = in.readInt();
        deviceType = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(alias);
        dest.writeInt(type);
        dest.writeString(resource);
        dest.writeInt(zoneComponentId);
        dest.writeString(deviceType);
    }

    public static final Parcelable.Creator<ComponentAction> CREATOR = new Creator<ComponentAction>() {
        @Override
        public ComponentAction createFromParcel(Parcel parcel) {
            return new ComponentAction(parcel);
        }

        @Override
        public ComponentAction[] newArray(int i) {
            return new ComponentAction[i];
        }
    };
}
