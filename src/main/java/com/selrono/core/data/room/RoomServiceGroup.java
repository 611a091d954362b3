/*
 * Sorts valid services into groups keyed by brand, or by generic service ID when a service has no
 * brand, with an optional map that reassigns groups by a "serviceID-brand" key. Each group keeps
 * its services in order, plus sets of their service IDs and identifiers that other code can query.
 * Blacklisted services add only their identifiers to a group that already exists. splitAV divides
 * a group's type 0 services into audio-only and other groups. Parcelling writes only id, serviceID
 * and services, and rebuilds both sets from the services when read.
 */
package com.selrono.core.data.room;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RoomServiceGroup implements Parcelable {
    public static final String SPLIT_AUDIO = "audio";
    public static final String SPLIT_VIDEO = "video";

    public String id;
    public String serviceID;
    public final List<Service> services;
    /**
     * Filled by addService and the parcel constructor. The identifiers set can also hold
     * identifiers of blacklisted services that are not in the services list.
     */
    private Set<String> serviceIDs;
    private Set<String> identifiers;

    /**
     * Brand wins over service ID: a service with brand "X" groups under "X" whatever its
     * serviceID. With neither set, the result is "", so all such services share one group.
     */
    public static String groupID(final Service service) {
        if (!TextUtils.isEmpty(service.brand)) {
            return service.brand;
        }
        if (!TextUtils.isEmpty(service.serviceID)) {
            return SavantDevice.getGenericServiceIdForServiceId(service.serviceID);
        }

        return "";
    }

    /**
     * Builds the key that overrides are looked up by. A null brand gives "genericID-", and a null
     * serviceID gives "-brand".
     */
    public static String brandedServiceID(final Service service) {
        final String brand = service.brand;
        String serviceID = service.serviceID;
        if (serviceID != null) {
            serviceID = SavantDevice.getGenericServiceIdForServiceId(serviceID);
        } else {
            serviceID = "";
        }

        if (brand == null) {
            return serviceID + "-";
        }
        return serviceID + "-" + brand;
    }

    public static List<RoomServiceGroup> groupsFromServices(final List<Service> services) {
        return groupsFromServices(services, null, null);
    }

    public static List<RoomServiceGroup> groupsFromServices(final List<Service> services, final List<Service> blacklistedServices, final Map<String, String> overrides) {
        final List<RoomServiceGroup> result = new ArrayList<>();
        final Map<String, RoomServiceGroup> groupMap = new HashMap<>();

        for (final Service service : services) {
            if (!service.isValid()) {
                continue;
            }

            final String brandedServiceID = brandedServiceID(service);
            String groupID = groupID(service);
            // An override changes only the group key. The group's serviceID still comes from the
            // first service that creates it.
            if (overrides != null && overrides.containsKey(brandedServiceID)) {
                groupID = overrides.get(brandedServiceID);
            }

            RoomServiceGroup group = groupMap.get(groupID);
            if (group == null) {
                group = new RoomServiceGroup();
                group.id = groupID;
                group.serviceID = service.serviceID != null ? SavantDevice.getGenericServiceIdForServiceId(service.serviceID) : "";
                groupMap.put(groupID, group);
                // The list keeps groups in the order each key was first seen. The map is only for
                // lookup.
                result.add(group);
            }
            group.addService(service);
        }

        if (blacklistedServices != null) {
            for (final Service blacklistedService : blacklistedServices) {
                // Uses the raw group ID with no overrides. A blacklisted service reaches a group
                // only when that ID matches a group key, and it never creates a new group.
                final RoomServiceGroup group = groupMap.get(groupID(blacklistedService));
                if (group != null) {
                    group.addBlacklistedService(blacklistedService);
                }
            }
        }

        return result;
    }

    public RoomServiceGroup() {
        services = new ArrayList<>();
        serviceIDs = new HashSet<>();
        identifiers = new HashSet<>();
    }

    public void addService(final Service service) {
        if (service.isValid()) {
            services.add(service);
            serviceIDs.add(service.serviceID);
            identifiers.add(service.getIdentifier());
        }
    }

    /**
     * Records the identifier without adding the service to services or serviceIDs, so size() and
     * contains() ignore it.
     */
    protected void addBlacklistedService(final Service service) {
        if (service.isValid()) {
            identifiers.add(service.getIdentifier());
        }
    }

    /**
     * A new Service with only serviceID set, which stands for the group as a whole.
     */
    public Service getGenericService() {
        final Service service = new Service();
        service.serviceID = serviceID;
        return service;
    }

    public Service getFirstService() {
        if (services.size() > 0) {
            return services.get(0);
        }
        return null;
    }

    public Set<String> getServiceIDs() {
        return serviceIDs;
    }

    public Set<String> getIdentifiers() {
        return identifiers;
    }

    /**
     * Both entries are always present, even when empty, and each keeps this group's id and
     * serviceID.
     */
    public Map<String, RoomServiceGroup> splitAV() {
        final Map<String, RoomServiceGroup> result = new HashMap<>();

        RoomServiceGroup audio = new RoomServiceGroup();
        RoomServiceGroup video = new RoomServiceGroup();

        result.put(SPLIT_VIDEO, video);
        result.put(SPLIT_AUDIO, audio);

        audio.id = id;
        audio.serviceID = serviceID;

        video.id = id;
        video.serviceID = serviceID;

        for (final Service service : services) {
            // only services of type 0 are split into audio and video
            if (service.getType() != 0) {
                continue;
            }

            // Services that are not audio-only, including ones with both audio and video, go to
            // the video group.
            if (service.isAudioOnly()) {
                audio.addService(service);
            } else {
                video.addService(service);
            }
        }

        return result;
    }

    public int size() {
        return services.size();
    }

    public boolean contains(final Service service) {
        return services.contains(service);
    }

    @Override
    public String toString() {
        return id != null ? id : "";
    }

    // Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(serviceID);
        // serviceIDs and identifiers are not written, so identifiers added only by
        // addBlacklistedService are lost across a parcel round trip.
        dest.writeList(services);
    }

    private RoomServiceGroup(Parcel in) {
        id = in.readString();
        serviceID = in.readString();
        services = new ArrayList<>();
        // Fields must be read in the same order writeToParcel wrote them.
        in.readList(services, Service.class.getClassLoader());
        serviceIDs = new HashSet<>();
        identifiers = new HashSet<>();
        // Rebuilds both sets from every read service, without the isValid check that addService
        // applies.
        for (final Service service : services) {
            serviceIDs.add(service.serviceID);
            identifiers.add(service.getIdentifier());
        }
    }

    public static final Creator<RoomServiceGroup> CREATOR = new Creator<RoomServiceGroup>() {
        @Override
        public RoomServiceGroup createFromParcel(Parcel source) {
            return new RoomServiceGroup(source);
        }

        @Override
        public RoomServiceGroup[] newArray(int size) {
            return new RoomServiceGroup[size];
        }
    };
}
