/*
 * Global home event that copies the door-unlocked flag out of GlobalValues when constructed, so
 * later state changes don't alter unlocked.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class GlobalDoorlockOpenEvent extends GlobalHomeEvent {
    public final boolean unlocked;

    public GlobalDoorlockOpenEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        this.unlocked = globalValues.getGlobalDoorUnlocked();
    }
}
