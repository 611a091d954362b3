/*
 * Global home event pairing a vendor string with its authorization result, both stored as passed
 * in, next to the GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class OAuthAuthorizedEvent extends GlobalHomeEvent {
    public String vendor;
    public boolean isAuthorized;

    public OAuthAuthorizedEvent(String vendor, boolean isAuth, StateManager.GlobalValues globalValues) {
        super(globalValues);
        this.vendor = vendor;
        this.isAuthorized = isAuth;
    }
}
