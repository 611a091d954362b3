/*
 * Holds one shared instance, created on the first getInstance call, which carries the scene being
 * viewed and a working copy of its schedule for editing. startEditSchedule makes the copy only
 * when none exists, either by cloning the scene's schedule or by starting empty, so setScene
 * should come first. The copy survives repeated starts until endEditSchedule drops it.
 */
package com.selrono.controlapp.scenes;

import com.selrono.control.messaging.SavantScene.SceneItem;
import com.selrono.control.messaging.SchedulingSettings;

public class ScenesController {

    private static ScenesController instance;

    public static ScenesController getInstance() {
        if (instance == null)
            instance = new ScenesController();

        return instance;
    }

    private SceneItem mSceneItem;

    public SceneItem getSceneItem() {
        return mSceneItem;
    }

    public void setScene(SceneItem sceneItem) {
        mSceneItem = sceneItem;
    }

    private SchedulingSettings editSchedule;

    public void startEditSchedule() {
        if (editSchedule == null) {
            if(mSceneItem != null && mSceneItem.schedule != null) {
                // Edits go to the clone, not to mSceneItem.schedule.
                editSchedule = mSceneItem.schedule.clone();
            }
            else {
                editSchedule = new SchedulingSettings();
            }
        }
    }

    public SchedulingSettings getSchedule() {
        return editSchedule;
    }

    public void endEditSchedule() {
        editSchedule = null;
    }

}
