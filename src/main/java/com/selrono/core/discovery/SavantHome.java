/*
 * Holds one home controller's description and builds it from a discovery map, a cloud JSON object,
 * another instance or an Android Parcel. The two parsing constructors fill the same public fields
 * but with different defaults, and toJSON writes most of them back under the cloud JSON keys.
 * getURI builds a websocket URI from scheme, hostName and port, and applyCellURL overwrites those
 * three from cellURL so that later getURI calls point at the cell. writeToParcel and the Parcel
 * constructor must keep the same field order, and equals and hashCode share one set of nine
 * identity fields.
 */
package com.selrono.core.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.selrono.control.utility.Version;
import com.selrono.core.cloud.SavantAccessRequest;
import com.selrono.core.cloud.SavantInvite;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.SoftwareInfo;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.bluetooth.BluetoothEndpointList;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

public class SavantHome implements ImageKeyProvider, Parcelable {
    public String hostUID;
    public String onboardKey;
    public String homeID;
    public String name;
    public String imageUrl;
    public String postalCode;
    public double latitude;
    public double longitude;

    /**
     * Kept at 5000 when the map has no "port" entry; the JSON constructor also defaults to 5000.
     */
    public int port = 5000;
    public int type = 0;

    public boolean isRemote;
    public boolean isCloud;
    public boolean isLocallyAvailable;
    public boolean online;
    public boolean isOTAInProgress;

    public boolean allowCloudControl;
    /**
     * Set to 0 when online, 4 when offline, then replaced by 1, 2 or 3 for PERMISSION_NOT_GRANTED,
     * TRIAL_PERIOD_EXPIRED or PAST_DUE from the JSON reason string.
     */
    public int accessDisableReason;

    public boolean allowNotifications;
    /**
     * Uses the same values as accessDisableReason, plus 5 for FEATURE_NOT_SUPPORTED.
     */
    public int notificationsDisableReason;

    /**
     * A non-null value marks the home as cloud-reachable and is the source that applyCellURL
     * parses into scheme, hostName and port.
     */
    public String cellURL;

    public boolean useCloudCredentials;
    public SavantInvite invitation;

    public SavantAccessRequest pendingAccessRequest;
    public List<SavantAccessRequest> accessRequests = new ArrayList<>();

    public List<SavantUser> admins = new ArrayList<>();

    public SoftwareInfo softwareInfo;
    public Version buildVersion;
    public int buildNumber;
    public int configurationStatus;
    public String cloudEnvironment;

    public boolean isSimulator;

    /**
     * Nullable, unlike the int fields, so the map constructor can leave it unset; isPro8 treats
     * any value above 2 as proof of version 8 hardware.
     */
    public Integer version;
    public String hostName;
    public String scheme;
    public String wifiSSID;
    /**
     * Always 1 or 2 after either parsing constructor; isMid tests 1 and isPro tests 2.
     */
    public int channel;
    public int configStatus;
    public int cloudStatus;

    public String bluetoothAddress;
    /**
     * No parsing constructor sets this; it is only copied and parceled.
     */
    public BluetoothEndpointList bluetoothEndpoints;

    public String sipNumber;
    public String sipPassword;
    public String sipProxyHost;
    public int sipProxyPort;

