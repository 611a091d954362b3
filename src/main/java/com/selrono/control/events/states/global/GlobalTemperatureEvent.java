/*
 * Global home event with no fields of its own; receivers read the temperature through the
 * inherited GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class GlobalTemperatureEvent extends GlobalHomeEvent {
    public GlobalTemperatureEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        mGlobalValues.getGlobalTemperature();
    }
}
