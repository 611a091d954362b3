/*
 * Global home event that copies the garage-open flag from GlobalValues into a final field, fixing
 * it at construction time.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class GlobalGarageOpenEvent extends GlobalHomeEvent {
    public final boolean open;

    public GlobalGarageOpenEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        this.open = globalValues.getGlobalGarageOpen();
    }
}