    /**
     * Reads a discovery dictionary by direct casts, so an entry of the wrong type throws
     * ClassCastException. Absent entries keep defaults, which differ from the JSON constructor:
     * configStatus 1 instead of 0, and online true instead of false.
     */
    public SavantHome(Map dict) {
        this();
        hostUID = (String)dict.get("UID");
        name = (String)dict.get("name");

        imageUrl = (String)dict.get("imageUrl");

        postalCode = (String)dict.get("postalCode");
        // A missing latitude or longitude leaves the field at 0.0.
        Double tmpLatitude = (Double)dict.get("latitude");
        if(tmpLatitude != null)
            latitude = tmpLatitude;
        Double tmpLongitude = (Double)dict.get("longitude");
        if(tmpLongitude != null)
            longitude = tmpLongitude;
        scheme = (String)dict.get("scheme");
        softwareInfo = (SoftwareInfo)dict.get("softwareInfo");
        final String buildVersionStr = (String)dict.get("buildVersion");
        if (Version.isVersionStringValid(buildVersionStr)) {
            buildVersion = new Version(buildVersionStr);
        }

        // buildNumber goes through SavantMessages.getIntValue, while the other integers are cast
        // directly; a null result becomes 0.
        Integer tmpInteger = SavantMessages.getIntValue(dict.get("buildNumber"));
        buildNumber = (tmpInteger != null) ? tmpInteger : 0;
        tmpInteger = (Integer)dict.get("configurationStatus");
        configurationStatus = (tmpInteger != null) ? tmpInteger : 0;
        cloudEnvironment = (String)dict.get("cloudEnvironment");

        version = (Integer)dict.get("version");

        tmpInteger = (Integer)dict.get("channel");
        // Only an explicit 1 yields channel 1. A missing value or any other number, for example 3,
        // yields 2.
        channel = (tmpInteger != null && tmpInteger == 1) ? 1 : 2;

        tmpInteger = (Integer)dict.get("configStatus");
        configStatus = (tmpInteger != null) ? tmpInteger : 1;

        tmpInteger = (Integer)dict.get("cloudStatus");
        cloudStatus = (tmpInteger != null) ? tmpInteger : 2;

        homeID = (String)dict.get("homeId");
        onboardKey = (String)dict.get("onboardKey");
        wifiSSID = (String)dict.get("wifiSSID");

        bluetoothAddress = (String)dict.get("bluetoothAddress");

        sipNumber = (String)dict.get("sipNumber");
        sipPassword = (String)dict.get("sipPassword");
        sipProxyHost = (String)dict.get("sipProxyHost");
        tmpInteger = (Integer)dict.get("sipProxyPort");
        sipProxyPort = (tmpInteger != null) ? tmpInteger : 0;

        tmpInteger = (Integer)dict.get("port");
        if(tmpInteger != null)
            port = tmpInteger;
        tmpInteger = (Integer)dict.get("type");
        if(tmpInteger != null)
            type = tmpInteger;

        // Absence of "online" counts as online here.
        Boolean tmpBoolean = (Boolean)dict.get("online");

        if(tmpBoolean != null)
            online = tmpBoolean;
        else
            online = true;

        tmpBoolean = (Boolean)dict.get("isSimulator");
        if(tmpBoolean != null) {
            isSimulator = tmpBoolean;
        }
    }

