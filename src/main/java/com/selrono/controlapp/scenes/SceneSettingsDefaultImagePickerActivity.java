/*
 * Shows the scene image picker as a standalone screen, created through newInstance(true) rather
 * than as a page of the setup wizard.
 */
package com.selrono.controlapp.scenes;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.scenes.fragments.SceneImagePickerFragment;
import com.selrono.controlapp.setup.remote.FragmentWrapperActivity;

public class SceneSettingsDefaultImagePickerActivity extends FragmentWrapperActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return SceneImagePickerFragment.newInstance(true);
    }

}
