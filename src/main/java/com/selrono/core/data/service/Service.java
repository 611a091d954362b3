/*
 * Models one addressable service as five dash-separated identity parts (zone, component, logical
 * component, variant, service ID) plus metadata such as alias, AV direction and output type.
 * Instances come from a string, a map, a parcel, a copy or Gson, and populateFromSystem fills the
 * metadata from the first matching entry in the shared data object. Dash and dot identity strings,
 * a classification by service ID, and three matching modes let callers look services up in lists:
 * exact equals, null-as-wildcard matches, and filter-side wildcards in matchesWildCardedService.
 * getWildCardedCopy and getIdentifier derive looser keys that depend on avioType.
 */
package com.selrono.core.data.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.selrono.control.SavantControl;
import com.selrono.control.utility.AliasUtils;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SavantData;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.selection.Selectable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Service implements Selectable, ServiceType {

    /**
     * Codes returned by getType; TYPE_UNKNOWN covers a null or unrecognized service ID.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_ENTERTAINMENT = 0;
    public static final int TYPE_ENV_LIGHTING = 1;
    public static final int TYPE_ENV_CLIMATE = 2;
    public static final int TYPE_ENV_SHADE = 3;
    public static final int TYPE_ENV_SECURITY = 4;
    public static final int TYPE_ENV_ENERGY = 5;
    public static final int TYPE_ENV_POOL = 6;
    public static final int TYPE_ENV_GENERAL_TRIGGER = 7;
    public static final int TYPE_SETTING = 8;
    public static final int TYPE_TILING = 9;
    public static final int TYPE_CUSTOM = 10;
    public static final int TYPE_ENV_FAN = 11;
    public static final int TYPE_ENV_DOORLOCK = 12;
    public static final int TYPE_ENV_GARAGE = 13;
    public static final int TYPE_ENV_BOS = 14;
    public static final int TYPE_ENV_ENTRY = 15;

    /**
     * The next five fields form the identity that equals compares and getServiceString writes; any
     * of them may be null.
     */
    public String zone;
    public String component;
    public String logicalComponent;
    public String variantID;
    public String serviceID;
    public String alias;
    public String brand;
    public String sonosLeader;
    public String edmComponentID;
    public boolean hidden;
    public List<String> capabilities;
    public boolean hasZones;
    public boolean hasDiscreteVolume;
    public String serviceAlias;
    /**
     * Direction of the AV connection; it decides which fields getWildCardedCopy clears and how
     * getIdentifier builds its key, and it makes getConnectorId return null for outputs.
     */
    public SavantDevice.ServiceAVIOType avioType;
    /**
     * Bit value from getOutputTypeForString: 1 for audio, 2 for video; matchesWildCardedService
     * treats 0 on the filter side as a wildcard.
     */
    public int outputType;
    private String connectorId;

    /**
     * Builds one Service per map through the map constructor; an empty list gives an empty result.
     */
    public static List<Service> fromList(final List<Map<Object, Object>> list) {
        List<Service> services = new ArrayList<>();

        for (Map<Object, Object> map : list) {
            services.add(new Service(map));
        }

        return services;
    }

    /**
     * Only serviceID is set, so matches called on this instance accepts any zone, component,
     * logical component and variant.
     */
    public static Service fromServiceID(final String serviceID) {
        Service service = new Service();
        service.serviceID = serviceID;
        return service;
    }

    public Service() {

    }

    /**
     * Copies field by field; capabilities is assigned by reference, so both instances share one
     * list. A null source leaves every field at its default.
     */
    public Service(final Service service) {
        if (service != null) {
            this.zone = service.zone;
            this.component = service.component;
            this.logicalComponent = service.logicalComponent;
            this.variantID = service.variantID;
            this.serviceID = service.serviceID;
            this.alias = service.alias;
            this.brand = service.brand;
            this.sonosLeader = service.sonosLeader;
            this.edmComponentID = service.edmComponentID;
            this.hasDiscreteVolume = service.hasDiscreteVolume;
            this.hidden = service.hidden;
            this.capabilities = service.capabilities;
            this.hasZones = service.hasZones;
            this.serviceAlias = service.serviceAlias;
            this.avioType = service.avioType;
            this.outputType = service.outputType;
            this.connectorId = service.connectorId;
        }
    }

    /**
     * Parses the getServiceString form: "Z-C-L-V-S" sets all five fields, and an empty part, such
     * as the second one in "Z--L-V-S", leaves its field null.
     */
    public Service(final String serviceString) {
        if (serviceString != null) {
            // String.split drops trailing empty parts, so a string ending in "-" yields fewer than
            // five parts and no field is set. A part that contains "-" shifts the later fields,
            // and parts past the fifth are ignored.
            final String components[] = serviceString.split("-");

            if (components.length >= 5) {
                if (components[0].length() > 0) {
                    this.zone = components[0];
                }

                if (components[1].length() > 0) {
                    this.component = components[1];
                }

                if (components[2].length() > 0) {
                    this.logicalComponent = components[2];
                }

                if (components[3].length() > 0) {
                    this.variantID = components[3];
                }

                if (components[4].length() > 0) {
                    this.serviceID = components[4];
                }
            }
        }
    }

    /**
     * Reads the five identity values by key and casts each one to String; the metadata fields stay
     * at their defaults.
     */
    public Service(final Map<Object, Object> map) {
        zone = (String)map.get("zone");
        component = (String)map.get("component");
        logicalComponent = (String)map.get("logicalComponent");
        serviceID = (String)map.get("serviceID");
        variantID = (String)map.get("variantID");
        // Runs last because the alias lookup receives this partly built instance and needs the
        // identity fields already set.
        alias = AliasUtils.getServiceAlias(this);
    }

    @Override
    public String getServiceId() {
        return serviceID;
    }

    public void setConnectorId(String connectorId) {
        this.connectorId = connectorId;
    }

    /**
     * Hides the stored connector for AVIO_OUTPUT services, so identifiers and wildcard matching
     * never see an output's connector.
     */
    public String getConnectorId() {
        if (avioType != SavantDevice.ServiceAVIOType.AVIO_OUTPUT) {
            return this.connectorId;
        }
        return null;
    }

    @Override
    public boolean equals(final Object object) {
        if (object != null && object instanceof Service) {
            final Service service = (Service)object;

            if (this.zone != null) {
                if (!this.zone.equals(service.zone)) {
                    return false;
                }
            } else if (service.zone != null) {
                return false;
            }

            if (this.component != null) {
                if (!this.component.equals(service.component)) {
                    return false;
                }
            } else if (service.component != null) {
                return false;
            }

            if (this.logicalComponent != null) {
                if (!this.logicalComponent.equals(service.logicalComponent)) {
                    return false;
                }
            } else if (service.logicalComponent != null) {
                return false;
            }

            if (this.variantID != null) {
                if (!this.variantID.equals(service.variantID)) {
                    return false;
                }
            } else if (service.variantID != null) {
                return false;
            }

            if (this.serviceID != null) {
                if (!this.serviceID.equals(service.serviceID)) {
                    return false;
                }
            } else if (service.serviceID != null) {
                return false;
            }
        } else {
            return super.equals(object);
        }

        return true;
    }

    @Override
    public int hashCode() {
        return getServiceString().hashCode();
    }

    /**
     * Looser than equals: a null field on this instance acts as a wildcard, and brand is also
     * compared when it is set. A receiver holding only serviceID "SVC_ENV_LIGHTING" matches any
     * service with that ID. A null argument never matches.
     */
    public boolean matches(final Service service) {
        if (service != null) {
            if (this.zone != null) {
                if (!this.zone.equals(service.zone)) {
                    return false;
                }
            }

            if (this.component != null) {
                if (!this.component.equals(service.component)) {
                    return false;
                }
            }

            if (this.logicalComponent != null) {
                if (!this.logicalComponent.equals(service.logicalComponent)) {
                    return false;
                }
            }

            if (this.variantID != null) {
                if (!this.variantID.equals(service.variantID)) {
                    return false;
                }
            }

            if (this.serviceID != null) {
                if (!this.serviceID.equals(service.serviceID)) {
                    return false;
                }
            }

            // Brand is the last check, so its result decides the match once every identity field
            // has passed.
            if (this.brand != null) { return this.brand.equals(service.brand);
            }

            return true;
        }

        return false;
    }

    /**
     * Returns the first element in list order that this instance matches, or null when none
     * matches or the list is null.
     */
    public Service getFirstMatch(final List<Service> services) {
        if (services != null) {
            for (Service service : services) {
                if (matches(service)) {
                    return service;
                }
            }
        }

        return null;
    }

    /**
     * Uses the same test as getFirstMatch but collects every hit in list order; it never returns
     * null.
     */
    public List<Service> getAllMatching(final List<Service> services) {
        List<Service> matchingServices = new ArrayList<>();

        if (services != null) {
            for (Service service : services) {
                if (matches(service)) {
                    matchingServices.add(service);
                }
            }
        }

        return matchingServices;
    }

    @Override
    public boolean isValid() {
        return !isEmpty(serviceID);
    }

    @Override
    public String toString() {
        // Shows the alias when there is one, otherwise the dash form such as "Z-C-L-V-S".
        return alias != null ? alias : getServiceString();
    }

    /**
     * Null parts become empty, so the result always has four dashes: zone "Z" and serviceID "S"
     * alone give "Z----S". Gson writes this text and the string constructor parses it.
     */
    public String getServiceString() {
        String serviceZone = this.zone != null ? this.zone : "";
        String serviceComponent = this.component != null ? this.component : "";
        String logicalServiceComponent = this.logicalComponent != null ? this.logicalComponent : "";
        String serviceVariant = this.variantID != null ? this.variantID : "";
        String serviceServiceID = this.serviceID != null ? this.serviceID : "";

        return serviceZone + "-" + serviceComponent + "-" + logicalServiceComponent + "-" + serviceVariant + "-" + serviceServiceID;
    }

    /**
     * Dot-separated identity, e.g. "Z.C.L.V.S", or "Z.C.L.V.S." when appendSubscriptionCharacter
     * is true. Null parts are left out but their dots are kept, so all fields null gives "....".
     */
    public String getServiceStringForState(boolean appendSubscriptionCharacter) {
        StringBuilder stringBuilder = new StringBuilder();

        if (this.zone != null) {
            stringBuilder.append(this.zone);
        }

        stringBuilder.append(".");

        if (this.component != null) {
            stringBuilder.append(this.component);
        }

        stringBuilder.append(".");

        if (this.logicalComponent != null) {
            stringBuilder.append(this.logicalComponent);
        }

        stringBuilder.append(".");

        if (this.variantID != null) {
            stringBuilder.append(this.variantID);
        }

        stringBuilder.append(".");

        if (this.serviceID != null) {
            stringBuilder.append(this.serviceID);
        }

        if (appendSubscriptionCharacter) {
            stringBuilder.append(".");
        }

        return stringBuilder.toString();
    }

    @Override
    public String getStateScope() {
        if (!(isEmpty(component) || isEmpty(logicalComponent))) {
            return component + "." + logicalComponent;
        } else {
            return null;
        }
    }

    /**
     * Order matters: the SVC_AV prefix is tested first, so any ID that starts with it is
     * entertainment. SVC_SETTINGS is also a prefix test, while every other type needs an exact
     * match.
     */
    public int getType() {
        if (this.serviceID != null) {
            if (this.serviceID.startsWith("SVC_AV")) {
                return TYPE_ENTERTAINMENT;
            } else if (this.serviceID.equals("SVC_ENV_LIGHTING")) {
                return TYPE_ENV_LIGHTING;
            } else if (this.serviceID.equals("SVC_ENV_SHADE")) {
                return TYPE_ENV_SHADE;
            } else if (this.serviceID.equals("SVC_ENV_HVAC") || this.serviceID.equals("SVC_ENV_SINGLE_SETPOINT_HVAC")) {
                return TYPE_ENV_CLIMATE;
            } else if (this.serviceID.equals("SVC_ENV_SECURITYSYSTEM") || this.serviceID.equals("SVC_ENV_USERLOGIN_SECURITYSYSTEM") || this.serviceID.equals("SVC_ENV_SECURITYCAMERA")) {
                return TYPE_ENV_SECURITY;
            } else if (this.serviceID.equals("SVC_ENV_ENERGYMONITOR")) {
                return TYPE_ENV_ENERGY;
            } else if (this.serviceID.equals("SVC_ENV_POOLANDSPA")) {
                return TYPE_ENV_POOL;
            } else if (this.serviceID.equals("SVC_ENV_GENERALRELAYCONTROLLEDDEVICE") || this.serviceID.equals("SVC_ENV_GENERALTRIGGERCONTROLLEDDEVICE")) {
                return TYPE_ENV_GENERAL_TRIGGER;
            } else if (this.serviceID.equals("SVC_INFO_SMARTVIEWTILING")) {
                return TYPE_TILING;
            } else if (this.serviceID.startsWith("SVC_SETTINGS")) {
                return TYPE_SETTING;
            } else if (this.serviceID.equals("SVC_GEN_GENERIC")) {
                return TYPE_CUSTOM;
            } else if (this.serviceID.equals("SVC_ENV_FAN")) {
                return TYPE_ENV_FAN;
            } else if (this.serviceID.equals("SVC_ENV_DOORLOCK")) {
                return TYPE_ENV_DOORLOCK;
            } else if (this.serviceID.equals("SVC_ENV_GARAGE")) {
                return TYPE_ENV_GARAGE;
            } else if (this.serviceID.equals("SVC_ENV_ENTRY")) {
                return TYPE_ENV_ENTRY;
            } else if (this.serviceID.equals("SVC_ENV_BOS")) {
                return TYPE_ENV_BOS;
            }
        }

        return TYPE_UNKNOWN;
    }

    public boolean isEnvironmental() {
        return this.serviceID != null && this.serviceID.startsWith("SVC_ENV");
    }

    public boolean isEntertainment() {
        return this.serviceID != null && this.serviceID.startsWith("SVC_AV");
    }

    public boolean isCustom() {
        return this.serviceID.equals("SVC_GEN_GENERIC");
    }

    /**
     * Audio-only when the ID ends in "AUDIO" or appears in the fixed set; a null ID is never
     * audio-only.
     */
    public boolean isAudioOnly() {
        generateAudioSet();

        return serviceID != null && ((serviceID.endsWith("AUDIO")) || mAudioServiceIDs.contains(serviceID));
    }

    /**
     * Built lazily on first use by generateAudioSet, then shared by all instances.
     */
    private static Set<String> mAudioServiceIDs;

    private static void generateAudioSet() {
        if (mAudioServiceIDs == null) {
            // Besides SVC_AV IDs, the set holds one SVC_COMM and one SVC_ENV ID, which therefore
            // also count as audio-only.
            mAudioServiceIDs = new HashSet<>();
            Collections.addAll(mAudioServiceIDs,
                    "SVC_AV_AMRADIO",
                    "SVC_AV_CD",
                    "SVC_AV_FMRADIO",
                    "SVC_AV_KSCAPEMETADATAAUDIOMEDIASERVER",
                    "SVC_AV_LIVEMEDIAQUERY",
                    "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_LASTFM",
                    "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_PANDORA",
                    "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_RHAPSODY",
                    "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SIRIUS",
                    "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_SPOTIFY",
                    "SVC_AV_LIVEMEDIAQUERY_SAVANTMEDIAAUDIO_RADIO_TUNEIN",
                    "SVC_AV_MULTIBANDRADIO",
                    "SVC_AV_SACD",
                    "SVC_AV_SATELLITERADIO",
                    "SVC_AV_STREAMINGLMQ_PANDORA",
                    "SVC_AV_WEBACTIVEAUDIOSERVER",
                    "SVC_AV_SONOS",
                    "SVC_AV_SAVANTMUSIC",
                    "SVC_COMM_TELEPHONY_DIALER",
                    "SVC_ENV_AV_DOORBELL");
        }
    }

    /**
     * Returns a copy whose service ID gains the "AUDIO" suffix, so "SVC_AV_TV" becomes
     * "SVC_AV_TVAUDIO". An ID that already ends in "AUDIO" returns this same instance.
     */
    public Service getAudioOnlyVariant() {
        if (! serviceID.endsWith("AUDIO")) {
            Service service = new Service(this);
            service.serviceID = serviceID + "AUDIO";
            return service;
        }
        return this;
    }

    /**
     * Delegates to the shared data object; when no shared control exists it returns an empty list.
     */
    public List<SavantMessages.ServiceRequest> getAllRequests() {
        SavantData data = getSavantData();

        if (data != null) {
            return data.getRequests(this);
        }

        return new ArrayList<>();
    }

    /**
     * Passes true as the extra lookup argument; when no data is available it falls back to an
     * empty list in the same way.
     */
    public List<SavantMessages.ServiceRequest> getVisibleRequests() {
        SavantData data = getSavantData();

        if (data != null) {
            return data.getRequests(this, true);
        }

        return new ArrayList<>();
    }

    /**
     * Collects the request text of each entry from the data lookup, in the lookup's order; the
     * list is empty when no data is available.
     */
    public List<String> getValidCommandString() {
        SavantData data = getSavantData();
        List<String> strings = new ArrayList<>();

        if (data != null) {
            for (SavantMessages.ServiceRequest request : data.getRequests(this)) {
                strings.add(request.request);
            }
        }

        return strings;
    }

    /**
     * Fills the metadata from the first service the shared data returns for this one, and requires
     * all five identity fields to be non-null. It returns false and leaves the fields untouched
     * when data is missing, a field is null or nothing matches.
     */
    public boolean populateFromSystem() {
        SavantData data = getSavantData();

        if (data != null &&
                (zone != null && component != null && logicalComponent != null && serviceID != null && variantID != null)) {
            List<Service> serviceList = data.getServices(this);
            if (serviceList.size() >= 1) {
                Service matchingService = serviceList.get(0);
                hidden = matchingService.hidden;
                capabilities = matchingService.capabilities;
                hasZones = matchingService.hasZones;
                hasDiscreteVolume = matchingService.hasDiscreteVolume;
                avioType = matchingService.avioType;
                connectorId = matchingService.connectorId;
                outputType = matchingService.outputType;
                brand = matchingService.brand;
                // A locally resolved alias wins; only when it is null or empty are both alias
                // fields taken from the matched service.
                String serviceAlias = AliasUtils.getServiceAlias(this);
                alias = isEmpty(serviceAlias) ? matchingService.alias : serviceAlias;
                this.serviceAlias = isEmpty(serviceAlias) ? matchingService.serviceAlias : serviceAlias;
                return true;
            }
        }


        return false;
    }

    private static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null-safe content comparison used by matchesWildCardedService. Two Strings use
     * String.equals; other sequences are compared character by character after a length check.
     */
    private static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) return true;
        if (a == null || b == null) return false;

        int length = a.length();
        if (length == b.length()) {
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i)) return false;
                }
                return true;
            }
        }
        return false;
    }

    public Service copy() {
        return new Service(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor exactly. Each boolean goes as one byte and
     * avioType as a Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.zone);
        dest.writeString(this.component);
        dest.writeString(this.logicalComponent);
        dest.writeString(this.variantID);
        dest.writeString(this.serviceID);
        dest.writeString(this.alias);
        dest.writeString(this.brand);
        dest.writeString(this.sonosLeader);
        dest.writeString(this.edmComponentID);
        dest.writeByte((byte) (this.hidden ? 1 : 0));
        dest.writeStringList(this.capabilities);
        dest.writeByte((byte) (this.hasZones ? 1 : 0));
        dest.writeByte((byte) (this.hasDiscreteVolume ? 1 : 0));
        dest.writeString(this.serviceAlias);
        dest.writeSerializable(this.avioType);
        dest.writeInt(this.outputType);
        dest.writeString(this.connectorId);
    }

    /**
     * Reads in the same order as writeToParcel; a non-zero byte means true.
     */
    private Service(Parcel in) {
        this.zone = in.readString();
        this.component = in.readString();
        this.logicalComponent = in.readString();
        this.variantID = in.readString();
        this.serviceID = in.readString();
        this.alias = in.readString();
        this.brand = in.readString();
        this.sonosLeader = in.readString();
        this.edmComponentID = in.readString();
        this.hidden = in.readByte() != 0;
        this.capabilities = in.createStringArrayList();
        this.hasZones = in.readByte() != 0;
        this.hasDiscreteVolume = in.readByte() != 0;
        this.serviceAlias = in.readString();
        this.avioType = (SavantDevice.ServiceAVIOType)in.readSerializable();
        this.outputType = in.readInt();
        this.connectorId = in.readString();
    }

    /**
     * The platform's Parcelable mechanism uses this creator to rebuild instances through the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel source) {
            return new Service(source);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    /**
     * Returns null when no shared control instance exists; the request and populate methods then
     * treat the data as unavailable.
     */
    private SavantData getSavantData() {
        SavantControl control = SavantControl.shared();

        if (control != null) {
            return control.getData();
        }

        return null;
    }

    /**
     * Gson writes a Service only as its dash string, so alias, brand and other metadata are
     * dropped; the deserializer rebuilds the identity through the string constructor.
     */
    static public final JsonSerializer<Service> GSON_SERIALIZER = (src, typeOfSrc, context) -> context.serialize(src.getServiceString(), String.class);

    static public final JsonDeserializer<Service> GSON_DESERIALIZER = (json, typeOfT, context) -> new Service(json.getAsString());

    /**
     * Builds a filter for matchesWildCardedService, where empty fields match anything. An
     * environmental service reduces to its generic service ID alone, so any zone or component
     * matches. Other services keep component, logical component, connector and output type but
     * drop zone and variant.
     */
    public Service getWildCardedCopy() {
        Service result;

        String genericServiceID = SavantDevice.getGenericServiceIdForServiceId(serviceID);

        if (genericServiceID.startsWith("SVC_ENV")) {
            Service newService = new Service();
            newService.serviceID = genericServiceID;
            result = newService;
        } else {
            Service newService = copy();
            newService.zone = null;
            newService.variantID = null;

            //Special case for Sonos Service IDs
            if ("SVC_AV_SONOS".equals(genericServiceID)) {
                // For this generic ID the component is cleared as well, so only the logical
                // component and service ID constrain the match.
                newService.component = null;
            }

            // Inputs and internal sources also drop the logical component, which leaves component
            // plus connector as the key; outputs keep it.
            switch (avioType) {
                case AVIO_INPUT:
                case AVIO_INTERNAL:
                    newService.logicalComponent = null;
                    break;
                case AVIO_UNKNOWN:
                case AVIO_OUTPUT:
                case AVIO_INTERNAL_OUTPUT:
                default:
                    //Do nothing.
                    break;
            }

            result = newService;
        }

        return result;
    }

    /**
     * Here the argument is the filter: each of its fields that is empty matches anything, and so
     * does an outputType of 0. A filter with only serviceID "S" and outputType 1 accepts any
     * service with that ID and output type 1.
     */
    public boolean matchesWildCardedService(Service service) {
        if (service != null) {
            // Connector IDs go through getConnectorId, so a filter whose avioType is output never
            // constrains the connector.
            if ((equals(service.zone, zone) || isEmpty(service.zone)) &&
                    (equals(service.component, component) || isEmpty(service.component)) &&
                    (equals(service.logicalComponent, logicalComponent) || isEmpty(service.logicalComponent)) &&
                    (equals(service.variantID, variantID) || isEmpty(service.variantID)) &&
                    (equals(service.serviceID, serviceID) || isEmpty(service.serviceID)) &&
                    (equals(service.getConnectorId(), getConnectorId()) || isEmpty(service.getConnectorId())) &&
                    (service.outputType == outputType || service.outputType == 0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Keeps, in input order, the services that pass matchesWildCardedService against the filter; a
     * null list or filter gives an empty list.
     */
    public static List<Service> getFilteredServices(List<Service> unfiltered, Service serviceFilter) {
        List<Service> resultList = new ArrayList<>();
        if (unfiltered != null && serviceFilter != null) {
            for (Service unfilteredService : unfiltered) {
                if (unfilteredService.matchesWildCardedService(serviceFilter)) {
                    resultList.add(unfilteredService);
                }
            }
        }
        return resultList;
    }

    public String getIdentifier() {
        return getIdentifier(false);
    }

    /**
     * Builds a dot-joined key ending in the generic service ID. Inputs and internal sources give
     * "component.connector.generic", outputs "component.logicalComponent.generic". A null avioType
     * returns null, and on that path AVIO_UNKNOWN leaves the result null because no case sets it.
     */
    public String getIdentifier(boolean includeRouter) {
        String identifier = null;

        if (avioType == null) {
            return null;
        }

        String genericServiceID = SavantDevice.getGenericServiceIdForServiceId(serviceID);

        if ("SVC_AV_SONOS".endsWith(genericServiceID)) {
            String sonosLeaderID = "";
            // With includeRouter the component leads the key, but a non-empty leader field
            // replaces it; leader "P" and logical component "L" give "P.L." followed by the
            // generic ID.
            if (includeRouter) {
                sonosLeaderID = component + ".";
            }
            if (!isEmpty(sonosLeader)) {
                sonosLeaderID = sonosLeader + ".";
            }
            identifier = sonosLeaderID + logicalComponent + "." + genericServiceID;
        } else {
            switch (avioType) {
                case AVIO_INPUT:
                case AVIO_INTERNAL:
                    identifier = component + "." + getConnectorId() + "." + genericServiceID;
                    break;
                case AVIO_OUTPUT:
                case AVIO_INTERNAL_OUTPUT:
                    identifier = component + "." + logicalComponent + "." + genericServiceID;
                    break;
            }
        }

        return identifier;
    }

    /**
     * Maps exactly "Internal", "Input", "Output" or "Internal Output" to its AVIO type, and any
     * other text to AVIO_UNKNOWN. The comparisons are exact and case-sensitive, so "Internal
     * Output" does not match "Internal".
     */
    public static SavantDevice.ServiceAVIOType getAvioTypeForString(String aviotypestr) {
        SavantDevice.ServiceAVIOType type = SavantDevice.ServiceAVIOType.AVIO_UNKNOWN;
        if (aviotypestr.equals("Internal")) {
            type = SavantDevice.ServiceAVIOType.AVIO_INTERNAL;
        } else if (aviotypestr.equals("Input")) {
            type = SavantDevice.ServiceAVIOType.AVIO_INPUT;
        }
        if (aviotypestr.equals("Output")) {
            type = SavantDevice.ServiceAVIOType.AVIO_OUTPUT;
        }
        if (aviotypestr.equals("Internal Output")) {
            type = SavantDevice.ServiceAVIOType.AVIO_INTERNAL_OUTPUT;
        }
        return type;
    }

    /**
     * Gives 1 for exactly "Audio", 2 for exactly "Video" and 0 otherwise; one string can match
     * only one branch, so the result is never 3.
     */
    public static int getOutputTypeForString(String output) {
        int outputValue = 0;
        if (output.equals("Audio")) {
            outputValue |= 1;
        }
        if (output.equals("Video")) {
            outputValue |= 2;
        }
        return outputValue;
    }

    //Selectable Implementation
    @Override
    public String id() {
        // The Selectable id is the service ID alone, so services that differ only in zone or
        // component report the same id.
        return serviceID;
    }

    @Override
    public String title() {
        // The title is the alias, which stays null when none was resolved.
        return alias;
    }
}