    /**
     * Builds a home from a cloud JSON object. A null argument leaves every field at its default.
     * Missing keys are handled by the opt getters, so no JSONException escapes.
     */
    @JsonCreator
    public SavantHome(JSONObject savantHomeJSON) {
        this();
        if (savantHomeJSON != null) {
            // Takes "uid" and falls back to "primaryUid" when that key is absent.
            hostUID = savantHomeJSON.optString("uid", null);

            if (hostUID == null) {
                hostUID = savantHomeJSON.optString("primaryUid", null);
            }

            name = savantHomeJSON.optString("name", null);
            imageUrl = savantHomeJSON.optString("imageUrl", null);
            // optString without a fallback returns "" for a missing key, so postalCode,
            // cloudEnvironment, wifiSSID and the SIP strings become empty rather than null.
            postalCode = savantHomeJSON.optString("postalCode");
            // optDouble returns NaN when the key is missing, and toJSON then drops these keys
            // because org.json rejects NaN.
            latitude = savantHomeJSON.optDouble("latitude");
            longitude = savantHomeJSON.optDouble("longitude");
            scheme = savantHomeJSON.optString("scheme", null);

            if (scheme == null) {
                // Defaults to secure websockets, the same fallback getURI uses.
                scheme = "wss";
            }

            softwareInfo = SoftwareInfo.parseSoftwareInfo(savantHomeJSON.optJSONObject("softwareInfo"));

            final String buildVersionStr = savantHomeJSON.optString("buildVersion");
            if (Version.isVersionStringValid(buildVersionStr)) {
                buildVersion = new Version(buildVersionStr);
            }

            buildNumber = savantHomeJSON.optInt("buildNumber");
            configurationStatus = savantHomeJSON.optInt("configurationStatus");
            cloudEnvironment = savantHomeJSON.optString("cloudEnvironment");

            // A missing "id" leaves homeID null, so getID falls back to hostUID and the homeID
            // check in canOnboard fails.
            homeID = savantHomeJSON.optString("id", null);
            wifiSSID = savantHomeJSON.optString("wifiSSID");
            // A missing "version" counts as 3, which isPro8 then accepts on a pro channel.
            version = savantHomeJSON.optInt("version", 3);

            final String channelRaw = savantHomeJSON.optString("channel");
            // Accepts the string "mid" or "1", and optString also turns a numeric 1 into "1", so
            // the integer channel that toJSON writes reads back as 1. Anything else gives 2.
            channel = (channelRaw.equals("mid") || channelRaw.equals("1")) ? 1 : 2;

            configStatus = savantHomeJSON.optInt("configStatus", 0);
            cloudStatus = savantHomeJSON.optInt("cloudStatus", 2);
            hostName = savantHomeJSON.optString("hostName", null);

            port = savantHomeJSON.optInt("port", 5000);
            type = savantHomeJSON.optInt("type", 0);

            // isNull catches both an absent key and a JSON null, so neither yields a cellURL.
            cellURL = savantHomeJSON.isNull("cellUrl") ? null : savantHomeJSON.optString("cellUrl", null);
            if (cellURL != null) {
                isCloud = true;
                isRemote = true;
            }

            allowCloudControl = savantHomeJSON.optBoolean("remoteAccessEnabled");
            allowNotifications = savantHomeJSON.optBoolean("notificationsEnabled");

            onboardKey = savantHomeJSON.optString("onboardKey", null);

            // Runs after the cellUrl check, so the JSON "isCloud" flag, false when absent, sets
            // the final value of isCloud. fromJSONArray sets it again afterwards.
            isCloud = savantHomeJSON.optBoolean("isCloud");
            isLocallyAvailable = savantHomeJSON.optBoolean("isLocallyAvailable");
            // Unlike the map constructor, a missing "online" means offline, which then makes both
            // disable reasons start at 4.
            online = savantHomeJSON.optBoolean("online");
            JSONObject softwareInfoJSON = savantHomeJSON.optJSONObject("softwareInfo");

            if (softwareInfoJSON != null) {
                // Uses -1 as a missing marker. For example, startTime 1000 with no endTime sets
                // isOTAInProgress, while any endTime clears it.
                long startTime = softwareInfoJSON.optLong("startTime", -1);
                long endTime = softwareInfoJSON.optLong("endTime", -1);

                isOTAInProgress = (startTime != -1 && endTime == -1);
            }

            // Setting reasons
            final String remoteAccessReason = savantHomeJSON.optString("remoteAccessDisabledReason", null);
            final String notificationsReason = savantHomeJSON.optString("notificationsDisabledReason", null);

            // The base reason depends only on online. A known server reason string below overrides
            // it, so an offline home with PAST_DUE ends at 3, and an unknown string keeps 0 or 4.
            if (online) {
                accessDisableReason = 0;
                notificationsDisableReason = 0;
            } else {
                accessDisableReason = 4;
                notificationsDisableReason = 4;
            }

            if (remoteAccessReason != null) {
                switch (remoteAccessReason) {
                    case "TRIAL_PERIOD_EXPIRED":
                        accessDisableReason = 2;
                        break;

                    case "PAST_DUE":
                        accessDisableReason = 3;
                        break;

                    case "PERMISSION_NOT_GRANTED":
                        accessDisableReason = 1;
                        break;

                    default:
                        break;
                }
            }

            if (notificationsReason != null) {
                switch (notificationsReason) {
                    case "PERMISSION_NOT_GRANTED":
                        notificationsDisableReason = 1;
                        break;

                    case "PAST_DUE":
                        notificationsDisableReason = 3;
                        break;

                    case "FEATURE_NOT_SUPPORTED":
                        notificationsDisableReason = 5;
                        break;

                    case "TRIAL_PERIOD_EXPIRED":
                        notificationsDisableReason = 2;
                        break;

                    default:
                        break;
                }
            }

            useCloudCredentials = savantHomeJSON.optBoolean("useCloudCredentials");

            bluetoothAddress = savantHomeJSON.optString("bluetoothAddress", null);

            sipNumber = savantHomeJSON.optString("sipNumber");
            sipPassword = savantHomeJSON.optString("sipPassword");
            sipProxyHost = savantHomeJSON.optString("sipProxyHost");
            sipProxyPort = savantHomeJSON.optInt("sipProxyPort");

            // Entries that are not objects or that parse without an id are skipped.
            JSONArray adminJSON = savantHomeJSON.optJSONArray("admins");
            if(adminJSON != null) {
                for(int i=0;i<adminJSON.length();i++) {
                    SavantUser savantUser = new SavantUser(adminJSON.optJSONObject(i));
                    if(savantUser.id != null) {
                        admins.add(savantUser);
                    }
                }
            }

            // Parses the single "invitation" object and keeps it only when it carries an id.
            JSONObject invitationJSON = savantHomeJSON.optJSONObject("invitation");
            if(invitationJSON != null) {
                for(int i=0;i<invitationJSON.length();i++) {
                    SavantInvite savantInvite = new SavantInvite(invitationJSON);
                    if(savantInvite.id != null) {
                        invitation = savantInvite;
                    }
                }
            }

            // Like admins, access requests without an id are dropped.
            JSONArray accessRequestJSON = savantHomeJSON.optJSONArray("accessRequests");
            if(accessRequestJSON != null) {
                for(int i=0;i<accessRequestJSON.length();i++) {
                    SavantAccessRequest savantAccessRequest = new SavantAccessRequest(accessRequestJSON.optJSONObject(i));
                    if(savantAccessRequest.id != null) {
                        accessRequests.add(savantAccessRequest);
                    }
                }
            }
        }
    }

