/*
 * Carries a list of SavantScene.SceneItem by reference; it has the same shape as
 * ScenesListUpdateEvent and differs only in class.
 */
package com.selrono.control.events.scenes;

import com.selrono.control.messaging.SavantScene;

import java.util.List;

public class ScenesInternalUpdateEvent {

    public List<SavantScene.SceneItem> scenes;

    public ScenesInternalUpdateEvent(List<SavantScene.SceneItem> scenes) {
        this.scenes = scenes;
    }
}
