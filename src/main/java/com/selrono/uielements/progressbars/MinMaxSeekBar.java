/*
 * Lets a seek bar whose progress is a 0–100 percentage stand for any float range from mMin to
 * mMax. Callers set the range with setMinAndMax and then call setValue, which clamps the value and
 * turns it into a percentage progress. The progress callbacks turn progress back into a rounded
 * range value before they pass it to the inherited listener and popup.
 */
package com.selrono.uielements.progressbars;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class MinMaxSeekBar extends SavantSeekBar
{
    /**
     * Both ends are read on every conversion, so setMinAndMax must run before setValue for the
     * progress to match the intended range.
     */
    public float mMin = 0;
    public float mMax = 100;

    public MinMaxSeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setMinAndMax(float min, float max)
    {
        mMin = min;
        mMax = max;
    }

    public void setValue(float value)
    {
        value = Math.max(mMin, Math.min(mMax, value));
        // The value's position in the range is scaled to a percentage: with range 10–30, value 25
        // gives (15 / 20) * 100 = 75.
        int progress = Math.round(((value - mMin) / (mMax - mMin)) * 100f);
        setProgress(progress);
    }

    /**
     * Marked deprecated because it takes raw 0–100 progress rather than a range value; it passes
     * straight to the parent.
     */
    @Override
    @Deprecated
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // This reverses setValue's mapping and rounds to a whole number: progress 75 in range
        // 10–30 gives 0.75 * 20 + 10 = 25.
        progress = Math.round((progress / 100f) * (mMax - mMin) + mMin);
        // While throttling is on this path stays silent, and postIfProgressChanged below reports
        // the mapped value when it runs.
        if (!mThrottleEnabled && mListener != null) mListener.onProgressChanged(seekBar, progress, fromUser);
        if (mPopupEnabled)
        {
            if (fromUser)
            {
                mSliderPopup.setText(Integer.toString(progress));
                getLocationOnScreen(mPosition);
                // Any running popup animation is cancelled before the popup is moved and shown
                // again.
                if (mSliderPopup.isAnimating()) mSliderPopup.animate().cancel();
                updatePopupPosition();
                mSliderPopup.setPosition(mPopupPosition[0], mPopupPosition[1]);
                mSliderPopup.show(true);
            }
        }
    }

    @Override
    protected void postIfProgressChanged()
    {
        // Each distinct raw progress is reported once, and the mapped value is rounded in the same
        // way as in onProgressChanged.
        if (mLastProgress != getProgress())
        {
            mLastProgress = getProgress();
            if (mListener != null)
            {
                float progress = getProgress() / 100f;
                mListener.onProgressChanged(this, Math.round((progress) * (mMax - mMin) + mMin), true);
            }
        }
    }
}
