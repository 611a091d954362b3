/*
 * Each frame computes the height as the start height plus the interpolated share of the
 * difference. It reports that height to the listener if one is set, then applies it and requests
 * layout.
 */
package com.selrono.animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * An animation that smoothly transitions changes in height. Can be used for
 * expanding/collapsing effects on Views.
 */
public class HeightAnimation extends Animation {
    protected final View view;
    /**
     * The signed distance to travel; negative when shrinking.
     */
    protected float perValue;
    protected final int originalHeight;
    private OnHeightChangedListener mListener;

    public HeightAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        originalHeight = fromHeight;
        perValue = toHeight - fromHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 100 to 300 at time 0.5 gives 100 + 200 × 0.5 = 200; the cast truncates toward zero.
        int newHeight = (int) (originalHeight + perValue * interpolatedTime);
        // The listener hears the new height before it is applied to the view.
        if (mListener != null) {
            mListener.onHeightChanged(newHeight);
        }
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    /**
     * Notified when the height has changed.
     */
    public interface OnHeightChangedListener {
        public void onHeightChanged(int height);
    }
}
