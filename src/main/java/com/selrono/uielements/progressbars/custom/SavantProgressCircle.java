/*
 * Draws a circular progress ring as a FrameLayout whose children sit inside the ring. The
 * constructor loads settings into a ParametersSet. onSizeChanged derives the circle rectangles,
 * paints and child padding from them. draw paints the layers and hands the moving bar to the
 * current SpinAnimator. After each frame, scheduleRedraw advances the lap progress by elapsed time
 * and calls invalidate, so frames keep coming until a stop check pauses the loop or switches to a
 * FlashAnimator; setProgress restarts it.
 */
package com.selrono.uielements.progressbars.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selrono.savantelements.R;
import com.selrono.utils.FpsCounter;

public class SavantProgressCircle extends FrameLayout {

    // --- Fields ---

    private FpsCounter mFps = new FpsCounter();

    // Painters
    private Paint mBackgroundPaint = new Paint();
    private Paint mContentAreaPaint = new Paint();
    private Paint mBarPaint = new Paint();
    private Paint mRimPaint = new Paint();
    private Paint mContourPaint = new Paint();

    // Circles & Bounds
    private RectF mBackgroundBounds = new RectF();
    private RectF mCircleBounds = new RectF();
    private RectF mCircleOuterContour = new RectF();
    private RectF mCircleInnerContour = new RectF();

    /**
     * Each layer is skipped in draw when checkColors finds its color fully transparent.
     */
    private boolean mContoursEnabled = true;
    private boolean mBackgroundEnabled = true;
    private boolean mContentAreaEnabled = true;

    private ParametersSet mParameters = new ParametersSet();
    private SpinAnimator mAnimator;
    private int mFlashColor;


    /**
     * Time of the previous frame in milliseconds, used to turn wall-clock time into lap progress.
     */
    private long mLastTime = System.currentTimeMillis();


    private int mCurrentCycle;

    /**
     * mProgress is the clamped target from setProgress. mCurrentProgress is the position within
     * the current lap, from 0 to 1, and is fed to the animator.
     */
    private float mProgress;
    private float mCurrentProgress;
    private boolean isFlashing;
    /**
     * Set when the redraw loop stops, so the first frame after a restart adds no elapsed time for
     * the idle gap.
     */
    private boolean isPaused;


    // --- Init ---

