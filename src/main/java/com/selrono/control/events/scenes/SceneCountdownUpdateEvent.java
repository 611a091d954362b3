/*
 * Carries a string-to-string update map, held by reference rather than copied.
 */
package com.selrono.control.events.scenes;

import java.util.Map;

public class SceneCountdownUpdateEvent {

    public Map<String, String> update;

    public SceneCountdownUpdateEvent(Map<String, String> update) {
        this.update = update;
    }
}