    /**
     * Parses an array of cloud homes and keeps only those with a cellUrl. Non-object entries and a
     * null array produce no homes, so the result may be empty but is never null.
     */
    public static List<SavantHome> fromJSONArray(JSONArray homeJSONObject) {
        List<SavantHome> savantHomes = new ArrayList<>();
        if(homeJSONObject != null) {
            for(int i=0;i<homeJSONObject.length();i++) {
                JSONObject homeJSON = homeJSONObject.optJSONObject(i);
                if(homeJSON != null) {
                    SavantHome savantHome = new SavantHome(homeJSON);
                    // The constructor reads "isCloud" after the cellUrl check, so these
                    // assignments make every returned home cloud and remote whatever that flag
                    // said.
                    if (savantHome.cellURL != null) {
                        savantHome.isCloud = true;
                        savantHome.isRemote = true;
                        savantHomes.add(savantHome);
                    }
                }
            }
        }
        return savantHomes;
    }

    /**
     * Each put has its own try so that one rejected value skips only its key. Android's org.json
     * removes a key whose value is null, so null fields are left out.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", hostUID);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("name", name);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("imageUrl", imageUrl);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("postalCode", postalCode);
        } catch (Exception ignored) {

        }
        try {
            // Throws for NaN, which happens when the JSON source had no latitude, so the key is
            // then omitted. Longitude behaves the same.
            jsonObject.put("latitude", latitude);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("longitude", longitude);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("scheme", scheme);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("id", homeID);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("version", version);
        } catch (Exception ignored) {

        }
        try {
            // Written as the integer 1 or 2, which the JSON constructor reads back through
            // optString.
            jsonObject.put("channel", channel);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("configStatus", configStatus);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("cloudStatus", cloudStatus);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("hostName", hostName);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("port", port);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("type", type);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("cellUrl", cellURL);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("remoteAccessEnabled", allowCloudControl);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("notificationsEnabled", allowNotifications);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("onboardKey", onboardKey);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("isCloud", isCloud);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("isLocallyAvailable", isLocallyAvailable);
        } catch (Exception ignored) {

        }
        try {
            // Written as the numeric reason codes, although the constructor reads this key as a
            // server reason string.
            jsonObject.put("remoteAccessDisabledReason", accessDisableReason);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("notificationsDisabledReason", notificationsDisableReason);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("useCloudCredentials", useCloudCredentials);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("online", online);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("wifiSSID", wifiSSID);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("bluetoothAddress", bluetoothAddress);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("softwareInfo", softwareInfo);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("buildVersion", buildVersion);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("buildNumber", buildNumber);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("configurationStatus", configurationStatus);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("cloudEnvironment", cloudEnvironment);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("sipNumber", sipNumber);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("sipPassword", sipPassword);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("sipProxyHost", sipProxyHost);
        } catch (Exception ignored) {

        }
        try {
            jsonObject.put("sipProxyPort", sipProxyPort);
        } catch (Exception ignored) {

        }

        return jsonObject;
    }

    @Override
    public SavantImageManager.ImageType getImageType() {
        return SavantImageManager.ImageType.HOME;
    }

    /**
     * Every home returns the same key and type and reports a global image, so image lookups do not
     * depend on which home asks.
     */
    @Override
    public String getImageKey() {
        return "home";
    }

