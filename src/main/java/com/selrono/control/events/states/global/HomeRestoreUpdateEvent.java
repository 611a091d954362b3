/*
 * Global home event with no fields of its own; receivers check restore progress through the
 * inherited GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class HomeRestoreUpdateEvent extends GlobalHomeEvent {
    public HomeRestoreUpdateEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        mGlobalValues.isRestoreInProgress();
    }
}
