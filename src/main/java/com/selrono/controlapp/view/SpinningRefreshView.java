/*
 * An ImageView that draws a filled circle behind its image and acts as an Animatable refresh
 * indicator. start swaps in the spin drawable and plays the R.anim.progress_anim animation in
 * discrete steps. stop clears the animation and restores the last image set through
 * setImageResource. mIsRunning guards both methods, so repeated start or stop calls do nothing.
 */
package com.selrono.controlapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.selrono.controlapp.R;

public class SpinningRefreshView extends ImageView implements Animatable
{
    /**
     * The animation is quantized into 12 steps over DURATION milliseconds.
     */
    private static final int FRAME_COUNT = 12;
    private static final int DURATION = 1000;

    private boolean mIsRunning;
    private Paint mPaint = new Paint();
    private int mSpinDrawableId; // drawable id for the spinning drawable images
    /**
     * Set only by the setImageResource override. start uses setImageDrawable, so this id survives
     * the spin.
     */
    private int mDoneDrawableId; // drawable id for the completed icon

    public SpinningRefreshView (Context context) {
        this(context, null);
    }

    public SpinningRefreshView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinningRefreshView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.color06shade01));

        mSpinDrawableId = R.drawable.ic_host_ota_connect_arrows_96;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        int w = getWidth();
        // The radius is half the smaller side. For example, a 96x80 view draws a circle of radius
        // 40 at (48, 40). The circle is drawn before super.onDraw so the image appears on top.
        int size = Math.min(w, h) /2;
        canvas.drawCircle(w / 2, h / 2, size, mPaint);
        super.onDraw(canvas);
    }

    @SuppressWarnings("unused")
    public void  setSpinDrawableId(int id) {
        mSpinDrawableId = id;
    }

    /**
     * Changes the circle's paint color instead of the view's background.
     */
    @Override
    public void setBackgroundColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void setImageResource(int resId) {
        mDoneDrawableId = resId;
        super.setImageResource(resId);
    }

    public void setAnimation(final int frameCount, int duration) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim);

        animation.setDuration(duration); // in ms
        animation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                // Rounds progress down to the nearest frame: with 12 frames, input 0.49 gives
                // floor(5.88)/12, about 0.4167, so motion jumps in steps.
                return (float)Math.floor(input * frameCount) / frameCount;
            }
        });

        startAnimation(animation);
    }

    @Override
    public void start() {
        if (!isRunning()) {
            // Uses setImageDrawable rather than setImageResource so that mDoneDrawableId keeps the
            // completed icon.
            setImageDrawable(ResourcesCompat.getDrawable(getResources(), mSpinDrawableId, null));
            setAnimation(FRAME_COUNT, DURATION);
            mIsRunning = true;
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            clearAnimation();
            // Restores the last resource passed to setImageResource. If none was ever set, the id
            // is 0.
            setImageResource(mDoneDrawableId);
            mIsRunning = false;
        }
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }
}
