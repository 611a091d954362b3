/*
 * Global home event with no fields of its own; receivers read light status through the inherited
 * GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class GlobalLightStatusEvent extends GlobalHomeEvent {

    public GlobalLightStatusEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        mGlobalValues.getGlobalLightStatus();
    }
}
