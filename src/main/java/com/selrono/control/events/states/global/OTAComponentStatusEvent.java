/*
 * Global home event with no fields of its own; receivers read component OTA activity through the
 * inherited GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class OTAComponentStatusEvent extends GlobalHomeEvent {
    public OTAComponentStatusEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        globalValues.getComponentsOTAActive();
    }
}
