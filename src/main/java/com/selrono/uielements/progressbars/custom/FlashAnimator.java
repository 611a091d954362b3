/*
 * Fades the bar in and out around the whole ring to flash it. Each draw sets the bar alpha from
 * the lap progress: it falls in the starting DISAPPEAR state and rises in APPEAR. nextState flips
 * the state at each lap. Its first flip also sets up a one-time switch of the bar to the flash
 * color, so the old color fades out and the flash color then fades in.
 */
package com.selrono.uielements.progressbars.custom;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.LinearInterpolator;

public class FlashAnimator implements SpinAnimator {

    private TimeInterpolator mInterpolator = new LinearInterpolator();
    private int mFlashColor;
    private AnimationState mAnimationState;
    private boolean isFirstCycle = true;
    private boolean needToChangeColor;

    private enum AnimationState {
        DISAPPEAR,
        APPEAR
    }

    public FlashAnimator(int flashColor) {
        this.mAnimationState = AnimationState.DISAPPEAR;
        mFlashColor = flashColor;
    }

    @Override
    public void draw(Canvas canvas, float progress, RectF circleBounds, Paint barPaint, Paint rimPaint) {
        // The color is applied inside draw because the bar Paint only arrives here, and the flag
        // is cleared so this happens once.
        if(needToChangeColor) {
            barPaint.setColor(mFlashColor);
            needToChangeColor = false;
        }

        progress = mInterpolator.getInterpolation(progress);

        if(mAnimationState == AnimationState.APPEAR) {
            barPaint.setAlpha((int)(255 * progress));
        } else {
            // Example: progress 0.25 while disappearing gives alpha (int)(255 × 0.75) = 191.
            barPaint.setAlpha((int)(255 * (1-progress)));
        }

        canvas.drawArc(circleBounds, 0, 360, false, rimPaint);
        canvas.drawArc(circleBounds, 0, 360, false, barPaint);

    }

    @Override
    public void nextState() {
        mAnimationState = mAnimationState == AnimationState.APPEAR ? AnimationState.DISAPPEAR : AnimationState.APPEAR;
        if(isFirstCycle) {
            needToChangeColor = true;
            isFirstCycle = false;
        }

    }
}
