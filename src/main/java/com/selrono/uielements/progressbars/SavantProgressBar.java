/*
 * Animates the progress of a determinate progress bar. While the view is attached, setProgress
 * cancels any running animation and starts a 500 ms linear ValueAnimator from the current progress
 * to the target; each frame pushes its value through the parent's setProgress. When the view is
 * detached the value is set directly. setProgressImmediate stops any animation and jumps straight
 * to the value.
 */
package com.selrono.uielements.progressbars;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import androidx.core.view.ViewCompat;

public class SavantProgressBar extends ProgressBar
{
    private ValueAnimator mAnimator;

    public SavantProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int styleId)
    {
        // Make sure the layout is being generated and it's not the editor.
        if(!isInEditMode())
        {
            // Set this as a determinate progress bar.
            setIndeterminate(false);
        }
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        // Only animate when attached to the window.
        if(!ViewCompat.isAttachedToWindow(this))
        {
            // Without a window no animation is run, so the value is applied at once.
            super.setProgress(progress);
            return;
        }
        if(mAnimator != null && mAnimator.isRunning())
            mAnimator.cancel();
        // The animation starts from getProgress(), which during a running animation is its last
        // frame, so a new target carries on from where the bar visibly is.
        mAnimator = ValueAnimator.ofInt(getProgress(), progress);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int progressValue = (int)animation.getAnimatedValue();
                // The parent's setProgress is called directly, because this override would start a
                // new animator on every frame.
                SavantProgressBar.super.setProgress(progressValue);
            }
        });
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(500);
        mAnimator.start();
    }

    public void setProgressImmediate(int progress)
    {
        // Cancelling first stops an animation in flight from overwriting the immediate value on
        // its next frame.
        if(mAnimator != null && mAnimator.isRunning())
            mAnimator.cancel();
        super.setProgress(progress);
    }
}