    public SavantProgressCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a =  context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SavantProgressCircle, defStyleAttr, R.style.SavantProgressCircleDefaultStyle);

        // The set is its own defaults, so any attribute missing from both the layout and the
        // applied styles ends up zero or false.
        mParameters.fillWith(a, mParameters);

        a.recycle();

        mFlashColor = mParameters.getFlashColor();

        initialize();
    }


    public SavantProgressCircle(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SavantProgressCircleStyle);
    }

    private void initialize() {

        // A ViewGroup is marked as not drawing by default; without this the overridden draw could
        // be bypassed.
        setWillNotDraw(false);

        setAnimator(new TwoLapsCycleAnimator());

        checkColors();
    }


    // --- Public methods ---

    public void setAnimator(SpinAnimator animator) {
        this.mAnimator = animator;
    }

    /**
     * Set the progress to a specific value.
     * If the appropriate attribute is set, the progress bar
     * will start flashing on reaching 100%
     * @param value the progress value between 0.0 and 1.0.
     */
    public void setProgress(float value) {
        if(value != mProgress) {


            // Clamps to 0..1, so 1.4 is stored as 1.0 and -0.2 as 0. The invalidate below restarts
            // the redraw loop if it had paused.
            float progress = Math.max(0, Math.min(1.0f, value));

            mProgress = progress;

            invalidate();
        }
    }


    /**
     * Set the flash color resource (in case the color was changed in runtime)
     * Can be used along with @link setProgress(), to change the color
     * @param id The color resource id
     */
    public void setFlashColor(int id) {
        mFlashColor = getResources().getColor(id);
    }


    // --- Overrides ---

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupBounds(w, h);
        setupPaints();
        invalidate();
    }


    private void setupPaints() {

        mBackgroundPaint.setColor(mParameters.getBackgroundColor());
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Style.FILL);

        mContentAreaPaint.setColor(mParameters.getContentAreaColor());
        mContentAreaPaint.setAntiAlias(true);
        mContentAreaPaint.setStyle(Style.FILL);

        mBarPaint.setColor(mParameters.getBarColor());
        mBarPaint.setAntiAlias(true);
        mBarPaint.setStyle(Style.STROKE);
        mBarPaint.setStrokeWidth(mParameters.getBarWidth());

        mRimPaint.setColor(mParameters.getRimColor());
        mRimPaint.setAntiAlias(true);
        mRimPaint.setStyle(Style.STROKE);
        mRimPaint.setStrokeWidth(mParameters.getRimWidth());

        mContourPaint.setColor(mParameters.getContourColor());
        mContourPaint.setAntiAlias(true);
        mContourPaint.setStyle(Style.STROKE);
        mContourPaint.setStrokeWidth(mParameters.getContourWidth());
    }


    private void setupBounds(int width, int height) {

        // Example: 300×200 with circle padding 10 gives side 200, horizontal padding 50 + 10 = 60
        // and vertical padding 0 + 10 = 10, centring a square in the wider dimension.
        int side = Math.min(width, height);
        int verticalPadding = paddingToCenterSquare(height, side, mParameters.getCirclePadding());
        int horizontalPadding = paddingToCenterSquare(width, side, mParameters.getCirclePadding());

        // The background square is centred without the circle padding; for 300×200 it spans
        // 50..250 across and 0..200 down.
        float left = paddingToCenterSquare(width, side, 0);
        float top = paddingToCenterSquare(height, side, 0);
        float right = getWidth() - left;
        float bottom = getHeight() - top;

        mBackgroundBounds = new RectF(left, top, right, bottom);
        // Insetting by the bar width keeps the bar's stroke, which is centred on this rectangle's
        // edge, inside the view.
        mCircleBounds = new RectF(horizontalPadding + mParameters.getBarWidth(),
                verticalPadding + mParameters.getBarWidth(),
                getWidth() - horizontalPadding - mParameters.getBarWidth(),
                getHeight() - verticalPadding - mParameters.getBarWidth());

        // The contours sit half a rim width plus half a contour width inside and outside the rim's
        // centre line, so each contour stroke just meets the rim stroke.
        mCircleInnerContour = new RectF(mCircleBounds.left + mParameters.getRimWidth() / 2.0f + mParameters.getContourWidth() / 2.0f,
                mCircleBounds.top + mParameters.getRimWidth() / 2.0f + mParameters.getContourWidth() / 2.0f,
                mCircleBounds.right - mParameters.getRimWidth() / 2.0f - mParameters.getContourWidth() / 2.0f,
                mCircleBounds.bottom - mParameters.getRimWidth() / 2.0f - mParameters.getContourWidth() / 2.0f);
        mCircleOuterContour = new RectF(mCircleBounds.left - mParameters.getRimWidth() / 2.0f - mParameters.getContourWidth() / 2.0f,
                mCircleBounds.top - mParameters.getRimWidth() / 2.0f - mParameters.getContourWidth() / 2.0f,
                mCircleBounds.right + mParameters.getRimWidth() / 2.0f + mParameters.getContourWidth() / 2.0f,
                mCircleBounds.bottom + mParameters.getRimWidth() / 2.0f + mParameters.getContourWidth() / 2.0f);


        if(mParameters.isDebug()) {
            mFps.onSizeChanged(getContext(), getWidth(), getHeight());
        }

        // Padding values measured from each edge of the view
        Rect innerBounds = new Rect((int)(horizontalPadding + mParameters.getBarWidth() + 2 * mParameters.getContourWidth() + mParameters.getContentPaddingLeft()),
                (int)(verticalPadding + mParameters.getBarWidth() + 2 * mParameters.getContourWidth() + mParameters.getContentPaddingTop()),
                (int)(horizontalPadding + mParameters.getBarWidth() + 2 * mParameters.getContourWidth() + mParameters.getContentPaddingRight()),
                (int)(verticalPadding + mParameters.getBarWidth() + 2 * mParameters.getContourWidth() + mParameters.getContentPaddingBottom()));


        // Child views are laid out inside the ring. Each side's padding is the centring padding
        // plus the bar width, twice the contour width and that side's content padding, truncated
        // to whole pixels.
        setPadding(innerBounds.left, innerBounds.top, innerBounds.right, innerBounds.bottom);
    }


    private int paddingToCenterSquare(int side, int largestSide, int padding) {
        // Integer division drops an odd pixel, so 301 against 200 gives 50.
        return (side - largestSide) / 2 + padding;
    }



    private void checkColors() {
        mContoursEnabled = Color.alpha(mParameters.getContourColor()) != 0 && mParameters.getContourWidth() != 0;
        mBackgroundEnabled = Color.alpha(mParameters.getBackgroundColor()) != 0;
        mContentAreaEnabled = Color.alpha(mParameters.getContentAreaColor()) != 0;
    }


    @Override
    public void draw(Canvas canvas) {

        // Layers from back to front: background disc, content area, child views, contours, then
        // the animated rim and bar.
        if(mBackgroundEnabled) {
            canvas.drawArc(mBackgroundBounds, 0, 360, false, mBackgroundPaint);
        }

        if(mContentAreaEnabled) {
            canvas.drawArc(mCircleInnerContour, 0, 360, false, mContentAreaPaint);
        }

        super.draw(canvas);

        if(mContoursEnabled) {
            canvas.drawArc(mCircleOuterContour, 0, 360, false, mContourPaint);
            canvas.drawArc(mCircleInnerContour, 0, 360, false, mContourPaint);
        }

        mAnimator.draw(canvas, mCurrentProgress, mCircleBounds, mBarPaint, mRimPaint);

        scheduleRedraw();

        if(mParameters.isDebug()) {
            mFps.countAndDraw(canvas);
        }
    }


    private void scheduleRedraw() {
        // If the stop point was reached on the previous frame, either start flashing or pause.
        // Returning without invalidate ends the frame loop until something invalidates the view
        // again.
        if(needToStop(mCurrentProgress, mCurrentCycle)) {
            if(needToFlash(mCurrentCycle)) {
                startFlashing();
            } else {
                isPaused = true;
            }
            return;
        }

        long thisTime = System.currentTimeMillis();
        // Example: 16 ms since the last frame with a 1000 ms lap adds 0.016 to the lap progress.
        float progressDiff = (thisTime - mLastTime) / getSpinDuration();

        float newProgress = mCurrentProgress;
        if(isPaused) {
            isPaused = false;
        } else {
            newProgress += progressDiff;
        }

        mLastTime = thisTime;

        // On passing the end of a lap, the overshoot is dropped and progress restarts at 0. The
        // stop check uses the next cycle number before the animator flips state and the counter
        // advances.
        if (newProgress > 1) {
            newProgress = 0;

            if(needToStop(newProgress, mCurrentCycle + 1)) {
                if(needToFlash(mCurrentCycle + 1)) {
                    startFlashing();
                } else {
                    isPaused = true;
                }
                return;
            }
            mAnimator.nextState();
            mCurrentCycle++;
        }

        mCurrentProgress = newProgress;

        invalidate();
    }


    /**
     * In determinate mode, when not flashing, this stops once laps run plus the current fraction,
     * divided by the lap count, reach the target. With 2 laps and target 0.5, it turns true when
     * the first lap wraps, since (1 + 0) / 2 = 0.5, and with target 0 it is true at once.
     * Otherwise it stops once the lap count is reached, and a count of zero or less never stops.
     */
    private boolean needToStop(float progress, int cycle) {
        int cycles = getAnimationCycles();
        if(!isFlashing && mParameters.isDeterminate()) {
            float totalProgress = cycle + progress;
            if(totalProgress / cycles >= mProgress) {
                return true;
            }
        }
        else if(cycles > 0 && cycle >= cycles) {
            return true;
        }
        return false;
    }

    /**
     * Flashing begins only after the normal run reaches its configured lap count, not the flash
     * count, and only if not already flashing.
     */
    private boolean needToFlash(int cycle) {
        int cycles = mParameters.getAnimationCycles();
        return !isFlashing && mParameters.isFlashOnFinish() && cycles > 0 && cycle >= cycles;
    }


    private void startFlashing() {
        isFlashing = true;
        // Counting restarts from lap 0, so the flash laps are measured against the flash count.
        mCurrentProgress = 0;
        mCurrentCycle = 0;
        // This replaces whatever animator was set, so from the next frame on the bar is drawn as
        // flashes.
        mAnimator = new FlashAnimator(mFlashColor);
        invalidate();
    }


    private float getSpinDuration() {
        if(isFlashing) {
            // Each flash is a fade-out lap plus a fade-in lap, so each lap takes half the flash
            // duration.
            return mParameters.getFlashDuration() / 2.0f;
        } else {
            return mParameters.getSpinDuration();
        }
    }

    private int getAnimationCycles() {
        if(isFlashing) {
            // Two laps per flash, so 3 flashes give 6 laps.
            return mParameters.getFlashesCount() * 2;
        } else {
            return mParameters.getAnimationCycles();
        }
    }
}
