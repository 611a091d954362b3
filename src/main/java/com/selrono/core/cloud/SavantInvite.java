package com.selrono.core.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.data.user.SavantUser;

import org.json.JSONObject;

/**
 * An invitation to join a home, as the cloud lists it in a home's "invitation" object:
 * {@code {"id": "...", "message": "...", "inviter": {user}}}. The message is optional.
 */
public class SavantInvite implements Parcelable {

    public String id;
    public String message;
    public SavantUser inviter;

    public SavantInvite(JSONObject invitation) {
        if (invitation != null) {
            id = invitation.optString("id", null);
            // isNull keeps a JSON null from becoming the text "null".
            message = invitation.isNull("message") ? null : invitation.optString("message", null);
            JSONObject inviterJSON = invitation.optJSONObject("inviter");
            if (inviterJSON != null) {
                inviter = new SavantUser(inviterJSON);
            }
        }
    }

    protected SavantInvite(Parcel in) {
        id = in.readString();
        message = in.readString();
        inviter = in.readParcelable(SavantUser.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(message);
        dest.writeParcelable(inviter, flags);
    }

    public static final Creator<SavantInvite> CREATOR = new Creator<SavantInvite>() {
        @Override
        public SavantInvite createFromParcel(Parcel source) {
            return new SavantInvite(source);
        }

        @Override
        public SavantInvite[] newArray(int size) {
            return new SavantInvite[size];
        }
    };
}
