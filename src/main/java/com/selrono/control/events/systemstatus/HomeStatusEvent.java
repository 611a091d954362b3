/*
 * Abstract base that stores the home for every home status event subclass.
 */
package com.selrono.control.events.systemstatus;

import com.selrono.core.discovery.SavantHome;

public abstract class HomeStatusEvent {

    public SavantHome home;

    public HomeStatusEvent(SavantHome home) {
        this.home = home;
    }
}
