/*
 * Hosts the screen sync settings flow, with ScreenSyncSettingsPresenter bound through the
 * RequiresPresenter annotation.
 */
package com.selrono.controlapp.screensync;

import com.selrono.controlapp.common.MVPFragmentActivity;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(ScreenSyncSettingsPresenter.class)
public class ScreenSyncSettingsActivity extends MVPFragmentActivity<ScreenSyncSettingsPresenter> {
}