    @Override
    public boolean isGlobalImage() {
        return true;
    }

    /**
     * Prefers the cloud home id and falls back to hostUID, for example for a map-built home
     * without "homeId".
     */
    public String getID() {
        if(homeID != null) {
            return homeID;
        }
        return hostUID;
    }

    public URI getURI() {
        URI uri = null;

        if(hostName != null) {
            String uriString = ((scheme != null) ? scheme : "wss") + "://";
            uriString += hostName;
            if(port > 0)
                uriString += ":" + port;
            try {
                uri = URI.create(uriString);
            } catch (Exception ignored) {
            }
        }

        return uri;
    }

    public void applyCellURL() {
        if(cellURL != null) {
            URI uri;
            try {
                uri = new URI(cellURL);
                hostName = uri.getHost();
                scheme = uri.getScheme();
                port = uri.getPort();
                if (port <= 0) {
                    if(scheme.equals("wss"))
                    {
                        port = 443;
                    } else {
                        port = 80;
                    }
                }
            } catch (Exception ignored) {
                scheme = null;
                hostName = null;
                port = 0;
            }
        }
    }

    /**
     * All four conditions must hold: cloud-marked, remote access enabled, a cell URL, and online.
     */
    public boolean hasCloudConnection() {
        return isCloud && allowCloudControl && cellURL != null && online;
    }

    public boolean hasBluetoothConnection() {
        return bluetoothAddress != null;
    }

    /**
     * Only a non-cloud home that has both an onboard key and a home id can be onboarded.
     */
    public boolean canOnboard() {
        return (!isCloud && onboardKey != null && homeID != null);
    }

    /**
     * True only when there is no direct host, no usable cloud connection and no Bluetooth address.
     */
    public boolean isUnreachable() {
        return (hostName == null && !hasCloudConnection() && !hasBluetoothConnection());
    }

    public boolean isPro() {
        return (channel == 2);
    }

    /**
     * Needs the pro channel and any one of three signs of version 8. For example, version 2 with
     * buildVersion "8.1" passes, and version 2 with no build or software info fails.
     */
    public boolean isPro8() {
        if (isPro()) {
            if ((version != null && version > 2) ||
                (buildVersion != null && buildVersion.compareTo(new Version("8.0")) >= 0) ||
                (softwareInfo != null && softwareInfo.version.major >= 8)) {
                return true;
            }
        }

        return false;
    }

    public boolean isMid() {
        return (channel == 1);
    }

    /**
     * A null ssid never matches, because wifiSSID.equals(null) is false.
     */
    public boolean wasReachableOnSSID(String ssid) {
        return (wifiSSID != null && wifiSSID.equals(ssid));
    }

    /**
     * An empty or null name falls back to hostUID, which may itself be null.
     */
    @Override
    public String toString() {
        if(name != null && name.length() > 0) {
            return name;
        }
        return hostUID;
    }

