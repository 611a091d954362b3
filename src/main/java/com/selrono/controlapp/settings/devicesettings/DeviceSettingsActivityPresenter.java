/*
 * Opens the device-settings screen for one item by reading a HomeSettingsItemType from the
 * arguments under the key settings_id and pushing the matching fragment.
 */
package com.selrono.controlapp.settings.devicesettings;

import android.os.Bundle;

import com.selrono.controlapp.home.settings.HomeSettingsItemType;
import com.selrono.controlapp.screensync.SyncLocationOptionFragment;
import com.selrono.controlapp.settings.devicesettings.sleep.SleepFragment;
import com.selrono.elements.presenters.BaseFragmentActivityPresenter;

public class DeviceSettingsActivityPresenter extends BaseFragmentActivityPresenter<DeviceSettingsActivity> {

    @Override
    protected void onCreate(Bundle savedState, boolean fromPause) {
        super.onCreate(savedState, fromPause);

        // When the key is absent the value is null and nothing is pushed; any type other than
        // WAKEUP_SCREEN, BRIGHTNESS or SLEEP also falls through the switch without pushing a
        // fragment.
        HomeSettingsItemType type = (HomeSettingsItemType) arguments.getSerializable("settings_id");

        if (type != null) {
            switch (type) {
                case WAKEUP_SCREEN:
                    pushFragment(new SyncLocationOptionFragment());
                    break;
                case BRIGHTNESS:
                    pushFragment(new BrightnessFragment());
                    break;
                case SLEEP:
                    pushFragment(new SleepFragment());
                    break;
            }
        }
    }

    @Override
    public boolean isBackgroundHomeImage() {
        return true;
    }
}
