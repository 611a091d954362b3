/*
 * Holds one Sonos group, made of a household id, a leader name and the follower names, and can be
 * passed between Android components as a Parcelable. parseSonosGroups flattens a two-level JSON
 * object, mapping household id to leader to an array of followers, into one group per leader. The
 * read order in the Parcel constructor must match the write order in writeToParcel.
 */
package com.selrono.control.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.selrono.control.utility.JSONLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonosGroup implements Parcelable {

    public String houseHoldId;
    public String leader;
    /**
     * The list starts empty so a new group can be filled with add; the Parcel constructor replaces
     * it with the list it reads.
     */
    public List<String> followers = new ArrayList<>();

    public SonosGroup() {

    }

    protected SonosGroup(Parcel in) {
        houseHoldId = in.readString();
        leader = in.readString();
        // These reads must stay in the same order and use the same types as the writes in
        // writeToParcel, or the fields end up swapped.
        followers = in.createStringArrayList();
    }

    public static final Creator<SonosGroup> CREATOR = new Creator<SonosGroup>() {
        @Override
        public SonosGroup createFromParcel(Parcel in) {
            return new SonosGroup(in);
        }

        @Override
        public SonosGroup[] newArray(int size) {
            return new SonosGroup[size];
        }
    };

    public static List<SonosGroup> parseSonosGroups(JSONObject jsonObject) throws JSONException {

        // A null object yields an empty list, never null.
        List<SonosGroup> groups = new ArrayList<>();

        if (jsonObject != null) {

            // first level is household id //
            Iterator<String> householdIterator = jsonObject.keys();

            while (householdIterator.hasNext()) {

                String id = householdIterator.next();

                // A value that is not an object makes getJSONObject throw JSONException, which
                // discards all groups parsed so far.
                JSONObject sonosHousehold = jsonObject.getJSONObject(id);

                // second level is the name of the leader //
                Iterator<String> sonosHouseholdIterator = sonosHousehold.keys();

                while (sonosHouseholdIterator.hasNext()) {

                    SonosGroup group = new SonosGroup();
                    group.houseHoldId = id;
                    // For {"H1": {"Kitchen": ["Kitchen", "Den"]}} this produces one group with
                    // household H1, leader Kitchen and followers [Kitchen, Den]. Room matching
                    // elsewhere checks followers only.
                    group.leader = sonosHouseholdIterator.next();

                    JSONArray groupIds = sonosHousehold.getJSONArray(group.leader);
                    group.followers.addAll(JSONLoader.JSONArrayToList(groupIds, String.class));

                    groups.add(group);
                }

            }
        }

        return groups;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel layout that the protected constructor reads
        // back.
        dest.writeString(houseHoldId);
        dest.writeString(leader);
        dest.writeStringList(followers);
    }
}
