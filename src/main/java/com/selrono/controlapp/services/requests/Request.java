/*
 * Holds one remote-control command string plus optional string and drawable resource IDs for its
 * label, sub-label and icon, and a flag saying whether its tile draws a background. Identity rests
 * on the command string alone, so equals, hashCode and toString ignore the resources. The
 * Parcelable methods write and read the command, icon and label as a fixed sequence.
 */
package com.selrono.controlapp.services.requests;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class Request implements Parcelable {
    /**
     * The command sent to the service; it is also the label fallback and the only field used for
     * equality.
     */
    public final String request;
    private int iconRes;
    private int labelRes;
    private int subLabelRes;
    /**
     * True by default; RequestUtils clears it only for the blank filler tiles it adds to reach a
     * nine-tile grid.
     */
    private boolean shouldHaveBackground = true;

    /**
     * Reads fields in the same order writeToParcel writes them: string, then icon, then label.
     */
    protected Request(Parcel in) {
        request = in.readString();
        iconRes = in.readInt();
        labelRes = in.readInt();
    }

    public Request(String request) {
        this.request = request;
    }

    public void setLabelRes(@StringRes int labelRes) {
        this.labelRes = labelRes;
    }

    public void setSubLabelRes(@StringRes int subLabelRes) {
        this.subLabelRes = subLabelRes;
    }

    /**
     * A zero labelRes means no label was set, so the raw command is shown; for example a Request
     * built from "PLAY" with no label resolves to "PLAY".
     */
    public String getLabel(Context context) {
        String label = null;
        if (labelRes != 0) {
            label = context.getString(labelRes);
        }
        return label == null ? request : label;
    }

    public String getSubLabel(Context context) {
        return subLabelRes != 0 ? context.getString(subLabelRes) : null;
    }

    public void setIconRes(@DrawableRes int iconRes) {
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    void setShouldHaveBackground(boolean shouldHaveBackground) {
        this.shouldHaveBackground = shouldHaveBackground;
    }

    public boolean getShouldHaveBackground() {
        return shouldHaveBackground;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .append("request", request)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Request request1 = (Request) o;

        // Two requests with the same command are equal even if their icons or labels differ, which
        // lets RequestUtils find a command by indexOf with a freshly built Request.
        return new EqualsBuilder()
                .append(request, request1.request)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37)
                .append(request)
                .toHashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(request);
        dest.writeInt(iconRes);
        dest.writeInt(labelRes);
    }

    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
