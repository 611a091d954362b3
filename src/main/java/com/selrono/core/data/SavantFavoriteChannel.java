/*
 * Builds the request messages for the "channelFavorites" app and models one favorite channel. Each
 * static builder fills a SavantMessages.DISRequest with the app name, a request verb and an
 * argument map keyed by the KEY_ constants, reading values straight from Channel fields. Channel
 * holds a channel's number, display text, callsigns, image reference, server id and service type.
 * It can cross processes as a Parcelable, supply image keys, act as a selectable item and convert
 * to a Station. parseGraceNoteChannel builds a Channel from a JSON listing entry, and
 * Channel.parseChannel routes JSON creation through it.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.selrono.core.connection.SavantMessages;
import com.selrono.core.data.selection.Selectable;
import com.selrono.core.data.stations.Station;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.json.JSONObject;

public class SavantFavoriteChannel {
    private final static String TAG = "SavantFavoriteChannel";

    /**
     * Set as the app on every request built here, so all favorites traffic is addressed to this
     * one app name.
     */
    public static final String DIS_APP = "channelFavorites";

    /**
     * Request verbs; each builder below sets one of these on its request.
     */
    public static final String REQUEST_CREATE = "CreateFavorite";
    public static final String REQUEST_UPDATE = "UpdateFavorite";
    public static final String REQUEST_REMOVE = "RemoveFavorite";
    public static final String REQUEST_ORDER  = "OrderFavorites";
    public static final String REQUEST_FETCH_ALL_IMAGE_KEYS = "FetchSystemImages";

    /**
     * Keys of the requestArguments maps built here; KEY_NAME carries Channel.channelDescription
     * and KEY_NUMBER carries channelNum.
     */
    public static final String KEY_ORDER = "order";
    public static final String KEY_HAS_CUSTOM_IMG = "hasCustomImage";
    public static final String KEY_NAME = "channelDescription";
    public static final String KEY_NUMBER = "channelNumber";
    public static final String KEY_IMAGE_REF = "imageRef";
    public static final String KEY_ID = "id";
    public static final String KEY_SVC_TYPE = "SVC_TYPE";
    public static final String KEY_AFFILIATE_CALLSIGN = "affiliateCallSign";
    public static final String KEY_CALLSIGN = "callsign";
    public static final String KEY_SHOW_CHANNEL_INFO = "showChannelInfo";

    /**
     * Removal sends only the server id; a null channel.id is still stored, since HashMap accepts
     * null values.
     */
    public static SavantMessages.DISRequest removeFavorite(Channel channel) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.app = DIS_APP;
        request.request = REQUEST_REMOVE;

        Map<Object, Object> arguments = new HashMap<>();
        arguments.put(KEY_ID, channel.id);
        request.requestArguments = arguments;
        return request;
    }

    /**
     * Unlike updateFavorite, no KEY_ID is sent. The five scalar fields are always put, even when
     * null, while imageRef, callsign and affiliateCallsign are left out of the map when null
     * instead of being sent as null.
     */
    public static SavantMessages.DISRequest createFavorite(Channel channel) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.app = DIS_APP;
        request.request = REQUEST_CREATE;

        Map<Object, Object> arguments = new HashMap<>();
        arguments.put(KEY_HAS_CUSTOM_IMG, channel.hasCustomImage);
        arguments.put(KEY_NAME, channel.channelDescription);
        arguments.put(KEY_NUMBER, channel.channelNum);
        arguments.put(KEY_SVC_TYPE, channel.svcType);
        arguments.put(KEY_SHOW_CHANNEL_INFO, channel.showChannelInfo);
        if(channel.imageRef != null)
            arguments.put(KEY_IMAGE_REF, channel.imageRef);
        if(channel.callsign != null)
            arguments.put(KEY_CALLSIGN, channel.callsign);
        if(channel.affiliateCallsign != null)
            arguments.put(KEY_AFFILIATE_CALLSIGN, channel.affiliateCallsign);
        request.requestArguments = arguments;
        return request;
    }

    /**
     * Same arguments as createFavorite plus KEY_ID, so the entry to change is picked by its server
     * id, not by its channel number.
     */
    public static SavantMessages.DISRequest updateFavorite(Channel channel) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.app = DIS_APP;
        request.request = REQUEST_UPDATE;

        Map<Object, Object> arguments = new HashMap<>();
        arguments.put(KEY_ID, channel.id);
        arguments.put(KEY_SVC_TYPE, channel.svcType);
        arguments.put(KEY_HAS_CUSTOM_IMG, channel.hasCustomImage);
        arguments.put(KEY_NAME, channel.channelDescription);
        arguments.put(KEY_NUMBER, channel.channelNum);
        arguments.put(KEY_SHOW_CHANNEL_INFO, channel.showChannelInfo);
        if(channel.imageRef != null)
            arguments.put(KEY_IMAGE_REF, channel.imageRef);
        if(channel.callsign != null)
            arguments.put(KEY_CALLSIGN, channel.callsign);
        if(channel.affiliateCallsign != null)
            arguments.put(KEY_AFFILIATE_CALLSIGN, channel.affiliateCallsign);

        request.requestArguments = arguments;
        return request;
    }

    /**
     * Returns null for an empty list, so callers must check before sending. The order list keeps
     * the list's own order, e.g. channels with ids a, b, c give [a, b, c], and the service type of
     * the whole request comes from the first channel only.
     */
    public static SavantMessages.DISRequest orderFavorites(List<Channel> channels) {
        if(!channels.isEmpty()) {
            SavantMessages.DISRequest request = new SavantMessages.DISRequest();
            request.app = DIS_APP;
            request.request = REQUEST_ORDER;

            Map<Object, Object> argumnets = new HashMap<>();

            List<String> order = new ArrayList<>();

            for(Channel channel : channels) {
                order.add(channel.id);
            }

            argumnets.put(KEY_ORDER, order);
            argumnets.put(KEY_SVC_TYPE, channels.get(0).svcType);
            request.requestArguments = argumnets;
            return request;
        }
        else {
            Log.w(TAG, "trying to order an empty item list");
            return null;
        }
    }


    /**
     * The caller's service id is first converted by SavantDevice.getGenericServiceIdForServiceId,
     * so the request carries that generic form rather than the raw id.
     */
    public static SavantMessages.DISRequest fetchAllBPImageKeys(String serviceId) {
        SavantMessages.DISRequest request = new SavantMessages.DISRequest();
        request.app = DIS_APP;
        request.request = REQUEST_FETCH_ALL_IMAGE_KEYS;
        request.requestArguments = new HashMap<>();
        request.requestArguments.put(KEY_SVC_TYPE, SavantDevice.getGenericServiceIdForServiceId(serviceId));
        return request;
    }

    /**
     * Identity (equals, hashCode and the Selectable id) rests on channelNum alone, while the id
     * field is the server key that the update, remove and order requests send.
     */
    public static class Channel implements Parcelable, ImageKeyProvider, Selectable {
        public String channelNum;
        public String imageRef;
        public String channelDescription;
        public String affiliateCallsign;
        public String callsign;
        public String id;
        public boolean hasCustomImage;
        /**
         * Set by parseGraceNoteChannel when the JSON entry has no channel number.
         */
        public boolean isCannedListGraceNote;
        public boolean showChannelInfo = false;

        public String svcType;

        public Channel() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; changing one side without
         * the other shifts every later field.
         */
        protected Channel(Parcel in) {
            channelNum = in.readString();
            imageRef = in.readString();
            channelDescription = in.readString();
            affiliateCallsign = in.readString();
            callsign = in.readString();
            id = in.readString();
            hasCustomImage = in.readByte() != 0;

            svcType = in.readString();
            isCannedListGraceNote = in.readByte() != 0;
            showChannelInfo = in.readByte() != 0;
        }

        /**
         * Field-by-field copy; isCannedListGraceNote is not among the copied fields, so the copy
         * keeps its default false.
         */
        public Channel(Channel other) {
            channelDescription = other.channelDescription;
            channelNum = other.channelNum;
            imageRef = other.imageRef;
            id = other.id;
            hasCustomImage = other.hasCustomImage;
            svcType = other.svcType;
            affiliateCallsign = other.affiliateCallsign;
            callsign = other.callsign;
            showChannelInfo = other.showChannelInfo;
        }

        public Channel(String channelNum, String imageRef) {
            this.channelNum = channelNum;
            this.imageRef = imageRef;
        }

        public Channel(String channelNum, String channelDescription, String imageRef) {
            this.channelNum = channelNum;
            this.imageRef = imageRef;
            this.channelDescription = channelDescription;
        }

        public Channel(String channelNum, String channelDescription, String imageRef, String id) {
            this.channelNum = channelNum;
            this.imageRef = imageRef;
            this.channelDescription = channelDescription;
            this.id = id;
        }

        /**
         * Drops a trailing "hd" in any letter case and then trims, e.g. "ESPN HD" becomes "ESPN "
         * and then "ESPN". The trim runs even when there is no suffix.
         */
        public void trimHDSuffix() {
            if(StringUtils.endsWithIgnoreCase(channelDescription, "hd")) {
                channelDescription = StringUtils.removeEndIgnoreCase(channelDescription, "hd");
            }
            channelDescription = channelDescription.trim();
        }

        /**
         * Falls back from the description to "Channel : " plus the number, then to Object's
         * default text, so a channel lacking both still prints something.
         */
        @Override
        public String toString() {
            if(!StringUtils.isEmpty(channelDescription)) {
                return channelDescription;
            } else if(channelNum != null) {
                return "Channel : " + channelNum;
            } else {
                return super.toString();
            }
        }

        @Override
        public String getImageKey() {
            return imageRef;
        }

        /**
         * Returns null when imageRef is null or empty; otherwise SavantImageManager classifies the
         * reference.
         */
        @Override
        public SavantImageManager.ImageType getImageType() {
            if(!TextUtils.isEmpty(imageRef)) {
                return SavantImageManager.getSavantImageType(imageRef);
            } else {
                return null;
            }
        }

        /**
         * Only references with the "favorites.bpImage." prefix count as global; a null reference
         * is not global.
         */
        @Override
        public boolean isGlobalImage() {
            return imageRef != null && imageRef.startsWith("favorites.bpImage.");
        }

        /**
         * Compares only channelNum, so entries with the same number but different ids or names are
         * equal, and so are two entries whose numbers are both null. hashCode below uses the same
         * single field to stay consistent.
         */
        @Override
        public boolean equals(Object obj) {
            if(obj != null && obj instanceof Channel) {
                Channel another = (Channel) obj;
                return new EqualsBuilder().append(channelNum, another.channelNum).isEquals();
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder().append(channelNum).toHashCode();
        }

        public Station toStation() {
            return new Station(channelDescription, channelNum, svcType, null, imageRef, false);
        }

        /**
         * The Selectable id is the channel number, not the server id field.
         */
        @Override
        public String id() {
            return channelNum;
        }

        @Override
        public String title() {
            return channelDescription;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order must match the Parcel constructor: six strings, the hasCustomImage byte, svcType,
         * then the two remaining flags as bytes.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(channelNum);
            dest.writeString(imageRef);
            dest.writeString(channelDescription);
            dest.writeString(affiliateCallsign);
            dest.writeString(callsign);
            dest.writeString(id);
            dest.writeByte((byte) (hasCustomImage ? 1 : 0));
            dest.writeString(svcType);
            dest.writeByte((byte) (isCannedListGraceNote ? 1 : 0));
            dest.writeByte((byte) (showChannelInfo ? 1 : 0));
        }

        public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
            @Override
            public Channel createFromParcel(Parcel in) {
                return new Channel(in);
            }

            @Override
            public Channel[] newArray(int size) {
                return new Channel[size];
            }
        };

        /**
         * JSON creation goes through parseGraceNoteChannel, so JSON-built channels follow its
         * field rules.
         */
        @JsonCreator
        public static Channel parseChannel(JSONObject obj) {
            return parseGraceNoteChannel(obj);
        }
    }

    /**
     * Missing strings come back from optString as "", not null. The description prefers
     * affiliateCallSign, then name, then callsign: {"callsign":"WABC","name":"ABC 7"} gives "ABC
     * 7", and adding "affiliateCallSign":"ABC" gives "ABC".
     */
    public static Channel parseGraceNoteChannel(JSONObject itemObject) {
        Channel c = new Channel();
        String channelNumber = itemObject.optString("channel");
        c.channelNum = channelNumber;

        // An entry with no channel number is marked as a canned-list entry; channelNum still holds
        // "".
        if(TextUtils.isEmpty(channelNumber)) {
            c.isCannedListGraceNote = true;
        }

        String callsign = itemObject.optString("callsign");
        String affiliateCallsign = itemObject.optString("affiliateCallSign");
        String name = itemObject.optString("name");

        boolean showChannelInfo = itemObject.optBoolean("showChannelInfo", false);

        c.showChannelInfo = showChannelInfo;
        c.callsign = callsign;
        c.affiliateCallsign = affiliateCallsign;
        c.channelDescription = TextUtils.isEmpty(affiliateCallsign) ? TextUtils.isEmpty(name) ? callsign : name : affiliateCallsign;

        // imageRef stays null when preferredImage is absent, but becomes "" when that object has
        // no "uri".
        JSONObject preferredImage = itemObject.optJSONObject("preferredImage");
        if(preferredImage != null) {
            c.imageRef = preferredImage.optString("uri");
        }

        // Every parsed channel is flagged as having a custom image, whatever the JSON holds.
        c.hasCustomImage = true;
        return c;
    }
}
