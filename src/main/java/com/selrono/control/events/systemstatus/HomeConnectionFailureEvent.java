/*
 * Home status event reporting a connection failure together with the failure count the caller
 * supplies.
 */
package com.selrono.control.events.systemstatus;

import com.selrono.core.discovery.SavantHome;

public class HomeConnectionFailureEvent extends HomeStatusEvent {

    public int failCount;

    public HomeConnectionFailureEvent(SavantHome home, int failCount) {
        super(home);
        this.failCount = failCount;
    }
}
