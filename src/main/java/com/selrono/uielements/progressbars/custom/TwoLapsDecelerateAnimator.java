/*
 * Same fill-and-clear laps, but each lap starts fast and slows, mapping progress t to 1 − (1 −
 * t)⁴.
 */
package com.selrono.uielements.progressbars.custom;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class TwoLapsDecelerateAnimator extends TwoLapsCycleAnimator {

    @Override
    protected Interpolator getInterpolator() {
        return new DecelerateInterpolator(2.0f);
    }
}
