/*
 * Global home event with no fields of its own; receivers read host OTA status through the
 * inherited GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class OTAHostStatusEvent extends GlobalHomeEvent {
    public OTAHostStatusEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        globalValues.getHostOTAStatus();
    }
}
