package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;
import android.widget.ImageView;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.home.HomeImageHelper;
import com.selrono.controlapp.pro.R;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.models.SceneModel;
import com.selrono.controlapp.setup.GuidedSetupActivity;

/**
 * Base class for scene services that can be set up in the app. Finishes
 * with a result once the service has been saved to the scene item.
 */
public abstract class SceneServiceSetupActivity<T extends SceneModel> extends GuidedSetupActivity implements SceneServiceEditor {

    /**
     * Set by the subclass or restored from saved state under SCENE_MODEL.
     */
    protected T mModel;

    protected boolean mIsEditing;
    protected boolean mIsFromSettings;

    protected ImageView mBackground;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (isFinishing()) {
            super.onCreate(savedInstanceState);
            return;
        }

        SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
        // Without a scene item there is nothing to configure. super.onCreate must still run before
        // finishing.
        if (sceneItem == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Unchecked cast: whatever was saved under SCENE_MODEL must be a T.
        if (savedInstanceState != null) {
            // T is a SceneModel
            mModel = (T) ScenesBundleUtils.getSceneModel(savedInstanceState);
        }

        super.onCreate(savedInstanceState);

        mBackground = findViewById(R.id.backgroundImage);
        setUpBackground();
    }

    @Override
    public T getSceneModel() {
        return mModel;
    }

    public void setSceneModel(T model) {
        mModel = model;
    }

    @Override
    public boolean isEditing() {
        return mIsEditing;
    }

    @Override
    public boolean isFromSettings() {
        return mIsFromSettings;
    }

    /**
     * When done editing, store the model on the current scene item
     * and finish with a result.
     */
    @Override
    public void onSceneServiceEditFinished() {
        // If the scene item is gone, nothing is saved and the activity stays open.
        SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
        if (sceneItem != null) {
            mModel.saveToSceneItem(sceneItem);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Retrieve attributes from calling intent
     *
     * @param extras need to be extracted
     */
    @Override
    protected void getAttributesFromCaller(Bundle extras) {
        super.getAttributesFromCaller(extras);
        // Both flags stay false when there are no extras, and Bundle.getBoolean also returns false
        // for a missing key.
        if (extras != null) {
            mIsEditing = ScenesBundleUtils.getIsEdit(extras);
            mIsFromSettings = ScenesBundleUtils.getIsFromSettings(extras);
        }
    }

    /**
     * Save model
     *
     * @param outState instance state
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(ScenesBundleUtils.SCENE_MODEL, mModel);
    }

    /**
     * If we're back on the first fragment when the user hits 'back' then call
     * through to the superclass and destroy this activity.
     */
    @Override
    public boolean previous() {
        // False from super means there is no earlier page. Calling Activity's onBackPressed
        // directly, not this class's override, avoids looping back into previous() and lets the
        // default back handling close the activity.
        if (!super.previous()) {
            super.onBackPressed();
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        previous();
    }

    public void setUpBackground() {
        new HomeImageHelper(mBackground, 1, false);
    }

    @Override
    protected int getBackground() {
        return com.selrono.controlapp.R.drawable.img_home_mid;
    }
}
