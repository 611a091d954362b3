/*
 * Option list screen for choosing the sync location, with its rows and actions supplied by
 * SyncLocationOptionPresenter.
 */
package com.selrono.controlapp.screensync;

import com.selrono.controlapp.common.radiobuttons.OptionButtonsFragment;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(SyncLocationOptionPresenter.class)
public class SyncLocationOptionFragment extends OptionButtonsFragment {
}
