/*
 * Models an app user that can be built from a plain map, a JSONObject, another user or a Parcel,
 * and written back out as a map, a JSONObject or a Parcel. The formats do not carry the same
 * fields: the Parcel form omits token, secret and password. Equality and hashing rest on id alone,
 * while sorting uses the full name. The user also supplies an image key and a category derived
 * from email and permissions.
 */
package com.selrono.core.data.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.selrono.core.cloud.resource.user.AccountType;
import com.selrono.core.data.SavantPermissions;
import com.selrono.core.images.ImageKeyProvider;
import com.selrono.core.images.SavantImageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SavantUser implements Parcelable, Comparable<SavantUser>, ImageKeyProvider {
    public static final Parcelable.Creator<SavantUser> CREATOR = new Parcelable.Creator<SavantUser>() {
        public SavantUser createFromParcel(Parcel source) {
            return new SavantUser(source);
        }

        public SavantUser[] newArray(int size) {
            return new SavantUser[size];
        }
    };
    private static final String PIN_AUTH_KEY = "pinAuthRequired";
    private static final String AUTH_KEY = "authRequired";
    private static final String EMAIL_VERIFICATION_DATE = "emailVerificationDate";
    private static final String CREATED = "created";
    private static final String NAME_KEY = "user";
    public SavantPermissions permissions;
    public String id;
    public int type;
    public String email;
    public String profilePicUrl;
    public String firstName;
    public String lastName;
    public String secret;
    public String token;
    public String password;
    /**
     * Defaults to true when read from JSON without the key, but stays false from the no-arg and
     * map constructors.
     */
    public boolean pinCodeIsNull;
    public boolean authentication;
    public boolean pinAuthRequired;
    /**
     * Not written by toMap or toJSON and not copied by the copy constructor; checkIfCurrent sets
     * it on an existing object.
     */
    public boolean isCurrentUser;
    public long emailVerificationDate;
    public long created;

    public SavantUser() { }

    /**
     * Copies every field except isCurrentUser, which stays false. Permissions are wrapped in a new
     * SavantPermissions built from the source's. A null clone leaves all defaults.
     */
    public SavantUser(SavantUser clone) {
        if(clone != null){
            this.id = clone.id;
            this.type = clone.type;
            this.email = clone.email;
            this.token = clone.token;
            this.secret = clone.secret;
            this.password = clone.password;
            this.pinCodeIsNull = clone.pinCodeIsNull;
            this.firstName = clone.firstName;
            this.lastName = clone.lastName;
            this.profilePicUrl = clone.profilePicUrl;
            this.authentication = clone.authentication;
            this.pinAuthRequired = clone.pinAuthRequired;
            this.emailVerificationDate = clone.emailVerificationDate;
            this.created = clone.created;
            if (clone.permissions != null)
                this.permissions = new SavantPermissions(clone.permissions);
        }
    }

    /**
     * Reads the id from the "user" key, not "id", and does not read token, secret, password or
     * pinCodeIsNull. Values must already have the boxed types cast here (String, Integer, Boolean,
     * Long); any other type throws ClassCastException, except for permissions.
     */
    public SavantUser(Map<String, Object> map){
        if(map != null){
            this.id = (String) map.get(NAME_KEY);
            // A missing type falls back to the regular account type; the later typeObj check
            // assigns the same value again.
            this.type = map.get("type") != null ? (Integer) map.get("type") : AccountType.REGULAR_USER.getType(); // Set the default
            this.email = (String) map.get("email");
            this.firstName = (String) map.get("firstName");
            this.lastName = (String) map.get("lastName");
            this.profilePicUrl = (String) map.get("profilePicUrl");
            Boolean auth = (Boolean) map.get(AUTH_KEY);
            if(auth != null){
                this.authentication = auth;
            }
            Boolean pinAuth = (Boolean) map.get(PIN_AUTH_KEY);
            if(pinAuth != null){
                this.pinAuthRequired = pinAuth;
            }
            Object typeObj = map.get("type");
            if(typeObj != null){
                this.type = (Integer) typeObj;
            }

            Object veriObj = map.get(EMAIL_VERIFICATION_DATE);
            if(veriObj != null){
                // The cast requires a Long; an Integer here throws ClassCastException.
                this.emailVerificationDate = (long) veriObj;
            }
            Object creObj = map.get(CREATED);
            if(creObj != null){
                this.created = (long) creObj;
            }
            Map<String, Object> permissions = null;
            // A value that is not a Map is caught here and leaves permissions null.
            try { permissions = (Map<String, Object>) map.get("permissions"); } catch (Exception ignored) {}
            if (permissions != null)
                this.permissions = new SavantPermissions(permissions);
        }
    }

    @JsonCreator
    public SavantUser(JSONObject userObj) {
        if (userObj != null) {
            // optString also turns a numeric id into text, so 42 becomes "42". When "id" is
            // absent, getInt throws and leaves null, and "userId" is tried last.
            this.id = userObj.optString("id", null);
            if (this.id == null) {
                try {
                    this.id = ""+ userObj.getInt("id");
                } catch (Exception e) {
                    this.id = null;
                }
            }
            if (this.id == null)
                this.id = userObj.optString("userId", null);

            // A missing or non-numeric type becomes the regular account type.
            this.type = userObj.optInt("type", AccountType.REGULAR_USER.getType());
            this.email = userObj.optString("email", null);
            this.firstName = userObj.optString("firstName", null);
            this.lastName = userObj.optString("lastName", null);
            this.profilePicUrl = userObj.optString("profilePicUrl", null);
            this.authentication = userObj.optBoolean(AUTH_KEY);
            this.pinAuthRequired = userObj.optBoolean(PIN_AUTH_KEY);
            this.token = userObj.optString("cloudToken", null);
            if (this.token == null)
                this.token = userObj.optString("token", null);
            this.secret = userObj.optString("secretKey", null);
            if (this.secret == null)
                this.secret = userObj.optString("secret", null);
            this.password = userObj.optString("password", null);
            this.pinCodeIsNull = userObj.optBoolean("pinCodeIsNull", true);
            this.isCurrentUser = userObj.optBoolean("isCurrentUser", false);
            this.emailVerificationDate = userObj.optLong(EMAIL_VERIFICATION_DATE);
            this.created = userObj.optLong(CREATED);
            // optString turns a nested permissions object into its JSON text, which is parsed back
            // into a JSONObject. A missing or empty value skips parsing. Text that is not a JSON
            // object is logged and leaves permissions null.
            String permissionsString = userObj.optString("permissions");
            JSONObject permObj = null;
            if (!TextUtils.isEmpty(permissionsString)) {
                try {
                    permObj = new JSONObject(permissionsString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (permObj != null)
                this.permissions = new SavantPermissions(permObj);
        }
    }

    /**
     * Writes only non-null strings, so absent fields are missing keys rather than null values. The
     * id goes under both "user" and "id", and permissions go in as the SavantPermissions object
     * itself.
     */
    public Map<String, Object> toMap(){
        Map<String,Object> map = new HashMap<>();
        if (this.id != null) {
            map.put(NAME_KEY, this.id);
            map.put("id", this.id);
        }
        map.put("type", this.type);
        if (this.email != null)
            map.put("email", this.email);
        if (this.firstName != null)
            map.put("firstName", this.firstName);
        if (this.lastName != null)
            map.put("lastName", this.lastName);
        if (this.profilePicUrl != null)
            map.put("profilePicUrl", this.profilePicUrl);

        if (this.token != null)
            map.put("cloudToken", this.token);
        if (this.secret != null)
            map.put("secret", this.secret);
        if (this.password != null)
            map.put("password", this.password);
        map.put("pinCodeIsNull", this.pinCodeIsNull);
        map.put(EMAIL_VERIFICATION_DATE, emailVerificationDate);
        map.put(CREATED, created);
        if (this.permissions != null)
            map.put("permissions", this.permissions);
        map.put(AUTH_KEY, this.authentication);
        map.put(PIN_AUTH_KEY, this.pinAuthRequired);

        return map;
    }

    /**
     * Each put sits in its own try because JSONObject.put declares JSONException, so one failure
     * skips only that key. Putting a null value removes the key, so null fields are absent from
     * the result.
     */
    public JSONObject toJSON() {
        JSONObject userMap = new JSONObject();

        try {
            userMap.put("id", this.id);
        } catch (Exception ignored) { }
        try {
            userMap.put("type", this.type);
        } catch (Exception ignored) { }
        try {
            userMap.put("email", this.email);
        } catch (Exception ignored) { }
        try {
            userMap.put("firstName", this.firstName);
        } catch (Exception ignored) { }
        try {
            userMap.put("lastName", this.lastName);
        } catch (Exception ignored) { }
        try {
            userMap.put("profilePicUrl", this.profilePicUrl);
        } catch (Exception ignored) { }
        try {
            userMap.put("cloudToken", this.token);
        } catch (Exception ignored) { }
        try {
            userMap.put("secret", this.secret);
        } catch (Exception ignored) { }
        try {
            userMap.put("password", this.password);
        } catch (Exception ignored) { }
        try {
            userMap.put("pinCodeIsNull", this.pinCodeIsNull);
        } catch (Exception ignored) { }
        try {
            userMap.put(EMAIL_VERIFICATION_DATE, this.emailVerificationDate);
        } catch (Exception ignored) { }
        try {
            userMap.put(CREATED, this.created);
        } catch (Exception ignored) { }
        try {
            userMap.put(AUTH_KEY, this.authentication);
        } catch (Exception ignored) { }
        try {
            userMap.put(PIN_AUTH_KEY, this.pinAuthRequired);
        } catch (Exception ignored) { }
        try {
            userMap.put("permissions", this.permissions);
        } catch (Exception ignored) { }

        return userMap;
    }

    /**
     * Marks this user as current when both emails are set and equal, compared case-sensitively. If
     * current or either email is null, the previous flag is kept.
     */
    public void checkIfCurrent(SavantUser current) {
        if (current != null)
            if (current.email != null)
                if (this.email != null)
                    this.isCurrentUser = this.email.equals(current.email);
    }

    /**
     * Takes the first character of each non-empty name. For example, Ann and Lee give "AL", Ann
     * alone gives "A", and no names give an empty string.
     */
    public String getInitials() {
        StringBuilder builder = new StringBuilder();
        if(firstName != null && firstName.length() > 0){
            builder.append(firstName.charAt(0));
        }
        if(lastName != null && lastName.length() > 0){
            builder.append(lastName.charAt(0));
        }
        return builder.toString();
    }

    /**
     * A first name always adds a trailing space, so Ann with no last name gives "Ann ", and Lee
     * alone gives "Lee".
     */
    public String getFullname(){
        String name = "";
        if(firstName != null){
            name += firstName;
            name += " ";
        }
        if(lastName != null){
            name += lastName;
        }
        return name;
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (o != null) {
                return TextUtils.equals(this.id, ((SavantUser)o).id);
            }
        } catch (Exception ignored) { }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals; a null id hashes to 0.
        return this.id != null ? this.id.hashCode() : 0;
    }

    /**
     * Provides a strategy for returning a string representation of the user.  The order of precedence is:
     *
     * 1. A combination of the first name, a space, and the last name.
     * 2. Only the first name
     * 3. Only the last name
     * 4. The email address
     * 5. The unique user id
     *
     * @return a string representation of the user
     */
    @Override
    public String toString() {
        // Only null is checked, so an empty first name still wins over the email: firstName ""
        // with lastName null returns "".
        if (firstName != null && lastName != null)
            return this.firstName + " " + this.lastName;
        else if (this.firstName != null)
            return this.firstName;
        else if (this.lastName != null)
            return this.lastName;
        else if (this.email != null)
            return this.email;
        else if (this.id != null)
            return this.id;
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.profilePicUrl);
        dest.writeByte(this.authentication ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pinAuthRequired ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pinCodeIsNull ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCurrentUser ? (byte) 1 : (byte) 0);
        dest.writeLong(this.emailVerificationDate);
        dest.writeLong(this.created);
        dest.writeParcelable(this.permissions, flags);
    }

    private SavantUser(Parcel in) {
        this.id = in.readString();
        this.type = in.readInt();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.profilePicUrl = in.readString();
        this.authentication = in.readByte() != 0;
        this.pinAuthRequired = in.readByte() != 0;
        this.pinCodeIsNull = in.readByte() != 0;
        this.isCurrentUser = in.readByte() != 0;
        this.emailVerificationDate = in.readLong();
        this.created = in.readLong();
        this.permissions = in.readParcelable(SavantPermissions.class.getClassLoader());
    }

    @Override
    public int compareTo(SavantUser savantUser) {
        return this.getFullname().compareTo(savantUser.getFullname());
    }

    @Override
    public String getImageKey() {
        // A null id gives the key "user.null".
        return "user." + this.id;
    }

    @Override
    public boolean isGlobalImage() {
        return false;
    }

    @Override
    public SavantImageManager.ImageType getImageType() {
        return SavantImageManager.ImageType.USER_IMAGE;
    }

    /**
     * An empty or null email means LOCAL whatever the permissions. Otherwise admin outranks
     * remote, and with neither flag or no permissions the user is a GUEST.
     */
    public UserType getUserType() {
        if (TextUtils.isEmpty(this.email))
            return UserType.LOCAL;
        if (this.permissions != null) {
            if (this.permissions.admin)
                return UserType.ADMIN;
            else if (this.permissions.remote)
                return UserType.HOUSEHOLD;
        }
        return UserType.GUEST;
    }

    public enum UserType {
        ADMIN,
        HOUSEHOLD,
        GUEST,
        LOCAL
    }
}
