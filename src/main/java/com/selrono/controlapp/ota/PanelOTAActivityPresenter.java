/*
 * When the activity's presenter is created, pushes the OTA progress fragment, so opening
 * PanelOTAActivity shows OTA progress straight away.
 */
package com.selrono.controlapp.ota;

import android.os.Bundle;

import com.selrono.elements.presenters.BaseFragmentActivityPresenter;

public class PanelOTAActivityPresenter extends BaseFragmentActivityPresenter<PanelOTAActivity> {

    @Override
    protected void onCreate(Bundle savedState, boolean restored) {
        super.onCreate(savedState, restored);
        pushFragment(OTAProgressFragment.newInstance());
    }
}
