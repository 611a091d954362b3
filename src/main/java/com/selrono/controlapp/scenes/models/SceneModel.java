/*
 * Defines a Parcelable scene model that writes its selections into a SceneItem and reloads them
 * from one.
 */
package com.selrono.controlapp.scenes.models;

import android.content.Context;
import android.os.Parcelable;

import com.selrono.control.messaging.SavantScene;

public interface SceneModel extends Parcelable {
    void saveToSceneItem(SavantScene.SceneItem sceneItem);
    void createFromSceneItem(Context context, SavantScene.SceneItem sceneItem);
}
