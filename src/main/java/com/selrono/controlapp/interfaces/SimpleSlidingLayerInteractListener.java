package com.selrono.controlapp.interfaces;

import com.wunderlist.slidinglayer.SlidingLayer;

/**
 * Sliding layer listener with empty callbacks; subclasses override the ones they need.
 */
public class SimpleSlidingLayerInteractListener implements SlidingLayer.OnInteractListener {

    @Override
    public void onClosed() {
    }
}
