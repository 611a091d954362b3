/*
 * Home status event marking a connection start; it carries only the home.
 */
package com.selrono.control.events.systemstatus;

import com.selrono.core.discovery.SavantHome;

public class HomeConnectionStartEvent extends HomeStatusEvent {

    public HomeConnectionStartEvent(SavantHome home, boolean isAuthenticated) {
        super(home);
    }
}
