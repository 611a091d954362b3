package com.selrono.controlapp.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.fragments.NameCollisionSceneFragment;
import com.selrono.controlapp.scenes.settings.SceneSettingsTabHostFragment;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;

/**
 * Settings of the scene held by ScenesController: its services and conditions tabs. When saving
 * hits a name already in use, the name collision screen replaces them.
 */
public class ScenesSettingsActivity extends FragmentWrapperActivity {

    @Override
    protected Fragment createFragment(Bundle bundle) {
        if (ScenesController.getInstance().getSceneItem() != null) {
            return new SceneSettingsTabHostFragment();
        }
        finish();
        return null;
    }

    public void showNameCollisionFragment() {
        NameCollisionSceneFragment fragment = NameCollisionSceneFragment.newInstance();
        fragment.setIsEditing(true);
        getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_anchor, fragment)
            .addToBackStack(null)
            .commit();
    }
}
