/*
 * Global home event with no fields of its own; receivers read host OTA download progress through
 * the inherited GlobalValues reference.
 */
package com.selrono.control.events.states.global;

import com.selrono.core.state.StateManager;

public class OTAHostDownloadProgressEvent extends GlobalHomeEvent {
    public OTAHostDownloadProgressEvent(StateManager.GlobalValues globalValues) {
        super(globalValues);
        globalValues.getHostOTADownloadProgress();
    }
}
