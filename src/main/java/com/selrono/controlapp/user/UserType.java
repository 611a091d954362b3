/*
 * Defines the three user roles. Each role has a numeric code used for lookup and two string
 * resources: a role label and a default user name.
 */
package com.selrono.controlapp.user;

import android.content.Context;

import com.selrono.controlapp.R;

public enum UserType {

    GUEST(0, R.string.guest, R.string.guest_default_name),
    HOUSEHOLD(1, R.string.household, R.string.household_default_name),
    ADMIN(2, R.string.admin, R.string.admin_default_name);


    private int type;
    private int resId;
    private int defaultNameResId;

    UserType(int type, int resId, int defaultNameResId) {
        this.type = type;
        this.resId = resId;
        this.defaultNameResId = defaultNameResId;
    }

    /**
     * Searches all values for the matching numeric code, for example 2 gives ADMIN. An unknown
     * code such as 3 or -1 returns null, so callers must check the result.
     */
    public static UserType fromValue(int typeValue) {
        for (UserType type : UserType.values()) {
            if (typeValue == type.type) {
                return type;
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getText(Context context) {
        return context.getString(resId);
    }

    public String getDefaultName(Context context) { return context.getString(defaultNameResId);}
}