    /**
     * Compares only nine identity and connection fields. Homes that differ in, for example,
     * online, cellURL or port are still equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null || !(obj instanceof SavantHome))
            return false;

        SavantHome otherHome = (SavantHome)obj;

        EqualsBuilder equalsBuilder = new EqualsBuilder();

        equalsBuilder.append(this.hostUID, otherHome.hostUID);
        equalsBuilder.append(this.homeID, otherHome.homeID);
        equalsBuilder.append(this.onboardKey, otherHome.onboardKey);
        equalsBuilder.append(this.isOTAInProgress, otherHome.isOTAInProgress);
        equalsBuilder.append(this.name, otherHome.name);
        equalsBuilder.append(this.type,otherHome.type);
        equalsBuilder.append(this.scheme, otherHome.scheme);
        equalsBuilder.append(this.hostName,otherHome.hostName);
        equalsBuilder.append(this.bluetoothAddress, otherHome.bluetoothAddress);

        return equalsBuilder.isEquals();
    }

    /**
     * Hashes exactly the fields equals compares, so equal homes get equal hashes in sets and maps.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder()
                .append(hostUID)
                .append(homeID)
                .append(onboardKey)
                .append(isOTAInProgress)
                .append(name)
                .append(type)
                .append(scheme)
                .append(hostName)
                .append(bluetoothAddress)
                .toHashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes is the wire format. Any field added, removed or moved here must change
     * the same way in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.hostUID);
        dest.writeString(this.homeID);
        dest.writeString(this.onboardKey);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeString(this.postalCode);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeInt(this.type);
        // writeValue is used because version is a nullable Integer, which writeInt cannot carry.
        dest.writeValue(this.version);
        dest.writeString(this.scheme);
        dest.writeString(this.hostName);
        dest.writeInt(this.port);
        dest.writeString(this.wifiSSID);
        dest.writeInt(this.channel);
        dest.writeInt(this.configStatus);
        dest.writeInt(this.cloudStatus);
        dest.writeByte(this.isRemote ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCloud ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLocallyAvailable ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allowCloudControl ? (byte) 1 : (byte) 0);
        dest.writeInt(this.accessDisableReason);
        dest.writeByte(this.allowNotifications ? (byte) 1 : (byte) 0);
        dest.writeInt(this.notificationsDisableReason);
        dest.writeString(this.cellURL);
        dest.writeByte(this.useCloudCredentials ? (byte) 1 : (byte) 0);
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isOTAInProgress ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.invitation, 0);
        dest.writeParcelable(this.pendingAccessRequest, 0);
        // Writes the lists with their sizes so that createTypedArrayList can rebuild them with the
        // element CREATORs.
        dest.writeTypedList(this.accessRequests);
        dest.writeTypedList(this.admins);
        dest.writeParcelable(this.softwareInfo, flags);
        dest.writeParcelable(this.buildVersion, flags);
        dest.writeInt(this.buildNumber);
        dest.writeInt(this.configurationStatus);
        dest.writeString(this.cloudEnvironment);
        dest.writeString(this.bluetoothAddress);
        dest.writeParcelable(this.bluetoothEndpoints, 0);
        dest.writeString(this.sipNumber);
        dest.writeString(this.sipPassword);
        dest.writeString(this.sipProxyHost);
        dest.writeInt(this.sipProxyPort);
        dest.writeByte(this.isSimulator ? (byte) 1 : (byte) 0);
    }

    /**
     * Leaves every field at its declared default: port 5000, type 0 and empty admin and
     * access-request lists.
     */
    public SavantHome() {

    }

