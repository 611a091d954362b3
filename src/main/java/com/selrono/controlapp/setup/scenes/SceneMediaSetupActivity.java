/*
 * Runs the media part of scene setup for one device as two pages: a content page, then a room and
 * volume page. The device comes from the caller's arguments, and on a first creation a new model
 * with a generated id is filled from the controller's current scene item. The content page is the
 * music fragment for Sonos or Savant Music devices and the SMS fragment for all others. A media
 * library result stores the chosen item on the model and advances the flow, and the back key goes
 * first to any resumed fragment that consumes it.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.control.media.MediaItem;
import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.R;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.fragments.SceneMusicFragment;
import com.selrono.controlapp.scenes.fragments.SceneRoomsVolumeFragment;
import com.selrono.controlapp.scenes.fragments.SceneSMSFragment;
import com.selrono.controlapp.scenes.models.CreateSMSSceneModel;
import com.selrono.controlapp.services.av.media.MediaLibraryFragment;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.service.ServiceTypes;

import java.util.List;
import java.util.UUID;

public class SceneMediaSetupActivity extends SceneServiceSetupActivity<CreateSMSSceneModel> implements MediaLibraryFragment.OnResultListener  {
    private SavantDevice mSavantDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the scenes theme to this activity.
        setTheme(R.style.Savant_Theme_Scenes);
        SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
        if (sceneItem != null && !isFinishing() && savedInstanceState == null) {
            // A random UUID with its dashes removed, which leaves 32 hex characters, used as the
            // new model's id.
            String Id = UUID.randomUUID().toString().replace("-","");
            mModel = new CreateSMSSceneModel(mSavantDevice, Id);
            mModel.createFromSceneItem(this, sceneItem);
        }
    }

    @Override
    protected void initPages(List<Fragment> fragments) {
        // Picks the content page by device type, and either way the volume page comes second.
        if (ServiceTypes.isSONOS(mSavantDevice) || ServiceTypes.isSavantMusic(mSavantDevice)) {
            fragments.add(new SceneMusicFragment());
        } else {
            fragments.add(new SceneSMSFragment());
        }
        fragments.add(SceneRoomsVolumeFragment.newInstance(mSavantDevice));
    }
    @Override
    protected int getBackground() {
        // Returns 0 to this base class hook instead of a background resource.
        return 0;
    }

    public SavantDevice getSavantDevice() {
        return mSavantDevice;
    }

    @Override
    protected void getAttributesFromCaller(Bundle args) {
        super.getAttributesFromCaller(args);
        mSavantDevice = ScenesBundleUtils.getSelectedDevice(args);
    }

    @Override
    public void onBackPressed() {
        // Goes through the fragments in manager order, and the first resumed listener that returns
        // true consumes the back press.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof OnBackPressedListener) {
                    if (fragment.isResumed() && ((OnBackPressedListener) fragment).onBackPressed()) {
                        return;
                    }
                }
            }
        }
        // If no fragment handled it, the default back behaviour runs.
        super.onBackPressed();
    }

    @Override
    public void onEndReached(MediaItem mMediaItem) {
        // Stores the chosen media item on the model and then moves to the next page.
        mModel.mMediaItem = mMediaItem;
        next(null);
    }
}
