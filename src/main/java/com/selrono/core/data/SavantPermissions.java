/*
 * Holds a user's access rights: admin, remote and notification flags plus room and service-type
 * blacklists, with per-area allow flags derived from the service blacklist. Each public
 * constructor fills the base fields from its source (defaults, a Map, another instance or a
 * JSONObject) and then calls initServicePermission. That call must come after the blacklists are
 * set, because every allow flag is computed from them. toMap, toJSON and the Parcel pair write the
 * data back out. Equality and hashing use only the base fields and blacklists, while the Parcel
 * form also carries the derived flags and restores them as written.
 */
package com.selrono.core.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.selrono.control.utility.JSONUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavantPermissions implements Parcelable, Comparable<SavantPermissions> {
    public boolean admin, remote, notifications;

    /**
     * A null list means no list; every check here treats it as nothing restricted.
     */
    public List<String> roomBlacklist, serviceTypeBlacklist;

    /**
     * Derived flags that are true when the matching service id is not blacklisted. They do not
     * follow later edits to serviceTypeBlacklist unless initServicePermission runs again.
     */
    public boolean allowAV;
    public boolean allowLighting;
    public boolean allowShades;
    public boolean allowClimate;
    public boolean allowSecurity;
    public boolean allowCameras;
    public boolean allowGarageDoors;
    public boolean allowDoorLocks;
    public boolean allowEntries;
    public boolean allowEnergy;

    /**
     * Defaults to full access with empty blacklists, so every allow flag is true.
     */
    public SavantPermissions() {
        admin = true;
        remote = true;
        notifications = true;
        roomBlacklist = new ArrayList<>();
        serviceTypeBlacklist = new ArrayList<>();

        initServicePermission();
    }

    /**
     * Each entry is read in its own try, so a missing key or wrong type leaves only that field at
     * its default. A missing "admin" yields null, unboxing it throws, the throw is caught, and
     * admin stays false. Blacklists take the map's list object itself and stay null when the key
     * is absent.
     */
    public SavantPermissions(Map<String, Object> map) {
        if ( map != null ) {
            try {
                admin = (boolean) map.get("admin");
            } catch (Exception ignored) {
            }

            try {
                remote = (boolean) map.get("remote");
            } catch (Exception ignored) {
            }

            try {
                notifications = (boolean) map.get("notifications");
            } catch (Exception ignored) {
            }

            try {
                roomBlacklist = (List<String>) map.get("zoneBlacklist");
            } catch (Exception ignored) {
            }

            try {
                serviceTypeBlacklist = (List<String>) map.get("serviceBlacklist");
            } catch (Exception ignored) {
            }
        }

        initServicePermission();
    }

    /**
     * Copies the blacklists into new ArrayLists so later edits to one instance leave the other
     * alone; a null list stays null. Allow flags are recomputed, not copied.
     */
    public SavantPermissions(SavantPermissions other) {
        admin = other.admin;
        remote = other.remote;
        notifications = other.notifications;

        if (other.roomBlacklist != null)
            roomBlacklist = new ArrayList<>(other.roomBlacklist);

        if (other.serviceTypeBlacklist != null)
            serviceTypeBlacklist = new ArrayList<>(other.serviceTypeBlacklist);

        initServicePermission();
    }

    /**
     * optBoolean yields false for absent keys. With a null object the flags stay false and the
     * blacklists stay null, so initServicePermission then sets every allow flag true.
     */
    @JsonCreator
    public SavantPermissions(JSONObject permission) {
        if(permission != null) {
            admin = permission.optBoolean("admin");
            remote = permission.optBoolean("remote");
            notifications = permission.optBoolean("notifications");
            roomBlacklist = JSONUtils.toList(permission.optJSONArray("zoneBlacklist"));
            serviceTypeBlacklist = JSONUtils.toList(permission.optJSONArray("serviceBlacklist"));
        }

        initServicePermission();
    }

    /**
     * Security is allowed only when neither the plain nor the user-login security system id is
     * blacklisted. AV goes through avAllowed, which looks only for the "SVC_AV" entry.
     */
    public void initServicePermission() {
        allowAV = avAllowed();
        allowLighting = !serviceIDIsRestricted("SVC_ENV_LIGHTING");
        allowCameras = !serviceIDIsRestricted("SVC_ENV_SECURITYCAMERA");
        allowClimate = !serviceIDIsRestricted("SVC_ENV_HVAC");
        allowSecurity = !(serviceIDIsRestricted("SVC_ENV_SECURITYSYSTEM") || serviceIDIsRestricted("SVC_ENV_USERLOGIN_SECURITYSYSTEM"));
        allowShades = !serviceIDIsRestricted("SVC_ENV_SHADE");
        allowGarageDoors = !serviceIDIsRestricted("SVC_ENV_GARAGE");
        allowDoorLocks = !serviceIDIsRestricted("SVC_ENV_DOORLOCK");
        allowEntries = !serviceIDIsRestricted("SVC_ENV_ENTRY");
        allowEnergy = !serviceIDIsRestricted("SVC_ENV_ENERGYMONITOR");
    }

    /**
     * Jackson writes instances as this map. Null blacklists are left out rather than stored as
     * null, and the keys match those the Map constructor reads, so the map can be fed back in.
     */
    @JsonValue
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("admin", admin);
        map.put("remote", remote);
        map.put("notifications", notifications);
        if ( roomBlacklist != null )
            map.put("zoneBlacklist", roomBlacklist);

        if ( serviceTypeBlacklist != null )
            map.put("serviceBlacklist", serviceTypeBlacklist);

        return map;
    }

    /**
     * Mirrors toMap with JSON types; a blacklist key is added only when JSONUtils.toJSONArray
     * returns non-null. On JSONException the trace is printed and the partly filled object is
     * still returned.
     */
    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("admin", admin);
            obj.put("remote", remote);
            obj.put("notifications", notifications);

            JSONArray roomBlacklistArray = JSONUtils.toJSONArray(roomBlacklist);
            if ( roomBlacklistArray != null )
                obj.put("zoneBlacklist", roomBlacklistArray);

            JSONArray serviceTypeArray = JSONUtils.toJSONArray(serviceTypeBlacklist);
            if ( serviceTypeArray != null )
                obj.put("serviceBlacklist", serviceTypeArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * Compares the three flags and then the blacklists; allow flags are not compared. For any
     * other type this falls back to Object identity.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof  SavantPermissions) {
            SavantPermissions permissions = (SavantPermissions) obj;

            if(admin != permissions.admin)
                return false;

            if(remote != permissions.remote)
                return false;

            if(notifications != permissions.notifications)
                return false;

            return blacklistsEqual(permissions);
        }

        return super.equals(obj);
    }

    /**
     * Folds in the same five fields equals checks, with 31 as the multiplier; a null list adds 0.
     */
    @Override
    public int hashCode() {
        int result = admin ? 1 : 0;
        result = 31 * result + (remote ? 1 : 0);
        result = 31 * result + (notifications ? 1 : 0);
        result = 31 * result + (roomBlacklist != null ? roomBlacklist.hashCode() : 0);
        result = 31 * result + (serviceTypeBlacklist != null ? serviceTypeBlacklist.hashCode() : 0);
        return result;
    }

    /**
     * Lists are compared element by element in order, so [a, b] and [b, a] differ. When either
     * side is null, the reference check passes only if both are null, so null and an empty list
     * differ. A null argument gives false.
     */
    public boolean blacklistsEqual(SavantPermissions permissions) {
        if (permissions != null) {
            if (roomBlacklist != null && permissions.roomBlacklist != null) {
                if (!roomBlacklist.equals(permissions.roomBlacklist))
                    return false;
            } else if (roomBlacklist != permissions.roomBlacklist)
                return false;

            if (serviceTypeBlacklist != null && permissions.serviceTypeBlacklist != null) {
                if (!serviceTypeBlacklist.equals(permissions.serviceTypeBlacklist))
                    return false;
            } else if (serviceTypeBlacklist != permissions.serviceTypeBlacklist)
                return false;

            return true;
        }

        return false;
    }

    //does zone blacklist contain room?
    public boolean roomIsRestricted(String roomId) {
        return roomId != null && roomBlacklist != null && roomBlacklist.contains(roomId);
    }

    //does blacklist contain each room?
    public boolean isZoneRestricted(List<String> roomIds) {
        // An empty roomIds gives false, even though containsAll would accept it.
        return roomIds != null && !roomIds.isEmpty() && roomBlacklist != null && roomBlacklist.containsAll(roomIds);
    }

    /**
     * Any id starting with "SVC_AV" is checked against the single "SVC_AV" entry, so "SVC_AV_TV"
     * is restricted only when "SVC_AV" is listed; other ids need an exact match.
     */
    public boolean serviceIDIsRestricted(String serviceID) {
        if(serviceID != null && serviceTypeBlacklist != null) {
            if(serviceID.startsWith("SVC_AV")) {
                return serviceTypeBlacklist.contains("SVC_AV");
            }
            else {
                return serviceTypeBlacklist.contains(serviceID);
            }
        }

        return false;
    }

    public boolean avAllowed() {
        return serviceTypeBlacklist == null ||
                !serviceTypeBlacklist.contains("SVC_AV");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base fields, then all ten allow flags as bytes; the Parcel constructor reads them
     * back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeByte((byte) (remote ? 1 : 0));
        dest.writeByte((byte) (notifications ? 1 : 0));
        dest.writeStringList(roomBlacklist);
        dest.writeStringList(serviceTypeBlacklist);
        dest.writeByte((byte) (allowAV ? 1 : 0));
        dest.writeByte((byte) (allowLighting ? 1 : 0));
        dest.writeByte((byte) (allowShades ? 1 : 0));
        dest.writeByte((byte) (allowClimate ? 1 : 0));
        dest.writeByte((byte) (allowSecurity ? 1 : 0));
        dest.writeByte((byte) (allowCameras ? 1 : 0));
        dest.writeByte((byte) (allowGarageDoors ? 1 : 0));
        dest.writeByte((byte) (allowDoorLocks ? 1 : 0));
        dest.writeByte((byte) (allowEntries ? 1 : 0));
        dest.writeByte((byte) (allowEnergy ? 1 : 0));
    }

    @Override
    public String toString() {
        return toJSON().toString();
    }

    /**
     * createStringArrayList gives null for a list written as null, so null blacklists survive the
     * round trip. The allow flags are read back rather than rebuilt by initServicePermission.
     */
    protected SavantPermissions(Parcel in) {
        admin = in.readByte() != 0;
        remote = in.readByte() != 0;
        notifications = in.readByte() != 0;
        roomBlacklist = in.createStringArrayList();
        serviceTypeBlacklist = in.createStringArrayList();

        allowAV = in.readByte() != 0;
        allowLighting = in.readByte() != 0;
        allowShades = in.readByte() != 0;
        allowClimate = in.readByte() != 0;
        allowSecurity = in.readByte() != 0;
        allowCameras = in.readByte() != 0;
        allowGarageDoors = in.readByte() != 0;
        allowDoorLocks = in.readByte() != 0;
        allowEntries = in.readByte() != 0;
        allowEnergy = in.readByte() != 0;
    }

    public static final Creator<SavantPermissions> CREATOR = new Creator<SavantPermissions>() {
        @Override
        public SavantPermissions createFromParcel(Parcel in) {
            return new SavantPermissions(in);
        }

        @Override
        public SavantPermissions[] newArray(int size) {
            return new SavantPermissions[size];
        }
    };

    /**
     * Returns 0 when equals holds and 1 otherwise, so it only tells equal from unequal and gives
     * no ordering.
     */
    @Override
    public int compareTo(SavantPermissions another) {
        return equals(another) ? 0 : 1;
    }
}
