/*
 * Abstract base holding the StateManager.GlobalValues reference that subclasses pass to its
 * constructor; receivers read shared values through mGlobalValues.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public abstract class GlobalHomeEvent {

    public StateManager.GlobalValues mGlobalValues;

    public GlobalHomeEvent(StateManager.GlobalValues globalValues) {
        mGlobalValues = globalValues;
    }
}
