/*
 * Holds the audio-bar view's settings, read once from styled attributes: pillar count, color,
 * initial paused state and debug mode. A missing attribute keeps the field's current value, which
 * on a fresh instance is zero or false.
 */
package com.selrono.animations.sonos;

import android.content.res.TypedArray;

import com.selrono.savantelements.R;

/**
 * Simple class for storing all needed parameters. Also, it encapsulate little logic for processing incoming TypedArray from xml files.
 */
class ParametersSet {
    private int mPillarsCount;
    private int mPillarColor;

    private boolean mPaused;
    private boolean mDebugMode;

    void fillWith (TypedArray attributes) {
        mPillarsCount = attributes.getInt(R.styleable.AudioBarAnimationView_sonosAnimationPillarsCount, mPillarsCount);
        mPillarColor = attributes.getColor(R.styleable.AudioBarAnimationView_sonosAnimationPillarColor, mPillarColor);
        mPaused = attributes.getBoolean(R.styleable.AudioBarAnimationView_sonosAnimationPaused, mPaused);
        mDebugMode = attributes.getBoolean(R.styleable.AudioBarAnimationView_sonosAnimationDebugMode, mDebugMode);

        // Guarantees at least one pillar, which also keeps the view's width division from dividing
        // by zero.
        if (mPillarsCount < 1) {
            mPillarsCount = 1;
        }
    }

    int getPillarsCount() {
        return mPillarsCount;
    }

    int getPillarColor() {
        return mPillarColor;
    }

    boolean isPaused() {
        return mPaused;
    }

    boolean isDebugMode() {
        return mDebugMode;
    }
}
