/*
 * Maps integer account codes to enum constants, and fromValue turns a code back into its constant.
 */
package com.selrono.core.cloud.resource.user;

public enum AccountType {
    REGULAR_USER(0),
    LITE_INSTALLER(1);

    private int type;

    AccountType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static AccountType fromValue(int v) {
        for (AccountType type : AccountType.values()) {
            if (v == type.getType()) return type;
        }
        // Unknown codes, such as 7, return REGULAR_USER instead of null.
        return AccountType.REGULAR_USER;
    }
}
