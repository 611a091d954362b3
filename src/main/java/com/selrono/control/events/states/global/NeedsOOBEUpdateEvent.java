/*
 * Global home event with no fields of its own; receivers check the OOBE flag through the inherited
 * GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class NeedsOOBEUpdateEvent extends GlobalHomeEvent {
    public NeedsOOBEUpdateEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        mGlobalValues.needsOOBEUpdate();
    }
}
