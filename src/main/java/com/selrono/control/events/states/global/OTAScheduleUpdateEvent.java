/*
 * Global home event for OTA schedule updates whose constructor takes one of two paths depending on
 * status.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

import java.util.List;

public class OTAScheduleUpdateEvent extends GlobalHomeEvent {
    public List<String> componentIds;

    public OTAScheduleUpdateEvent(StateManager.GlobalValues globalValues, int status) {
        super(globalValues);

        // Status 0 takes the host path and leaves componentIds null; any other status fills
        // componentIds from GlobalValues, which may itself be null or empty.
        if (status == 0) {
            globalValues.getHostOTAScheduleNeeded();
        } else {
            componentIds = globalValues.getOTAComponentIds();

            if (componentIds != null && !componentIds.isEmpty()) {

            }
        }
    }
}
