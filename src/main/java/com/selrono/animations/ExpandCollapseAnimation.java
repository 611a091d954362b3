/*
 * Animates a view's height open from zero to its measured height, or closed from its current
 * measured height to zero, with a decelerating curve. The constructor prepares the view and picks
 * a duration from the distance. applyTransformation then sets the layout height each frame and
 * requests layout. resetView sets a fixed height equal to the view's measured content height.
 */
package com.selrono.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
    private final View mView;
    private final int mTargetHeight;
    private final int mOriginalHeight;
    private final boolean mExpand;

    public ExpandCollapseAnimation(View view, boolean expand) {
        mView = view;
        mExpand = expand;
        if (expand) {
            mView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            mTargetHeight = mView.getMeasuredHeight();
            mOriginalHeight = 0;

            // Expanding starts the view at zero height and makes it visible so it can grow from
            // nothing.
            mView.getLayoutParams().height = 0;
            mView.setVisibility(View.VISIBLE);
            // Duration is the height in dp taken as milliseconds: 300 px at density 2.0 gives 150
            // ms.
            setDuration((int) (mTargetHeight / mView.getContext().getResources().getDisplayMetrics().density));
        } else {
            mOriginalHeight = mView.getMeasuredHeight();
            mTargetHeight = 0;
            setDuration((int) (mOriginalHeight / mView.getContext().getResources().getDisplayMetrics().density));
        }
        setInterpolator(new DecelerateInterpolator());
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (mExpand) {
            // On the last frame the height returns to WRAP_CONTENT so later content changes can
            // still resize the view.
            mView.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (mTargetHeight * interpolatedTime);
            mView.requestLayout();
        } else {
            if (interpolatedTime == 1) {
                // Collapse ends by hiding the view rather than leaving it at zero height.
                mView.setVisibility(View.GONE);
            } else {
                // With an original height of 200 at time 0.25 this gives 200 - 50 = 150.
                mView.getLayoutParams().height = mOriginalHeight - (int) (mOriginalHeight * interpolatedTime);
                mView.requestLayout();
            }
        }
    }

    public static void resetView(View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.getLayoutParams().height = view.getMeasuredHeight();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
