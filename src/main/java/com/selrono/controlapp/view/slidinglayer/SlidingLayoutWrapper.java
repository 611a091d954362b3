package com.selrono.controlapp.view.slidinglayer;

import android.view.LayoutInflater;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.wunderlist.slidinglayer.SlidingLayer;

/**
 * This class will handle the addition of view from the controller to the sliding layer as well as stopping and starting
 */
public class SlidingLayoutWrapper {
    private SlidingLayerController mSlidingLayerController;

    public SlidingLayoutWrapper(SlidingLayer slidingLayer, SlidingLayerController slidingLayerController) {
        mSlidingLayerController = slidingLayerController;

        View slidingLayerContent = slidingLayerController.setupWithSlidingLayer(LayoutInflater.from(slidingLayer.getContext()), slidingLayer);
        // A null view from the controller adds nothing and registers no listener, so start() and
        // stop() are then never called.
        if(slidingLayerContent != null) {
            slidingLayer.addView(slidingLayerContent);
            slidingLayer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    mSlidingLayerController.start();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                    mSlidingLayerController.stop();
                }
            });

            // The listener only reports later attach events, so a layer already in a window is
            // started here or it would stay stopped until reattached.
            if (ViewCompat.isAttachedToWindow(slidingLayer)) {
                // the sliding layer is already attached to a parent. Start it.
                mSlidingLayerController.start();
            }
        }
    }
}
