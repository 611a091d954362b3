/*
 * Draws a bar that fills the ring clockwise from the top during one lap and clears it from its
 * tail during the next, alternating on each nextState. The interpolator from getInterpolator
 * shapes the speed within a lap.
 */
package com.selrono.uielements.progressbars.custom;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

class TwoLapsCycleAnimator implements SpinAnimator {

    enum AnimationState {
        FILL_CIRCLE,
        CLEAR_CIRCLE
    }

    private Interpolator mInterpolator;
    AnimationState mAnimationState;

    public TwoLapsCycleAnimator() {
        mAnimationState = AnimationState.FILL_CIRCLE;
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are set.
        mInterpolator = getInterpolator();
    }

    @Override
    public void draw(Canvas canvas, float progress, RectF circleBounds, Paint barPaint, Paint rimPaint) {
        final float interpolatedProgress = mInterpolator.getInterpolation(progress) * 360f;

        float startAngle = -90f;
        float sweepAngle = interpolatedProgress;

        canvas.drawArc(circleBounds, 360, 360, false, rimPaint);

        if(mAnimationState == AnimationState.FILL_CIRCLE) {
            canvas.drawArc(circleBounds, startAngle, sweepAngle, false, barPaint);
        } else {
            // Example: at progress 0.5, which this interpolator maps to 180°, the bar starts at
            // 90° and sweeps 180° back to the top.
            startAngle += sweepAngle;
            sweepAngle = 360f - sweepAngle;
            canvas.drawArc(circleBounds, startAngle, sweepAngle, false, barPaint);
        }
    }

    @Override
    public void nextState() {
        mAnimationState = mAnimationState == AnimationState.FILL_CIRCLE ? AnimationState.CLEAR_CIRCLE : AnimationState.FILL_CIRCLE;
    }

    protected Interpolator getInterpolator() {
        return new AccelerateDecelerateInterpolator();
    }
}
