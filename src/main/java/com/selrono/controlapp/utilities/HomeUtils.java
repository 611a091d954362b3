/*
 * Static helpers that inspect a SavantHome: one takes the first admin from the home's pending
 * access request, and the other accepts a home by version and channel.
 */
package com.selrono.controlapp.utilities;

import com.selrono.core.cloud.SavantAccessRequest;
import com.selrono.core.data.user.SavantUser;
import com.selrono.core.discovery.SavantHome;

import java.util.List;

public final class HomeUtils {
    private HomeUtils(){}

    public static SavantUser getHomeAdmin(SavantHome home){
        if(home == null) {
            return null;
        }

        SavantAccessRequest pending = home.pendingAccessRequest;
        // Each link in the chain is checked, so a missing request, home or admin list, or an empty
        // list, returns null.
        if(pending != null && pending.pendingHome != null && pending.pendingHome.admins != null
                && !pending.pendingHome.admins.isEmpty()){
            List<SavantUser> admins = pending.pendingHome.admins;
            return admins.get(0);
        }
        return null;
    }

    public static boolean isValidHome(SavantHome home){
        // Version is null-checked before it is compared; version 2 on channel 0 passes, and
        // channel 1 fails whatever the version.
        return home != null && home.version != null && home.version >= 2 && home.channel != 1;
    }
}
