/*
 * Global home event with no fields of its own; receivers read host status through the inherited
 * GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class GlobalHostStatusEvent extends GlobalHomeEvent {


    public GlobalHostStatusEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        mGlobalValues.getGlobalHostStatus();
    }
}
