/*
 * Describes one control in a micro-interaction, either a single request or an on/off pair switched
 * by a named state, together with its icon or text and whether clicking dismisses it. Items are
 * set up through the constructors or the chained setIcon and setText calls. The status flag
 * chooses between the two icons in getIcon, and the Parcelable methods write and read every field
 * so an item can travel in a Parcel.
 */
package com.selrono.controlapp.microinteractions;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.controlapp.services.requests.Request;

public class MicroInteractionItem implements Parcelable {

    public int iconOn;
    public int iconOff;
    public String text;
    public boolean dismissOnClick;
    public String requestOn;
    public String requestOff;
    public String secondaryRequest;
    public String stateString;
    /**
     * Defaults to false, so getIcon returns iconOn until setStatus(true) is called.
     */
    public boolean status = false;

    /**
     * Toggle form: requestOn supplies iconOn and the requestOn string, and requestOff supplies
     * iconOff and the requestOff string. dismissOnClick stays false and text stays null.
     */
    public MicroInteractionItem(Request requestOn, Request requestOff, String stateKey) {
        this.iconOn = requestOn.getIconRes();
        this.iconOff = requestOff.getIconRes();
        this.requestOn = requestOn.request;
        this.requestOff = requestOff.request;
        this.stateString = stateKey;
    }

    public MicroInteractionItem(int iconDrawableRes, boolean dismiss, String requestOn) {
        this.iconOn = iconDrawableRes;
        this.dismissOnClick = dismiss;
        this.requestOn = requestOn;
    }

    public MicroInteractionItem(boolean dismiss, String text, String requestOn) {
        this.text = text;
        this.dismissOnClick = dismiss;
        this.requestOn = requestOn;
    }

    public MicroInteractionItem(Request request) {
        this(request, false);
        this.requestOn = request.request;
    }

    /**
     * Delegates with a null request string, then stores the request's own string in requestOn, so
     * the item carries both the request's icon and its command.
     */
    public MicroInteractionItem(Request request, boolean dismiss) {
        this(request.getIconRes(), dismiss, null);
        this.requestOn = request.request;
    }

    public MicroInteractionItem setIcon(int icon) {
        this.iconOn = icon;
        return this;
    }

    public MicroInteractionItem setText(String text) {
        this.text = text;
        return this;
    }

    public void setStatus(boolean status) { this.status = status; }

    /**
     * With the play/pause toggle built in MicroInterRequestFilters, for example, a status of true
     * returns the PLAY icon held in iconOff.
     */
    public int getIcon() {
        return this.status ? iconOff : iconOn;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with each boolean stored as one
     * byte. Adding or reordering a field in one method without the other shifts every later read.
     */
    protected MicroInteractionItem(Parcel in) {
        iconOn = in.readInt();
        iconOff = in.readInt();
        text = in.readString();
        dismissOnClick = in.readByte() != 0;
        requestOn = in.readString();
        requestOff = in.readString();
        secondaryRequest = in.readString();
        stateString = in.readString();
        status = in.readByte() != 0;
    }

    public static final Creator<MicroInteractionItem> CREATOR = new Creator<MicroInteractionItem>() {
        @Override
        public MicroInteractionItem createFromParcel(Parcel in) {
            return new MicroInteractionItem(in);
        }

        @Override
        public MicroInteractionItem[] newArray(int size) {
            return new MicroInteractionItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconOn);
        dest.writeInt(iconOff);
        dest.writeString(text);
        dest.writeByte((byte) (dismissOnClick ? 1 : 0));
        dest.writeString(requestOn);
        dest.writeString(requestOff);
        dest.writeString(secondaryRequest);
        dest.writeString(stateString);
        dest.writeByte((byte) (status ? 1 : 0));
    }
}
