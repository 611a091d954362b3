/*
 * Global home event with no fields of its own; receivers read the brightness level through the
 * inherited GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class GlobalBrightnessEvent extends GlobalHomeEvent {

    public GlobalBrightnessEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        mGlobalValues.getGlobalBrightnessLevel();
    }
}
