/*
 * Groups service records that share one generic service ID into a single device, and indexes them
 * by room. devicesForServicesById walks a service collection, skips invalid, hidden or incomplete
 * entries, buckets the rest by Service.getIdentifier() and feeds each one to addService.
 * addService is the one place that fills the device: descriptive fields come from the first
 * service that supplies them, each service is sorted into an env, AV or audio slot and a per-room
 * variant list, and output-type bits are ORed overall and per zone. The per-room getters read
 * those same variant maps and fill a room's entry lazily by filtering the services list.
 * writeToParcel and the Parcel constructor must write and read fields in the same order.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.SavantControl;
import com.selrono.control.utility.AliasUtils;
import com.selrono.core.data.room.Room;
import com.selrono.core.data.service.Service;
import com.selrono.core.data.service.ServiceType;
import com.selrono.core.data.service.ServiceTypes;
import com.selrono.logger.SavantLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@SuppressWarnings("ALL")
public class SavantDevice implements Parcelable, ServiceType {

    private static final String TAG = SavantDevice.class.getSimpleName();

    /**
     * Bit flags that addService ORs together, so a device with both an audio-only and an AV
     * service ends with 0x001 | 0x002 = 0x003 in outputTypes and in that zone's outputTypeByRoom
     * entry.
     */
    public static final int OUTPUT_TYPE_NONE = 0x000;
    public static final int OUTPUT_TYPE_AUDIO = 0x001;
    public static final int OUTPUT_TYPE_AUDIOVIDEO = 0x002;

    public enum ServiceAVIOType {
        AVIO_UNKNOWN,
        AVIO_OUTPUT,
        AVIO_INPUT,
        AVIO_INTERNAL,
        AVIO_INTERNAL_OUTPUT
    }

    // fields
    public String identifier;
    /**
     * These descriptive fields are set by addService only while still empty, so the first accepted
     * service that carries a value wins and later services never overwrite it.
     */
    public String alias;
    public String serviceID;
    public String brand;
    public String sonosLeader;
    public String edmComponentId;
    /**
     * Zone names of every accepted service; as a set, each zone appears once however many variants
     * it has.
     */
    public HashSet<String> rooms;

    /**
     * Accepted services in insertion order; getFirstService and getStateScope read index 0, so the
     * first accepted service decides those results.
     */
    public List<Service> services = new ArrayList<>();
    /**
     * Wildcarded copies of the most recently added service of each kind, reassigned on every
     * matching addService call; getWildCardedService picks among them.
     */
    public Service audioService;
    public Service avService;
    public Service envService;

    // Output types of this device, overall and per room, and the
    // Audio and AV variants of its services per room
    public int outputTypes;
    public Map<String, Integer> outputTypeByRoom = new HashMap<>();
    /**
     * Keyed by zone name. addService appends to these lists, and the per-room getters also store
     * their computed lists here, including empty ones, so later calls return the same list object.
     */
    public Map<String, List<Service>> audioVariantIdsByRoom = new HashMap<>();
    public Map<String, List<Service>> avVariantIdsByRoom = new HashMap<>();

    /**
     * Keyed by service string and written only when a service is fully accepted; addService checks
     * it first to reject duplicates.
     */
    private Map<String, Service> mServiceStringToService = new HashMap<>();

    public SavantDevice(Service service) {
        // this() must run first so rooms exists before addService adds the service's zone to it.
        this();
        addService(service);
    }

    public SavantDevice() {
        rooms = new HashSet<>();
    }

    @Override
    public String getServiceId() {
        return serviceID;
    }

    @Override
    public boolean isValid() {
        // serviceID is only set when addService accepts its first service, so a device built empty
        // stays invalid until then.
        return !isEmpty(serviceID);
    }

    /**
     * @param room zone to use for filtering
     * @return returns a list of Service(s) that match the service ID and zone
     * so services for all components for the zone (AV & Audio)
     */
    public List<Service> getServicesForRoom(Room room) {
        // AV variants come first, then audio; for an audio-only device the AV part is an empty
        // list.
        final List<Service> services = new ArrayList<>();
        services.addAll(getAVServicesForRoom(room));
        services.addAll(getAudioServicesForRoom(room));
        return services;
    }

    /**
     * @param room zone to use for filtering
     * @return returns a list of Service(s) that match the service ID and zone
     * String but only for variants about component "AV"
     */
    public List<Service> getAVServicesForRoom(Room room) {
        // Returns the cached list when the room already has one, whether addService or an earlier
        // call to this method created it.
        List<Service> services = avVariantIdsByRoom.get(room.name);
        if (services == null) {
            services = new ArrayList<>();
            // Audio-only devices cache an empty AV list for the room, so no AV variants are
            // returned for them.
            if (!isAudioOnlyService()) {
                // wildcard the attributes
                final Service serviceMatcher = new Service();
                serviceMatcher.zone = room.name;
                serviceMatcher.serviceID = serviceID;
                services.addAll(Service.getFilteredServices(this.services, serviceMatcher));
            }
            avVariantIdsByRoom.put(room.name, services);
        }

        return services;
    }

    /**
     * @param room zone to use for filtering
     * @return returns a list of Service(s) that match the service ID and zone
     * String but only for variants about component "Audio"
     */
    public List<Service> getAudioServicesForRoom(Room room) {
        List<Service> services = audioVariantIdsByRoom.get(room.name);
        if (services == null) {
            services = new ArrayList<>();
            final Service serviceMatcher = new Service();
            serviceMatcher.zone = room.name;
            // The matcher uses the audio form of the device ID, e.g. "SVC_X" becomes "SVC_XAUDIO";
            // for the two audio-only IDs the ID already ends in AUDIO and is kept as is.
            serviceMatcher.serviceID = getAudioServiceForGenericService(serviceID);
            services.addAll(Service.getFilteredServices(this.services, serviceMatcher));
            audioVariantIdsByRoom.put(room.name, services);
        }

        return services;
    }

    /**
     * Build a list of SavantDevices from a list of services.
     * Filters the list to present the user with only 1 entry per SavantDevice.
     * <p>Service.getIdentifier is used to uniquely identify each SavantDevice.</p>
     *
     * @param services SavantService list
     * @return List of SavantDevice
     */
    public static List<SavantDevice> devicesForServices(Collection<Service> services) {
        // The values keep the LinkedHashMap's order, which is the order in which each identifier
        // was first seen in the input.
        return new ArrayList(devicesForServicesById(services).values());
    }

    /**
     * Build a map SavantDevices from a list of services.
     * Filters the list to present the user with only 1 entry per SavantDevice.
     * <p>Service.getIdentifier is used to uniquely identify each SavantDevice.</p>
     *
     * @param services SavantService list
     * @return Map of SavantDevice objects keyed off identifier
     */
    public static Map<String, SavantDevice> devicesForServicesById(Collection<Service> services) {
        final Map<String, SavantDevice> groupsForIdentifier = new LinkedHashMap<>();
        // Null or empty input yields an empty map, never null.
        if (services == null || services.isEmpty()) {
            return groupsForIdentifier;
        }

        for (Service service : services) {
            if (!service.isValid()) {
                SavantLog.w(TAG, () -> "Tried to create group with inactive service: " + service.getServiceString());
                continue;
            }
            // Hidden services are skipped without a log line; incomplete ones are logged inside
            // hasValidServiceData.
            if (service.hidden) {
                continue;
            } else if (!hasValidServiceData(service)) {
                continue;
            }

            // Services without an avioType are logged and skipped here; addService would reject
            // them as well.
            if (service.avioType != null) {
                final String identifier = service.getIdentifier();
                SavantDevice group = groupsForIdentifier.get(identifier);
                if (group == null) {
                    group = new SavantDevice();
                    group.identifier = identifier;
                    groupsForIdentifier.put(identifier, group);
                }
                // The first service of a new group always passes addService, since it already has
                // complete data and an avioType; a later service with the same identifier but a
                // different generic service ID is logged and dropped there.
                group.addService(service);
            } else {
                SavantLog.w(TAG, () -> "Failed to populate service to create SavantDevice. Service: " + service.getServiceString());
            }
        }
        return groupsForIdentifier;
    }

    /**
     * Adds a service to this device. A service with missing data is resolved
     * through the shared control's data, and the matching services are added instead.
     *
     * @param service service to add to this group.
     */
    public void addService(Service service) {

        // Null input throws NullPointerException with this message instead of failing later on a
        // field access.
        Objects.requireNonNull(service, "Service cannot be null");
        // Only fully accepted services are recorded in the map, so an incomplete service passed
        // twice is looked up again each time rather than reported as a duplicate.
        if (mServiceStringToService.containsKey(service.getServiceString())) {
            SavantLog.w(TAG, () -> "Service group can only contain unique services, attempted to add duplicate: " + service.getServiceString());
            return;
        }

        // Incomplete services are looked up in the shared control's data
        boolean hasLogicalComponent = "SVC_GEN_GENERIC".equals(service.serviceID) || !isEmpty(service.logicalComponent);
        // Any missing field sends the call down the lookup path, which returns without ever adding
        // the incomplete service itself; only the services the data finds are added.
        if (isEmpty(service.zone) || isEmpty(service.component) || isEmpty(service.variantID)
                || isEmpty(service.serviceID) || !hasLogicalComponent) {

            String audioServiceID = null;
            // Only entertainment services get a second query. For "SVC_X" the extra query uses
            // "SVC_XAUDIO"; for "SVC_XAUDIO" it uses the generic "SVC_X", so both the AV and the
            // audio variants are gathered.
            if (service.isEntertainment()) {
                final String genericServiceID = getGenericServiceIdForServiceId(service.serviceID);
                if (service.serviceID.equals(genericServiceID)) {
                    audioServiceID = getAudioServiceForGenericService(service.serviceID);
                } else {
                    // Audio service: also query its generic counterpart
                    audioServiceID = getGenericServiceIdForServiceId(service.serviceID);
                }
            }

            final SavantControl control = SavantControl.shared();
            // With no shared control or no data, nothing is added and the service is dropped
            // without a log line.
            final SavantData data = control != null ? control.getData() : null;
            if (data != null) {
                List<Service> services = data.getServices(service);
                // Also query the matching audio / generic variant
                if (audioServiceID != null) {
                    Service audioService = service.copy();
                    audioService.serviceID = audioServiceID;
                    final List<Service> audioServices = data.getServices(audioService);
                    services.addAll(audioServices);
                }
                // Results pass the same hidden and hasValidServiceData filters as
                // devicesForServicesById. Since all five fields are then present, each recursive
                // addService call skips this lookup branch and cannot recurse again; the duplicate
                // and group-ID checks still apply.
                for (Service groupingService : services) {
                    if (!groupingService.hidden && hasValidServiceData(groupingService)) {
                        addService(groupingService);
                    }
                }
            }
            return;
        }

        // This check comes after the completeness branch, so an incomplete service with no
        // avioType still goes through the lookup.
        if (service.avioType == null) {
            SavantLog.w(TAG, () -> "unable to add to group, service.avioType is null");
            return;
        }

        final String genericServiceId = getGenericServiceIdForServiceId(service.serviceID);

        // The first accepted service fixes the device's serviceID in its generic form; every later
        // service is compared against it.
        if (isEmpty(serviceID)) {
            serviceID = genericServiceId;
        }

        // Only services with the same generic service ID belong to this group
        if (!genericServiceId.equals(serviceID)) {
            // For example, a device with ID "SVC_X" accepts "SVC_XAUDIO", whose generic form is
            // "SVC_X", but rejects "SVC_Y".
            SavantLog.w(TAG, () -> "Attempted to add a service to the wrong group: " + genericServiceId + "," + serviceID);
            return;
        }

        if (isEmpty(identifier)) {
            identifier = service.getIdentifier();
        }

        if (isEmpty(alias)) {
            // Use service alias or group alias
            final String aliasFromGroup = AliasUtils.getServiceGroupAlias(this);
            alias = isEmpty(aliasFromGroup) ? service.alias : aliasFromGroup;
        }

        if (isEmpty(brand)) {
            brand = service.brand;
        }

        // sonosLeader is only taken from services that ServiceTypes reports as SONOS; for all
        // others it stays as it was.
        if (ServiceTypes.isSONOS(service)) {
            if (isEmpty(sonosLeader)) {
                sonosLeader = service.sonosLeader;
            }
        }

        if (isEmpty(edmComponentId)) {
            edmComponentId = service.edmComponentID;
        }

        // Capture the generic services specifically for retrieval later
        if (genericServiceId.startsWith("SVC_ENV")) {
            envService = service.getWildCardedCopy();
        } else if (service.serviceID.equals(genericServiceId) && !isAudioOnlyService()) {
            final List<Service> found = avVariantIdsByRoom.get(service.zone);
            avService = service.getWildCardedCopy();
            // An existing list, possibly one already handed out by getAVServicesForRoom, is reused
            // and extended in place; the contains check keeps a service from appearing twice in
            // it.
            final List<Service> services = found == null ? new ArrayList<>() : found;
            avVariantIdsByRoom.put(service.zone, services);
            if (!services.contains(service)) {
                services.add(service);
            }
        } else {
            final List<Service> found = audioVariantIdsByRoom.get(service.zone);
            audioService = service.getWildCardedCopy();
            final List<Service> services = found == null ? new ArrayList<>() : found;
            audioVariantIdsByRoom.put(service.zone, services);
            if (!services.contains(service)) {
                services.add(service);
            }
        }

        outputTypes = outputTypes | service.outputType;

        // A zone seen for the first time starts at 0, so its entry becomes exactly this service's
        // output type.
        Integer foundOutputType = outputTypeByRoom.get(service.zone);
        if (foundOutputType == null) {
            foundOutputType = 0;
        }
        outputTypeByRoom.put(service.zone, (foundOutputType | service.outputType));

        // Map with ServiceString as the key
        mServiceStringToService.put(service.getServiceString(), service);

        // Add the zone for this service
        rooms.add(service.zone);

        // Add service
        services.add(service);
    }

    /**
     * Treats null and zero-length alike, so a null field counts as missing data everywhere in this
     * class.
     */
    private static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    private static boolean hasValidServiceData(Service service) {
        // All five fields must be non-empty. Unlike addService, SVC_GEN_GENERIC gets no exception
        // here, so a generic service without a logicalComponent fails this check.
        final boolean valid = !isEmpty(service.zone) && !isEmpty(service.component)
                && !isEmpty(service.variantID) && !isEmpty(service.serviceID)
                && !isEmpty(service.logicalComponent);
        if (!valid) {
            SavantLog.w(TAG, () -> "Service has missing data points service=" + service.toString());
        }
        return valid;
    }

    public Service getWildCardedService() {
        // Priority is env, then AV, then audio; returns null when addService has accepted nothing.
        if (envService != null) {
            return envService;
        } else if (avService != null) {
            return avService;
        } else if (audioService != null) {
            return audioService;
        }
        return null;
    }

    public Service getFirstService() {
        // Throws IndexOutOfBoundsException when no service has been accepted.
        return services.get(0);
    }

    /**
     * Falls back to the first service when room is null or no service is in that zone.
     * getFirstService runs first in every case, so an empty device throws even when a matching
     * room is given.
     */
    public Service getServiceInRoom(Room room) {
        Service service = getFirstService();
        if (room != null) {
            for (Service filteredService : services) {
                if (filteredService.zone.equals(room.name)) {
                    service = filteredService;
                    break;
                }
            }
        }
        return service;
    }

    /**
     * Determine if this Savant device is active: it has a service ID
     * and its list of services is not empty.
     *
     * @return true if this Savant device is active
     */
    public boolean isActive() {
        return !isEmpty(serviceID) && !services.isEmpty();
    }

    /**
     * Returns the services of this device that are also in the given list.
     * @param devices List of {@link Service} to intersect with
     * @return A set of all services that are matched
     */
    public Set<Service> intersectWithService(List<Service> devices) {
        // Membership uses Service equals and hashCode; duplicate entries collapse, and the result
        // is a new set that callers may change freely.
        final Set<Service> set = new HashSet<>(services);
        set.retainAll(devices);
        return set;
    }

    @Override
    public String getStateScope() {
        String stateScope = null;
        if (services != null && services.size() > 0) {
            // Only the first service is consulted; e.g. component "C" and logicalComponent "L"
            // give "C.L", otherwise the result is null.
            Service tmpService = services.get(0);
            String component = tmpService.component;
            String logicalComponent = tmpService.logicalComponent;

            // The scope is only built when both component and logical component are set
            if (!isEmpty(logicalComponent) && !isEmpty(component)) {
                stateScope = component + "." + logicalComponent;
            }
        }
        return stateScope;
    }

    public boolean containsServiceScope(final String stateScope) {
        // Checks each service's own scope and returns true at the first match, so any one matching
        // variant is enough.
        for (final Service service : this.services) {
            if (stateScope.equals(service.getStateScope())) {
                return true;
            }
        }
        return false;
    }

    public static String getAudioServiceForGenericService(String serviceId) {
        // Null returns null and an ID already ending in AUDIO is returned unchanged; otherwise
        // "SVC_X" becomes "SVC_XAUDIO".
        String audioServiceID = serviceId;
        if (serviceId != null && !serviceId.endsWith("AUDIO")) {
            audioServiceID = serviceId + "AUDIO";
        }
        return audioServiceID;
    }

    public static String getGenericServiceIdForServiceId(final String serviceId) {
        // Strips a trailing AUDIO, so "SVC_XAUDIO" becomes "SVC_X". The two audio-only IDs are
        // kept whole because they are their own generic form.
        if (!serviceId.equals("SVC_AV_DIGITALAUDIO") && !serviceId.equals("SVC_AV_GENERALAUDIO") && serviceId.endsWith("AUDIO")) {
            return StringUtils.removeEnd(serviceId, "AUDIO");
        } else {
            return serviceId;
        }
    }

    private boolean isAudioOnlyService() {
        // These two IDs are generic and audio at once, so getAVServicesForRoom and addService
        // treat such a device as having no AV part.
        return "SVC_AV_DIGITALAUDIO".equals(serviceID) || "SVC_AV_GENERALAUDIO".equals(serviceID);
    }

    // ==============================================================================================
    // Parcelable
    // ==============================================================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor field for
        // field; adding or reordering a field requires changing both.
        dest.writeString(this.identifier);
        dest.writeString(this.alias);
        dest.writeString(this.serviceID);
        dest.writeString(this.brand);
        dest.writeString(this.sonosLeader);
        dest.writeString(this.edmComponentId);
        dest.writeSerializable(this.rooms);
        dest.writeTypedList(this.services);
        dest.writeInt(this.outputTypes);
        dest.writeInt(this.outputTypeByRoom.size());
        for (Map.Entry<String, Integer> entry : this.outputTypeByRoom.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
        dest.writeParcelable(this.audioService, flags);
        dest.writeParcelable(this.avService, flags);
        dest.writeParcelable(this.envService, flags);
        // For both variant maps, each entry writes the list before its key, and the constructor
        // reads them in that same order.
        dest.writeInt(this.audioVariantIdsByRoom.size());
        for (Map.Entry<String, List<Service>> entry : this.audioVariantIdsByRoom.entrySet()) {
            dest.writeTypedList(entry.getValue());
            dest.writeString(entry.getKey());
        }
        dest.writeInt(this.avVariantIdsByRoom.size());
        for (Map.Entry<String, List<Service>> entry : this.avVariantIdsByRoom.entrySet()) {
            dest.writeTypedList(entry.getValue());
            dest.writeString(entry.getKey());
        }
        dest.writeInt(this.mServiceStringToService.size());
        for (Map.Entry<String, Service> entry : this.mServiceStringToService.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    /**
     * Rebuilds every map as a new HashMap and reads each value in exactly the order writeToParcel
     * wrote it.
     */
    private SavantDevice(Parcel in) {
        this.identifier = in.readString();
        this.alias = in.readString();
        this.serviceID = in.readString();
        this.brand = in.readString();
        this.sonosLeader = in.readString();
        this.edmComponentId = in.readString();
        // rooms was written with writeSerializable, so it is read back with readSerializable and
        // cast to the same HashSet type.
        this.rooms = (HashSet<String>) in.readSerializable();
        this.services = new ArrayList<>();
        in.readTypedList(this.services, Service.CREATOR);
        this.outputTypes = in.readInt();
        int outputTypeSize = in.readInt();
        this.outputTypeByRoom = new HashMap<>();
        for (int i = 0; i < outputTypeSize; i++) {
            this.outputTypeByRoom.put(in.readString(), in.readInt());
        }
        this.audioService = in.readParcelable(Service.class.getClassLoader());
        this.avService = in.readParcelable(Service.class.getClassLoader());
        this.envService = in.readParcelable(Service.class.getClassLoader());
        int audioVariantSize = in.readInt();
        this.audioVariantIdsByRoom = new HashMap<>();
        for (int i = 0; i < audioVariantSize; i++) {
            ArrayList<Service> audioVariants = new ArrayList<>();
            in.readTypedList(audioVariants, Service.CREATOR);
            this.audioVariantIdsByRoom.put(in.readString(), audioVariants);
        }

        int avVariantSize = in.readInt();
        this.avVariantIdsByRoom = new HashMap<>();
        for (int i = 0; i < avVariantSize; i++) {
            ArrayList<Service> avVariants = new ArrayList<>();
            in.readTypedList(avVariants, Service.CREATOR);
            this.avVariantIdsByRoom.put(in.readString(), avVariants);
        }

        int stringToServiceSize = in.readInt();
        this.mServiceStringToService = new HashMap<>();
        for (int i = 0; i < stringToServiceSize; i++) {
            String key = in.readString();
            Service value = in.readParcelable(Service.class.getClassLoader());
            this.mServiceStringToService.put(key, value);
        }
    }

    /**
     * Android uses this creator to rebuild devices, and arrays of devices, from a Parcel.
     */
    public static final Creator<SavantDevice> CREATOR = new Creator<SavantDevice>() {
        @Override
        public SavantDevice createFromParcel(Parcel source) {
            return new SavantDevice(source);
        }

        @Override
        public SavantDevice[] newArray(int size) {
            return new SavantDevice[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Two devices are equal when their identifiers match, both may be null, and they hold the
        // same set of services, ignoring order and duplicates.
        if (!(obj instanceof SavantDevice)) {
            return false;
        }
        final SavantDevice other = (SavantDevice) obj;
        if (StringUtils.equals(identifier, other.identifier)) {
            final HashSet<Service> services = new HashSet<>(other.services);
            final HashSet<Service> ourServices = new HashSet<>(this.services);
            return ourServices.equals(services);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only the identifier, so equal devices, which must share an identifier, always get
        // equal hash codes.
        return new HashCodeBuilder(17, 37).append(identifier).toHashCode();
    }

    @Override
    public String toString() {
        // Returns the raw identifier, which stays null until the first service is accepted.
        return identifier;
    }
}
