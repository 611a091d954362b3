package com.selrono.controlapp.settings.devicesettings;

import com.selrono.controlapp.common.MVPFragmentActivity;

import nucleus5.factory.RequiresPresenter;

/**
 * Host of one panel setting screen. DeviceSettingsActivityPresenter reads the "settings_id" extra
 * (a HomeSettingsItemType) and pushes the wake-up screen, brightness or sleep fragment.
 */
@RequiresPresenter(DeviceSettingsActivityPresenter.class)
public class DeviceSettingsActivity extends MVPFragmentActivity<DeviceSettingsActivityPresenter> {
}
