/*
 * Activity that hosts the OTA screen through its presenter.
 */
package com.selrono.controlapp.ota;

import com.selrono.controlapp.common.MVPFragmentActivity;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(PanelOTAActivityPresenter.class)
public class PanelOTAActivity extends MVPFragmentActivity {
}
