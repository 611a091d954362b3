/*
 * Shows an explanatory card for the permission under
 * EXTERNAL_STORAGE_EXPLANATORY_CAMERA_PERMISSION and finishes with RESULT_OK once it is held, or
 * opens the permission error screen otherwise. The card's positive button reaches
 * onPositiveActionTap through PermissionExplanatoryFragment, and the later answer comes back
 * through onRequestPermissionsResult.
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

public class ExternalStorageCameraExplanatoryActivity extends BaseExplanatoryActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new MessagingFragment.Builder(this, PermissionExplanatoryFragment.class)
                .background(R.drawable.img_bg_home)
                .centeredImage(R.drawable.ic_external_storage_96)
                .centeredTitle(R.string.enable_camera_title)
                .centeredSubTitle(R.string.enable_camera_subtitle)
                .navCentered(R.string.enable_camera_button)
                .build();
    }

    @Override
    protected void onPositiveActionTap() {
        // Only a true return finishes here; on false the card stays shown and the outcome is
        // expected later under the same request code.
        if (PermissionUtils.checkPermission(this, PermissionUtils.EXTERNAL_STORAGE_EXPLANATORY_CAMERA_PERMISSION, true)) {
            onFeatureEnabled();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Super is called before the request code is checked, so results for any other code are
        // left entirely to it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The outcome is judged by rechecking EXTERNAL_STORAGE_PERMISSION with the
            // two-argument checkPermission, not from grantResults; showErrorDialog does not
            // finish, so this activity stays beneath the error screen.
            case PermissionUtils.EXTERNAL_STORAGE_EXPLANATORY_CAMERA_PERMISSION: {
                // If the camera permissions were NOT granted
                if (!PermissionUtils.checkPermission(this, PermissionUtils.EXTERNAL_STORAGE_PERMISSION)) {
                    showErrorDialog(R.string.enable_camera_error_title);
                    return;
                }

                onFeatureEnabled();
                break;
            }
        }
    }
}
