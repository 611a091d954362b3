/*
 * Global home event with no fields of its own; receivers read fan status through the inherited
 * GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class GlobalFanStatusEvent extends GlobalHomeEvent {

    public GlobalFanStatusEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        mGlobalValues.getGlobalFanStatus();
    }
}
