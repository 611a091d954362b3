package com.selrono.controlapp.setup.scenes;

import com.selrono.controlapp.scenes.models.SceneModel;

/**
 * This interface allows the retrieval of a scene service being edited.
 */
public interface SceneServiceEditor {

    /**
     * The model the setup pages read and write while the service is configured.
     */
    SceneModel getSceneModel();

    boolean isEditing();

    boolean isFromSettings();

    /**
     * This should be called when the user is done editing the scene service.
     */
    void onSceneServiceEditFinished();
}
