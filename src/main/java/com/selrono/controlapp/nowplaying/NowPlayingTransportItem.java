/*
 * Describes one transport button of a now-playing card: icons, tints and request strings for its
 * on and off states, an optional secondary request and a state type string. Constructors fill
 * these from Request objects, and createTransportItems makes plain single-request buttons from a
 * list. The class is Parcelable so the buttons can be passed in a Bundle or Intent. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.selrono.controlapp.nowplaying;

import android.graphics.PorterDuff;
import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.controlapp.services.requests.Request;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NowPlayingTransportItem implements Parcelable {

    public int iconOn = 0;
    public int iconOff;
    public int tintOn;
    public int tintOff;
    public String requestOn = "";
    public String requestOff;
    public String secondaryRequest;
    public String stateType;
    public PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
    public Map<Object, Object> arguments;
    /**
     * Defaults to true and travels through the parcel as a single byte, 1 or 0.
     */
    public boolean status = true;

    public NowPlayingTransportItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch would shift
     * values into the wrong fields. tintMode and arguments are not in the parcel and keep their
     * initial values.
     */
    protected NowPlayingTransportItem(Parcel in) {
        iconOn = in.readInt();
        iconOff = in.readInt();
        tintOn = in.readInt();
        tintOff = in.readInt();
        requestOn = in.readString();
        requestOff = in.readString();
        secondaryRequest = in.readString();
        stateType = in.readString();
        status = in.readByte() != 0;
    }

    /**
     * Single-state button: only the on icon and on request are set, and the off fields stay 0 or
     * null.
     */
    public NowPlayingTransportItem(Request primaryRequest) {
        iconOn = primaryRequest.getIconRes();
        requestOn = primaryRequest.request;
    }

    /**
     * The second request goes to secondaryRequest, not to the off state, so iconOff and requestOff
     * stay unset.
     */
    public NowPlayingTransportItem(Request primaryRequest, Request secondaryRequest) {
        iconOn = primaryRequest.getIconRes();
        requestOn = primaryRequest.request;
        this.secondaryRequest = secondaryRequest.request;
    }

    /**
     * Two-state button: the second request supplies the off icon and off request, and stateType is
     * stored as given.
     */
    public NowPlayingTransportItem(Request primaryRequest, Request secondaryRequest, String stateType) {
        iconOn = primaryRequest.getIconRes();
        iconOff = secondaryRequest.getIconRes();
        requestOn = primaryRequest.request;
        requestOff = secondaryRequest.request;
        this.stateType = stateType;
    }

    /**
     * Same as the three-argument form plus tints, with colourOn going to tintOn and colourOff
     * going to tintOff.
     */
    public NowPlayingTransportItem(Request primaryRequest, Request secondaryRequest, int colourOn, int colourOff, String stateType) {
        iconOn = primaryRequest.getIconRes();
        iconOff = secondaryRequest.getIconRes();
        requestOn = primaryRequest.request;
        requestOff = secondaryRequest.request;
        this.tintOn = colourOn;
        this.tintOff = colourOff;
        this.stateType = stateType;
    }

    /**
     * Keeps the input order and makes one single-state button per Request; an empty list gives an
     * empty result.
     */
    public static LinkedList<NowPlayingTransportItem> createTransportItems(List<Request> items) {
        LinkedList<NowPlayingTransportItem> nowPlayingTransportItems = new LinkedList<>();
        for (Request service : items) {
            NowPlayingTransportItem item = new NowPlayingTransportItem(service);
            nowPlayingTransportItems.add(item);
        }
        return nowPlayingTransportItems;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconOn);
        dest.writeInt(iconOff);
        dest.writeInt(tintOn);
        dest.writeInt(tintOff);
        dest.writeString(requestOn);
        dest.writeString(requestOff);
        dest.writeString(secondaryRequest);
        dest.writeString(stateType);
        dest.writeByte((byte) (status ? 1 : 0));
    }

    /**
     * Required by Parcelable; it rebuilds items through the Parcel constructor and sizes arrays
     * for typed reads.
     */
    public static final Creator<NowPlayingTransportItem> CREATOR = new Creator<NowPlayingTransportItem>() {
        @Override
        public NowPlayingTransportItem createFromParcel(Parcel in) {
            return new NowPlayingTransportItem(in);
        }

        @Override
        public NowPlayingTransportItem[] newArray(int size) {
            return new NowPlayingTransportItem[size];
        }
    };
}
