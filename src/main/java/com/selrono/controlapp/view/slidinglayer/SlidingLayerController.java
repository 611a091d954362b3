package com.selrono.controlapp.view.slidinglayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Provide Setup Content for Sliding Layer
 */
public interface SlidingLayerController {

    /**
     * Setup Sliding Layer content
     * @param inflater the inflater to use to inflate the content of the sliding layer
     * @param container the sliding layer
     * @return the view to be added to the sliding layer
     */
    View setupWithSlidingLayer(LayoutInflater inflater, ViewGroup container);

    /**
     * Called when the sliding layer is attached to window
     */
    void start();

    /**
     * Called when the sliding layer is detached from window
     */
    void stop();
}
