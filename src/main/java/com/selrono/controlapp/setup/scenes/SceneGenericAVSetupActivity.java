/*
 * Runs the generic audio/video part of scene setup as a single room and volume page for one
 * device. The device comes from the caller's arguments, and on a first creation the model is built
 * for that device and filled from the scene item held by the ScenesController singleton.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.fragments.SceneRoomsVolumeFragment;
import com.selrono.controlapp.scenes.models.CreateAVServiceItem;
import com.selrono.core.data.SavantDevice;

import java.util.List;

public class SceneGenericAVSetupActivity extends SceneServiceSetupActivity<CreateAVServiceItem> implements SceneServiceEditor {
    private SavantDevice mSavantDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
        // The model is built only when a scene item exists, the activity is not finishing and
        // there is no saved state, so a recreated activity does not rebuild it here.
        if (sceneItem != null && !isFinishing() && savedInstanceState == null) {
            // mSavantDevice holds whatever getAttributesFromCaller stored, and the model is then
            // filled from the current scene item.
            mModel = new CreateAVServiceItem(mSavantDevice);
            mModel.createFromSceneItem(this, sceneItem);
        }
    }

    @Override
    protected void initPages(List<Fragment> fragments) {
        // This flow has only one page, the room and volume picker for the selected device.
        fragments.add(sceneRoomPicker());
    }

    private Fragment sceneRoomPicker() {
        return SceneRoomsVolumeFragment.newInstance(mSavantDevice);
    }

    @Override
    protected void getAttributesFromCaller(Bundle args) {
        super.getAttributesFromCaller(args);
        mSavantDevice = ScenesBundleUtils.getSelectedDevice(args);
    }
}
