/*
 * Home status event carrying two flags that say whether the configuration and the permissions
 * changed.
 */
package com.selrono.control.events.systemstatus;

import com.selrono.core.discovery.SavantHome;

public class HomeReadyEvent extends HomeStatusEvent {

    public boolean configChanged;
    public boolean permissionsChanged;

    public HomeReadyEvent(SavantHome home, boolean configChanged, boolean permissionsChanged) {
        super(home);
        this.configChanged = configChanged;
        this.permissionsChanged = permissionsChanged;
    }
}
