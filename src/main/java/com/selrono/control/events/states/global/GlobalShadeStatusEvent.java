/*
 * Global home event that copies the shade status flag from GlobalValues into status when
 * constructed, so later state changes don't alter it.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class GlobalShadeStatusEvent extends GlobalHomeEvent {
    public boolean status;

    public GlobalShadeStatusEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        status = globalValues.getGlobalShadeStatus();
    }
}
