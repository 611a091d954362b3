/*
 * Standalone event type, not an EnvStateEvent, with no fields; only its class carries meaning.
 */
package com.selrono.control.events.states.env;

import com.selrono.core.state.StateManager;

public class ZoneTemperatureStateEvent {

    public ZoneTemperatureStateEvent(String zoneId, StateManager.EnvironmentalValues values, String temperature) {
    }
}
