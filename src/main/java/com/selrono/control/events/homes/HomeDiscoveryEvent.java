/*
 * Carries an integer type code and a SavantHome; toString prints "Type: " and the code, then
 * "Home:" and the home, on two lines.
 */
package com.selrono.control.events.homes;

import com.selrono.core.discovery.SavantHome;

public class HomeDiscoveryEvent {
    public int type;
    public SavantHome home;

    public HomeDiscoveryEvent(int type, SavantHome home) {
        this.type = type;
        this.home = home;
    }

    @Override
    public String toString() {
        return  "Type: " + type + "\n" +
                "Home:" + home;
    }
}
