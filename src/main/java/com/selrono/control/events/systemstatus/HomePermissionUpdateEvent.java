/*
 * Home status event signalling a permission update; an instance holds only the home.
 */
package com.selrono.control.events.systemstatus;

import com.selrono.core.data.SavantPermissions;
import com.selrono.core.discovery.SavantHome;

public class HomePermissionUpdateEvent extends HomeStatusEvent {

    public HomePermissionUpdateEvent(SavantHome home, SavantPermissions permissions) {
        super(home);
    }
}
