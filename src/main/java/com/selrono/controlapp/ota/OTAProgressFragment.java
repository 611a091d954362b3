package com.selrono.controlapp.ota;

import com.selrono.controlapp.fragments.ProgressFragment;

import nucleus5.factory.RequiresPresenter;

/**
 * Progress fragment for rendering OTA progress
 *
 */
@RequiresPresenter(OTAProgressPresenter.class)
public class OTAProgressFragment extends ProgressFragment<OTAProgressPresenter> {

    /***
     * Creates a new instance
     */
    public static OTAProgressFragment newInstance() {
        // Takes no arguments; the presenter named in the annotation drives everything this
        // fragment shows.
        return new OTAProgressFragment();
    }
}
