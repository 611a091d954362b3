/*
 * Standalone event, not a GlobalHomeEvent, carrying only the isInstallWindow flag it is given.
 */
package com.selrono.control.events.states.global;

public class InstallWindowEvent {
    public boolean isInstallWindow;
    public InstallWindowEvent(boolean isInstallWindow) {
        this.isInstallWindow = isInstallWindow;
    }
}
