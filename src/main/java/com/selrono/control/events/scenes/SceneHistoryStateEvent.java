/*
 * Carries a list of scene ID strings, stored as given without copying.
 */
package com.selrono.control.events.scenes;

import java.util.List;

public class SceneHistoryStateEvent {

    public List<String> sceneIds;

    public SceneHistoryStateEvent(List<String> sceneIds) {
        this.sceneIds = sceneIds;
    }
}
