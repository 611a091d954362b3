/*
 * Provides the State for injection as a settings-backed PersistentState.
 */
package com.selrono.platform.ota.Session;

public class SessionModule {

    public State provideState() {
        return new PersistentState();
    }
}
