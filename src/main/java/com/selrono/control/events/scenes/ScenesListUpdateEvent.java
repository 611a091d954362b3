/*
 * Carries a SceneItem list by reference; listeners tell it apart from ScenesInternalUpdateEvent by
 * its class alone.
 */
package com.selrono.control.events.scenes;

import com.selrono.control.messaging.SavantScene;

import java.util.List;

public class ScenesListUpdateEvent {

    public List<SavantScene.SceneItem> scenes;

    public ScenesListUpdateEvent(List<SavantScene.SceneItem> scenes) {
        this.scenes = scenes;
    }
}
