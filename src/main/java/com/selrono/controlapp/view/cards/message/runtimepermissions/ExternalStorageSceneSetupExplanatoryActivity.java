/*
 * Shows an explanatory card for the permission under
 * EXTERNAL_STORAGE_EXPLANATORY_SCENE_SETUP_PERMISSION and finishes with RESULT_OK once it is held,
 * or opens the permission error screen. The positive button calls onPositiveActionTap through
 * PermissionExplanatoryFragment, and the request's answer returns through
 * onRequestPermissionsResult.
 */
package com.selrono.controlapp.view.cards.message.runtimepermissions;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.PermissionUtils;
import com.selrono.controlapp.view.cards.message.MessagingFragment;

/**
 * An explanatory activity to encourage the user to enable the camera to capture a background image,
 * if they desire
 */

public class ExternalStorageSceneSetupExplanatoryActivity extends BaseExplanatoryActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new MessagingFragment.Builder(this, PermissionExplanatoryFragment.class)
                .background(R.drawable.img_bg_home)
                .centeredImage(R.drawable.ic_external_storage_96)
                .centeredTitle(R.string.enable_camera_title)
                .centeredSubTitle(R.string.enable_camera_subtitle) // TODO: Customize for Scenes
                .navCentered(R.string.enable_camera_button)
                .build();
    }

    @Override
    protected void onPositiveActionTap() {
        // Only a true return finishes here; on false the card stays shown until the request result
        // arrives.
        if (PermissionUtils.checkPermission(this, PermissionUtils.EXTERNAL_STORAGE_EXPLANATORY_SCENE_SETUP_PERMISSION, true)) {
            onFeatureEnabled();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.EXTERNAL_STORAGE_EXPLANATORY_SCENE_SETUP_PERMISSION: {
                // Decided from this callback's permissions and grantResults arrays through
                // isGranted; after a denial the error screen opens while this activity stays open
                // beneath it, since showErrorDialog does not finish.
                if (PermissionUtils.isGranted(permissions, grantResults)) {
                    onFeatureEnabled();
                } else {
                    showErrorDialog(R.string.enable_camera_error_title);
                }
                break;
            }
        }
    }
}
