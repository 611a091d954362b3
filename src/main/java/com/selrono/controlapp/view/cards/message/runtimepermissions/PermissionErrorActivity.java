/*
 * Shows a permission error card whose background, centered title and centered button label are
 * resource ids read under the three keys below, the same keys that
 * BaseExplanatoryActivity.showErrorDialog fills.
 */
package com.selrono.controlapp.view.cards.message.runtimepermissions;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.selrono.controlapp.view.cards.message.MessagingActivity;
import com.selrono.controlapp.view.cards.message.MessagingFragment;

public class PermissionErrorActivity extends MessagingActivity {

    public static final String KEY_CENTERED_TITLE_RES = "centered_title";
    public static final String KEY_NAV_CENTERED_RES = "nav_centered";
    public static final String KEY_BACKGROUND_RES = "background";

    /**
     * A key absent from the bundle makes getInt return 0, so that element gets resource id 0.
     */
    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return new MessagingFragment.Builder(this, LocalMessagingFragment.class)
                .background(savedInstanceState.getInt(KEY_BACKGROUND_RES))
                .centeredTitle(savedInstanceState.getInt(KEY_CENTERED_TITLE_RES))
                .navCentered(savedInstanceState.getInt(KEY_NAV_CENTERED_RES))
                .build();
    }

    /**
     * Return false, no reconnect manager for this activity
     */
    @Override
    protected boolean allowReconnectManager() {
        return false;
    }
}
