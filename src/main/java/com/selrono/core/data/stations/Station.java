/*
 * Holds one tunable station (call sign, channel, affiliate, image reference, HD flag and owning
 * service type), built from JSON, another Station, explicit values or a Parcel. apply turns the
 * channel into a service request whose name and arguments depend on the service type and sends it
 * through the shared SavantControl. It also supplies image lookup data and a display name that
 * prefers the affiliate call sign.
 */
package com.selrono.core.data.stations;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.selrono.control.SavantControl;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.service.Service;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;

import java.util.HashMap;

import org.json.JSONObject;

public class Station implements ImageKeyProvider, Parcelable {

    public String callsign;
    public String channel;
    public String imageRef;
    public boolean HD;

    public String serviceType;
    public String affiliate;

    /**
     * A null source leaves every field null and HD false.
     */
    public Station(Station station) {
        if(station != null) {
            this.callsign = station.callsign;
            this.affiliate = station.affiliate;
            this.channel = station.channel;
            this.imageRef = station.imageRef;
            this.HD = station.HD;
            this.serviceType = station.serviceType;
        }
    }
    /**
     * imageRef is not read from JSON and stays null; missing string keys become null rather than
     * empty, and a missing HD key reads as false.
     */
    public Station(JSONObject jo, String serviceType) {
        if(jo != null) {
            this.callsign = jo.optString("callSign", null);
            this.affiliate = jo.optString("affiliateCallSign", null);
            this.channel = jo.optString("channel", null);

            this.HD = jo.optBoolean("HD");
        }
        this.serviceType = serviceType;
    }
    public Station(JSONObject jo) {
        this(jo, null);
    }

    public Station(final String callsign, final String channel, final String serviceType, final String affiliateCallsign, final String imageRef, final boolean is_hd) {
        this.callsign = callsign;
        this.channel = channel;
        this.serviceType = serviceType;
        this.affiliate = affiliateCallsign;
        this.imageRef = imageRef;
        this.HD = is_hd;
    }

    /**
     * Prefers the affiliate; otherwise strips a trailing "HD" from the call sign and trims, so
     * "WABC HD" gives "WABC" and "HD" gives an empty string. With neither set, returns an empty
     * string.
     */
    public String getName() {
        if(affiliate != null) {
            return affiliate;
        } else {
            if(callsign != null) {
                if(callsign.endsWith("HD")) {
                    return callsign.substring(0, callsign.length() - "HD".length()).trim();
                } else {
                    return callsign;
                }
            } else {
                return "";
            }
        }
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Sends nothing when serviceType or channel is null, or when no shared SavantControl exists.
     */
    public void apply(Service service) {
        if(serviceType != null && channel != null) {
            SavantMessages.ServiceRequest serviceRequest = new SavantMessages.ServiceRequest(service);
            serviceRequest.requestArguments = new HashMap<>();
            switch(serviceType) {
                case "SVC_AV_SATELLITERADIO":
                    serviceRequest.request = "SetChannel";
                    serviceRequest.requestArguments.put("ChannelNumber", channel);
                    break;
                case "SVC_AV_AMRADIO":
                case "SVC_AV_FMRADIO":
                case "SVC_AV_MULTIBANDRADIO":
                    serviceRequest.request = "SetRadioFrequency";
                    // Radio channels split on the dot: "101.1" sends FrequencyWhole "101" and
                    // FrequencyPart "1", while "1010" or "101.1.5" sends the whole string as
                    // Frequency.
                    String[] freqs = channel.split("\\.");
                    if(freqs.length == 2) {
                        serviceRequest.requestArguments.put("FrequencyWhole", freqs[0]);
                        serviceRequest.requestArguments.put("FrequencyPart", freqs[1]);
                    } else {
                        serviceRequest.requestArguments.put("Frequency", channel);
                    }
                    break;
                default:
                    // Any other service type is treated as TV: "7.2" selects digital major 7 minor
                    // 2, while "7" selects analog. String.split drops trailing empty parts, so
                    // "7." yields one part and goes analog with ChannelNumber "7.".
                    String[] vals = channel.split("\\.");
                    if(vals.length == 2) {
                        serviceRequest.request = "ChannelDigitalSelect";
                        serviceRequest.requestArguments.put("MajorChannelNumber", vals[0]);
                        serviceRequest.requestArguments.put("MinorChannelNumber", vals[1]);
                    } else {
                        serviceRequest.request = "ChannelAnalogSelect";
                        serviceRequest.requestArguments.put("ChannelNumber", channel);
                    }
                    break;
            }
            SavantControl savantControl = SavantControl.shared();
            if(savantControl != null) {
                savantControl.sendMessage(serviceRequest);
            }
        }
    }

    public boolean isCableStation() {
        return serviceType != null && serviceType.equals("SVC_AV_TV");
    }

    public boolean isSatelliteStation() {
        return serviceType != null && serviceType.equals("SVC_AV_SATELLITETV");
    }

    @Override
    public String getImageKey() {
        return imageRef;
    }

    @Override
    public SavantImageManager.ImageType getImageType() {
        if(!TextUtils.isEmpty(imageRef)) {
            return SavantImageManager.getSavantImageType(imageRef);
        } else {
            return null;
        }
    }

    @Override
    public boolean isGlobalImage() {
        // Image references under the "favorites.bpImage." prefix are reported as global images.
        return imageRef != null && imageRef.startsWith("favorites.bpImage.");
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with HD as 1 or 0; changing
     * either method's order alone would shift every later field.
     */
    protected Station(Parcel in) {
        this.callsign = in.readString();
        this.channel = in.readString();
        this.imageRef = in.readString();
        this.serviceType = in.readString();
        this.HD = in.readInt() == 1;
        this.affiliate = in.readString();
    }

    @Override
    public int describeContents() {return 0;}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.callsign);
        parcel.writeString(this.channel);
        parcel.writeString(this.imageRef);
        parcel.writeString(this.serviceType);
        parcel.writeInt(this.HD ? 1 : 0);
        parcel.writeString(this.affiliate);
    }

    public static final Parcelable.Creator<Station> CREATOR = new Parcelable.Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel source) {
            return new Station(source);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };
}
