/*
 * Maps a single service id to one of ten permission categories. Each category has a type key, a
 * localized title and the list of service ids it covers, so a picker can show and select
 * categories instead of individual services. Equality and hash code depend only on the type key,
 * which lets convertFromServiceIds collapse many service ids into one entry per category through a
 * HashSet. Instances are Parcelable, so lists of them can travel in intents.
 */
package com.selrono.controlapp.services;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.controlapp.R;
import com.selrono.core.data.selection.Selectable;
import com.selrono.core.data.service.ServiceTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"CanBeFinal", "WeakerAccess", "SameParameterValue"})
public class PermissionType implements Selectable {

    private static final String TYPE_LIGHTING = "lighting";
    private static final String TYPE_MEDIA = "media";
    private static final String TYPE_SECURITY = "security";
    private static final String TYPE_CLIMATE = "climate";
    private static final String TYPE_SHADE = "shade";
    private static final String TYPE_FAN = "fan";
    private static final String TYPE_GARAGE = "garage";
    private static final String TYPE_DOOR_LOCK = "door_lock";
    private static final String TYPE_ENTRY = "entry";
    private static final String TYPE_ENERGY = "energy";

    public List<String> serviceIds;
    public String type;
    public String title;

    // Tests the id against each category in a fixed order and takes the first match. If nothing
    // matches, type, title and serviceIds stay null, and convertFromServiceIds relies on that to
    // drop the id. Example: any id for which ServiceTypes.isAV is true becomes type media, with
    // serviceIds holding only SVC_AV, whichever AV id was given.
    public PermissionType(Context context, String serviceId) {
        if (ServiceTypes.isAV(serviceId)) {
            type = TYPE_MEDIA;
            title = context.getString(R.string.media);
            serviceIds = mediaServiceIds();
        } else if (ServiceTypes.isLighting(serviceId)) {
            type = TYPE_LIGHTING;
            title = context.getString(R.string.lighting);
            serviceIds = lightingServiceIds();
        } else if (ServiceTypes.isClimate(serviceId)) {
            type = TYPE_CLIMATE;
            title = context.getString(R.string.climate);
            serviceIds = climateServiceIds();
        } else if (ServiceTypes.isFan(serviceId)) {
            type = TYPE_FAN;
            title = context.getString(R.string.fan);
            serviceIds = fanServiceIds();
        } else if (ServiceTypes.isSecurity(serviceId)) {
            type = TYPE_SECURITY;
            title = context.getString(R.string.security_system);
            serviceIds = securityServiceIds();
        } else if (ServiceTypes.isShade(serviceId)) {
            type = TYPE_SHADE;
            title = context.getString(R.string.shades);
            serviceIds = shadeServiceIds();
        } else if (ServiceGrouping.isGarage(serviceId)) {
            type = TYPE_GARAGE;
            title = context.getString(R.string.garage);
            serviceIds = Collections.singletonList("SVC_ENV_GARAGE");
        } else if (ServiceGrouping.isDoorLock(serviceId)) {
            type = TYPE_DOOR_LOCK;
            title = context.getString(R.string.door_lock);
            serviceIds = Collections.singletonList("SVC_ENV_DOORLOCK");
        } else if (ServiceGrouping.isEntryService(serviceId)) {
            type = TYPE_ENTRY;
            title = context.getString(R.string.entry);
            serviceIds = entryServiceIds();
        } else if (ServiceGrouping.isEnergyService(serviceId)) {
            type = TYPE_ENERGY;
            title = context.getString(R.string.energy);
            serviceIds = energyServiceIds();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only the type key, so two instances built from different ids of the same
        // category are equal. This expects a matched instance, since id() is null when no category
        // matched.
        return (obj instanceof PermissionType && id().equals(((PermissionType) obj).id()));
    }

    @Override
    public int hashCode() {
        // Consistent with equals: hashes the type key alone, so every instance of one category
        // lands in the same HashSet slot.
        return id().hashCode();
    }

    @Override
    public String id() {
        return type;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor below, which reads serviceIds,
        // then type, then title.
        dest.writeStringList(this.serviceIds);
        dest.writeString(this.type);
        dest.writeString(this.title);
    }

    protected PermissionType(Parcel in) {
        this.serviceIds = in.createStringArrayList();
        this.type = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<PermissionType> CREATOR = new Parcelable.Creator<PermissionType>() {
        @Override
        public PermissionType createFromParcel(Parcel source) {
            return new PermissionType(source);
        }

        @Override
        public PermissionType[] newArray(int size) {
            return new PermissionType[size];
        }
    };

    // Builds one PermissionType per id, skips ids that match no category, and lets the HashSet
    // drop repeats of a type. Example: SVC_ENV_GARAGE and SVC_ENV_DOORLOCK give two entries, while
    // two ids that both map to one category give a single entry. A null collection yields an empty
    // list, and the order of the result follows the HashSet, not the input.
    public static List<PermissionType> convertFromServiceIds(Context context, Collection<String> serviceIds) {
        Set<PermissionType> permissions = new HashSet<>();
        if(serviceIds != null) {
            for (String serviceId : serviceIds) {
                PermissionType permissionType = new PermissionType(context, serviceId);
                if (permissionType.id() != null) {
                    permissions.add(permissionType);
                }
            }
        }
        return new ArrayList<>(permissions);
    }

    // The media, security and climate lists are mutable ArrayLists, while the one-id categories
    // use immutable singleton lists, so code that modifies serviceIds must handle both kinds.
    private static List<String> mediaServiceIds() {
        List<String> result = new ArrayList<>();
        result.add("SVC_AV");
        return result;
    }

    private static List<String> securityServiceIds() {
        List<String> result = new ArrayList<>();
        // The security category also covers the camera id, which ServiceGrouping.isSecurity does
        // not list.
        result.add("SVC_ENV_SECURITYCAMERA");
        result.add("SVC_ENV_SECURITYSYSTEM");
        result.add("SVC_ENV_USERLOGIN_SECURITYSYSTEM");
        return result;
    }

    // Climate covers pool and spa alongside both HVAC variants.
    private static List<String> climateServiceIds() {
        List<String> result = new ArrayList<>();
        result.add("SVC_ENV_HVAC");
        result.add("SVC_ENV_SINGLE_SETPOINT_HVAC");
        result.add("SVC_ENV_POOLANDSPA");

        return result;
    }

    private static List<String> lightingServiceIds() {
        return Collections.singletonList("SVC_ENV_LIGHTING");
    }

    private static List<String> shadeServiceIds() {
        return Collections.singletonList("SVC_ENV_SHADE");
    }

    private static List<String> fanServiceIds() {
        return Collections.singletonList("SVC_ENV_FAN");
    }

    private static List<String> entryServiceIds() {
        return Collections.singletonList("SVC_ENV_ENTRY");
    }

    private static List<String> energyServiceIds() {
        return Collections.singletonList("SVC_ENV_ENERGYMONITOR");
    }
}
