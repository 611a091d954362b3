/*
 * Global home event with no fields of its own; receivers use the inherited GlobalValues reference
 * for details.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class LastConfiguredDeviceUpdateEvent extends GlobalHomeEvent {
    public LastConfiguredDeviceUpdateEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
    }
}
