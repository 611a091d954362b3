/*
 * Sets up the AV favorite step of a scene. It reads the scene in progress from the shared
 * ScenesController and the device passed in the launching intent, and builds a
 * CreateAVFavoritesServiceItem from them. It then shows two pages: a favorite channel list and a
 * room volume picker. The device and the model are both prepared before super.onCreate runs, and
 * avFavoritePicker reads the model's current station.
 */
package com.selrono.controlapp.setup.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.control.messaging.SavantScene;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.fragments.SceneAVFavoriteFragment;
import com.selrono.controlapp.scenes.fragments.SceneRoomsVolumeFragment;
import com.selrono.controlapp.scenes.models.CreateAVFavoritesServiceItem;
import com.selrono.controlapp.view.selection.GenericListFragment;
import com.selrono.core.data.SavantDevice;
import com.selrono.core.data.SavantFavoriteChannel;

import java.util.ArrayList;
import java.util.List;

public class SceneAVFavoriteSetupActivity extends SceneServiceSetupActivity<CreateAVFavoritesServiceItem> implements SceneServiceEditor {

    private SavantDevice mSavantDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity is already closing, so only the required super.onCreate call runs and no
        // model is built.
        if (isFinishing()) {
            super.onCreate(savedInstanceState);
            return;
        }

        SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
        // With no scene in progress there is nothing to edit, so the activity still calls
        // super.onCreate and then finishes at once.
        if (sceneItem == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // Read here as well as in getAttributesFromCaller because the model constructor on the
        // next lines needs the device.
        mSavantDevice = ScenesBundleUtils.getSelectedDevice(getIntent().getExtras());

        // The model is built from the scene item only on a fresh start; on recreation it is not
        // rebuilt here.
        if (savedInstanceState == null) {
            mModel = new CreateAVFavoritesServiceItem(mSavantDevice);
            mModel.createFromSceneItem(this, sceneItem);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPages(List<Fragment> pages) {
        pages.add(avFavoritePicker());
        pages.add(roomVolumePicker());
    }

    private Fragment avFavoritePicker () {
        // The list holds a single entry: a "previous channel" item built from the model's current
        // station, so this page reads mModel and needs it set first.
        SavantFavoriteChannel.Channel previousChannel = new SavantFavoriteChannel.Channel(mModel.mCurrentStation, getString(R.string.scenes_favorites_previous_channel), null);

        ArrayList<SavantFavoriteChannel.Channel> favoriteList = new ArrayList<>();
        favoriteList.add(previousChannel);

        return GenericListFragment.newInstance(this, SceneAVFavoriteFragment.class, favoriteList, false, getString(R.string.favorites), 0);
    }

    private Fragment roomVolumePicker () {
        return SceneRoomsVolumeFragment.newInstance(mSavantDevice);
    }

    @Override
    protected void getAttributesFromCaller(Bundle extras) {
        // Get out of the bundle the data to use.
        super.getAttributesFromCaller(extras);
        // Keeps mSavantDevice in step with whatever extras the superclass hands over, which can
        // overwrite the value read in onCreate.
        mSavantDevice = ScenesBundleUtils.getSelectedDevice(extras);
    }
}