    /**
     * Copies field by field. A null source gives a default home. The lists are new, and addAll
     * fills them with the same element objects as the source. Invitation, software info, build
     * version and Bluetooth endpoints are shared references.
     */
    public SavantHome(SavantHome other) {
        this();
        if (other != null) {
            hostUID = other.hostUID;
            onboardKey = other.onboardKey;
            homeID = other.homeID;
            name = other.name;
            imageUrl = other.imageUrl;
            postalCode = other.postalCode;
            latitude = other.latitude;
            longitude = other.longitude;
            type = other.type;
            scheme = other.scheme;
            hostName = other.hostName;
            port = other.port;

            isRemote = other.isRemote;
            isCloud = other.isCloud;
            isLocallyAvailable = other.isLocallyAvailable;
            allowCloudControl = other.allowCloudControl;
            allowNotifications = other.allowNotifications;
            cellURL = other.cellURL;
            accessDisableReason = other.accessDisableReason;
            notificationsDisableReason = other.notificationsDisableReason;
            useCloudCredentials = other.useCloudCredentials;
            version = other.version;
            channel = other.channel;
            configStatus = other.configStatus;
            cloudStatus = other.cloudStatus;
            online = other.online;
            isOTAInProgress = other.isOTAInProgress;
            wifiSSID = other.wifiSSID;
            bluetoothAddress = other.bluetoothAddress;
            bluetoothEndpoints = other.bluetoothEndpoints;

            pendingAccessRequest = other.pendingAccessRequest;

            admins.addAll(other.admins);

            invitation = other.invitation;

            accessRequests.addAll(other.accessRequests);

            softwareInfo = other.softwareInfo;
            buildVersion = other.buildVersion;
            buildNumber = other.buildNumber;
            configurationStatus = other.configurationStatus;
            cloudEnvironment = other.cloudEnvironment;

            isSimulator = other.isSimulator;

            sipNumber = other.sipNumber;
            sipPassword = other.sipPassword;
            sipProxyHost = other.sipProxyHost;
            sipProxyPort = other.sipProxyPort;
        }
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. The two lists are replaced by
     * freshly built ones.
     */
    protected SavantHome(Parcel in) {
        this.hostUID = in.readString();
        this.homeID = in.readString();
        this.onboardKey = in.readString();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.postalCode = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.type = in.readInt();
        // Mirrors writeValue, so a null version survives the round trip.
        this.version = (Integer) in.readValue(Integer.class.getClassLoader());
        this.scheme = in.readString();
        this.hostName = in.readString();
        this.port = in.readInt();
        this.wifiSSID = in.readString();
        this.channel = in.readInt();
        this.configStatus = in.readInt();
        this.cloudStatus = in.readInt();
        this.isRemote = in.readByte() != 0;
        this.isCloud = in.readByte() != 0;
        this.isLocallyAvailable = in.readByte() != 0;
        this.allowCloudControl = in.readByte() != 0;
        this.accessDisableReason = in.readInt();
        this.allowNotifications = in.readByte() != 0;
        this.notificationsDisableReason = in.readInt();
        this.cellURL = in.readString();
        this.useCloudCredentials = in.readByte() != 0;
        this.online = in.readByte() != 0;
        this.isOTAInProgress = in.readByte() != 0;
        this.invitation = in.readParcelable(SavantInvite.class.getClassLoader());
        this.pendingAccessRequest = in.readParcelable(SavantAccessRequest.class.getClassLoader());
        this.accessRequests = in.createTypedArrayList(SavantAccessRequest.CREATOR);
        this.admins = in.createTypedArrayList(SavantUser.CREATOR);
        this.softwareInfo = in.readParcelable(SoftwareInfo.class.getClassLoader());
        this.buildVersion = in.readParcelable(Version.class.getClassLoader());
        this.buildNumber = in.readInt();
        this.configurationStatus = in.readInt();
        this.cloudEnvironment = in.readString();
        this.bluetoothAddress = in.readString();
        this.bluetoothEndpoints = in.readParcelable(BluetoothEndpointList.class.getClassLoader());
        this.sipNumber = in.readString();
        this.sipPassword = in.readString();
        this.sipProxyHost = in.readString();
        this.sipProxyPort = in.readInt();
        this.isSimulator = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild homes, and arrays of them, from a Parcel through the protected
     * constructor.
     */
    public static final Creator<SavantHome> CREATOR = new Creator<SavantHome>() {
        @Override
        public SavantHome createFromParcel(Parcel source) {
            return new SavantHome(source);
        }

        @Override
        public SavantHome[] newArray(int size) {
            return new SavantHome[size];
        }
    };
}
