package com.selrono.core.cloud;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.core.discovery.SavantHome;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A request by the signed-in user to join a home, as the cloud lists it:
 * {@code {"id": "...", "home": {home}}}. The home carries the admins who can answer it.
 */
public class SavantAccessRequest implements Parcelable {

    public String id;
    public SavantHome pendingHome;

    public SavantAccessRequest(JSONObject request) {
        if (request != null) {
            id = request.optString("id", null);
            JSONObject homeJSON = request.optJSONObject("home");
            if (homeJSON != null) {
                pendingHome = new SavantHome(homeJSON);
            }
        }
    }

    /**
     * Null input gives an empty list. Entries that are not objects or have no id are skipped.
     */
    public static List<SavantAccessRequest> fromJSONArray(JSONArray requests) {
        List<SavantAccessRequest> list = new ArrayList<>();
        if (requests != null) {
            for (int i = 0; i < requests.length(); i++) {
                JSONObject requestJSON = requests.optJSONObject(i);
                if (requestJSON != null) {
                    SavantAccessRequest request = new SavantAccessRequest(requestJSON);
                    if (request.id != null) {
                        list.add(request);
                    }
                }
            }
        }
        return list;
    }

    protected SavantAccessRequest(Parcel in) {
        id = in.readString();
        pendingHome = in.readParcelable(SavantHome.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(pendingHome, flags);
    }

    public static final Creator<SavantAccessRequest> CREATOR = new Creator<SavantAccessRequest>() {
        @Override
        public SavantAccessRequest createFromParcel(Parcel source) {
            return new SavantAccessRequest(source);
        }

        @Override
        public SavantAccessRequest[] newArray(int size) {
            return new SavantAccessRequest[size];
        }
    };
}
