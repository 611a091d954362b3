package com.selrono.uielements.progressbars;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.selrono.savantelements.R;

/**
 * A Custom SeekBar that allow more functionality.
 * It adds a Popup display, tap to advance and "throttle" progress changed events
 */
public class SavantSeekBar extends androidx.appcompat.widget.AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {
    public interface EventListener extends SeekBar.OnSeekBarChangeListener {
        /**
         * Passed from a SavantSeekBar when it is tapped once while enabled.
         * This gives the host an option to react to single taps itself
         * @param seekBar The SSB that has been touched with a single tap
         * @param direction The sign of the change to its value (0 if down on the thumb)
         */
        void onSeekBarSingleTap(SeekBar seekBar, int direction);

        /**
         * Passed from a SavantSeekBar when it is long pressed while enabled.
         * @param seekBar The SSB that has been long pressed
         */
        void onSeekBarLongPress(SeekBar seekBar);
    }

    protected SliderPopup mSliderPopup;
    protected boolean mPopupEnabled;
    /**
     * If set, a drag that starts away from the thumb is allowed once it moves past the drag threshold.
     */
    private boolean mDragAnywhere;
    /**
     * If set, a single tap moves the progress by mSingleTapAdvancePercent towards the tapped side of the thumb
     */
    private boolean mSingleTapAdvance;
    /**
     * The amount the progress changes on each single tap
     */
    private int mSingleTapAdvancePercent;
    private boolean mDragging;
    private int mDownX;
    /**
     * If set, progress changes are throttled to prevent excessive loading during slider drag
     */
    protected boolean mThrottleEnabled;
    /**
     * How long to wait between successive progress changes
     */
    private int mThrottleTime;

    /**
     * Number of pixels added on either side of the thumb that still count as touching the thumb.
     * Also used to tell the single tap direction reported to an EventListener
     */
    private int mTouchAreaOffset;

    /**
     * When a slider is dragged anywhere, this value defines how far the touch point can deviate
     * before its considered a drag event instead of a discrete touch event
     */
    private int mDragThreshold;

    protected SeekBar.OnSeekBarChangeListener mListener;

    private ValueAnimator mAnimator;

    protected int[] mPosition = new int[2];
    protected int[] mPopupPosition = new int[2];
    /**
     * -1 never equals a real progress, so the first throttled post always fires.
     */
    protected int mLastProgress = -1;
    private GestureDetectorCompat mDetector;

    public SavantSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, R.attr.SavantSeekBarStyle );
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Skip setup when shown in the layout editor.
        if (!isInEditMode()) {
            // The bar listens to itself, and the overridden setter below only stores mListener, so
            // an outside listener never replaces this one and gets events only as they are
            // forwarded here.
            super.setOnSeekBarChangeListener(this);
            mSliderPopup = new SliderPopup(context);
        }
        else return;

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.SavantSeekBar, defStyle, R.style.SavantSeekBarDefaultStyle);
        mPopupEnabled = a.getBoolean(R.styleable.SavantSeekBar_ssbPopupEnabled, false);
        mThrottleEnabled = a.getBoolean(R.styleable.SavantSeekBar_ssbThrottleEnabled, false);
        mThrottleTime = a.getInt(R.styleable.SavantSeekBar_ssbThrottleTime, 0);
        mSingleTapAdvance = a.getBoolean(R.styleable.SavantSeekBar_ssbSingleTapAdvance, true);
        mSingleTapAdvancePercent = a.getInt(R.styleable.SavantSeekBar_ssbSingleTapAdvancePercent, 0);
        mDragAnywhere = a.getBoolean(R.styleable.SavantSeekBar_ssbDragAnywhere, true);
        // The value is read only when the attribute is a resource reference. A literal dimension
        // gives resource id 0 and the field stays 0. The same applies to the drag threshold below.
        if (a.getResourceId(R.styleable.SavantSeekBar_ssbTouchAreaOffset, 0) != 0) {
            mTouchAreaOffset = a.getDimensionPixelSize(R.styleable.SavantSeekBar_ssbTouchAreaOffset, 0);
        }
        if (a.getResourceId(R.styleable.SavantSeekBar_ssbDragThreshold, 0) != 0) {
            mDragThreshold = a.getDimensionPixelSize(R.styleable.SavantSeekBar_ssbDragThreshold, 0);
        }

        int textAppearance = a.getResourceId(R.styleable.SavantSeekBar_ssbPopupTextAppearance, 0);
        if (textAppearance != 0) {
            mSliderPopup.setTextAppearance(textAppearance);
        }

        int startMargin = a.getDimensionPixelSize(R.styleable.SavantSeekBar_ssbPopupTextMarginLeft, 0);
        int topMargin = a.getDimensionPixelSize(R.styleable.SavantSeekBar_ssbPopupTextMarginTop, 0);
        int endMargin = a.getDimensionPixelSize(R.styleable.SavantSeekBar_ssbPopupTextMarginRight, 0);
        int bottomMargin = a.getDimensionPixelSize(R.styleable.SavantSeekBar_ssbPopupTextMarginBottom, 0);
        mSliderPopup.setMargins(startMargin, topMargin, endMargin, bottomMargin);

        int thumbColor;
        if (a.hasValue(R.styleable.SavantSeekBar_ssbPopupThumbColor)) {
            thumbColor = a.getColor(R.styleable.SavantSeekBar_ssbPopupThumbColor, 0);
            mSliderPopup.setThumbColor(thumbColor);
        }

        int backgroundColor;
        if (a.hasValue(R.styleable.SavantSeekBar_ssbPopupBackgroundColor)) {
            backgroundColor = a.getColor(R.styleable.SavantSeekBar_ssbPopupBackgroundColor, 0);
            mSliderPopup.setPopupBackgroundColor(backgroundColor);
        }

        int popupWidth = a.getDimensionPixelSize(R.styleable.SavantSeekBar_ssbPopupWidth, 0);
        int popupHeight = a.getDimensionPixelSize(R.styleable.SavantSeekBar_ssbPopupHeight, 0);
        mSliderPopup.setSize(popupWidth, popupHeight);

        mDragging = false;

        a.recycle();

        mDetector = new GestureDetectorCompat(getContext(), new DoubleTapGestureDetector());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Caches the screen position every frame. Touch code subtracts mPosition[0] from raw X to
        // get a view-local X, and before the first draw that offset is 0.
        getLocationOnScreen(mPosition);
        super.onDraw(canvas);
    }

    /**
     * Keeps the progress drawable fully opaque while the view is disabled
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        final Drawable d = getProgressDrawable();

        // Do nothing if there is no Progress Drawable
        if (!isEnabled() && d != null) d.setAlpha(255);
    }

    /**
     * This view requires certain public events to be intercepted or overridden
     * @param listener - The listener that needs to be attached
     */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Allows the progress to be initialized without triggering the ssb's slide to animation
     * @param progress - this value is set immediately
     */
    public void setProgressImmediate(int progress) {
        super.setProgress(progress);
    }

    @Override
    public synchronized void setProgress(int progress) {
        // A detached view gets the value directly and is not animated.
        if (!ViewCompat.isAttachedToWindow(this)) {
            super.setProgress(progress);
            return;
        }

        // Cancels any running slide so two animators do not fight over progress.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        // Starts from the current progress, which may be partway through a cancelled animation.
        // Each frame goes through super.setProgress, so onProgressChanged runs per frame with
        // fromUser false.
        mAnimator = ValueAnimator.ofInt(getProgress(), progress);
        mAnimator.addUpdateListener(animation -> {
            SavantSeekBar.super.setProgress((Integer) animation.getAnimatedValue());
        });
        mAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimator.setDuration(250);
        mAnimator.start();
    }

    /**
     * Run-time property setter to throttle the seek bar
     * @param enabled - true If this slider should prevent progress change event excessive call rate
     */
    public void setThrottleEnabled(boolean enabled) {
        mThrottleEnabled = enabled;
    }

    /**
     * Run-time property setter for how long to wait between progress events
     * @param timeMs - time (in ms) between successive progress events; values of 0 or less are ignored
     */
    public void setThrottleTime(int timeMs) {
        // Zero or negative keeps the previous time.
        mThrottleTime = timeMs > 0 ? timeMs : mThrottleTime;
    }

    /**
     * Convenience method to enable the value popup
     * @param enabled - true If this slider should display a value popup
     */
    public void setPopupEnabled(boolean enabled) {
        mPopupEnabled = enabled;
    }

    /**
     * Run-time property setter for choosing the popup text appearance from a style Id
     * @param appearanceId - The text appearance ID that will be used to render the popup progress
     */
    public void setPopupTextAppearance(int appearanceId) {
        mSliderPopup.setTextAppearance(appearanceId);
    }

    /**
     * Offset the exact touch location from the thumb to allow for more/less user ease
     * when interacting with the thumb (ie. tall thumb, short slider).
     * This is also used to determine the single tap direction reported to an EventListener
     * @param offsetId - dimension resource id of the offset on either side of the thumb
     */
    public void setTouchAreaOffset(int offsetId) {
        // Takes a dimension resource id, not pixels.
        mTouchAreaOffset = getResources().getDimensionPixelSize(offsetId);
    }

    /**
     * Sets how far a touch away from the thumb must move before it counts as a drag
     * @param threshold - dimension resource id of the drag threshold
     */
    public void setDragThreshold(int threshold) {
        mDragThreshold = getResources().getDimensionPixelSize(threshold);
    }

    /**
     * Allow touches anywhere along the length of the seekbar, even if not on the thumb
     * @param dragAnywhere - if set, drags can start anywhere (relatively) on the seekbar
     */
    public void setDragAnywhere(boolean dragAnywhere) {
        mDragAnywhere = dragAnywhere;
    }

    /**
     * Posts only when progress differs from the last value sent, and always marks it as coming
     * from the user.
     */
    protected void postIfProgressChanged() {
        if (mLastProgress != getProgress()) {
            mLastProgress = getProgress();
            if (mListener != null) {
                mListener.onProgressChanged(this, getProgress(), true);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic changes, including every animation frame, become the last posted value, so
        // a throttled tick never reports them as user changes.
        if (mThrottleEnabled && !fromUser) {
            mLastProgress = progress;
        }

        // With throttling on, the listener gets progress only from postIfProgressChanged.
        if (!mThrottleEnabled && mListener != null) {
            mListener.onProgressChanged(seekBar, progress, fromUser);
        }

        // The popup follows user changes only, not programmatic or animated ones.
        if (mPopupEnabled && fromUser) {
            mSliderPopup.setText(progress + "");
            updatePopupPosition();
            mSliderPopup.setPosition(mPopupPosition[0], mPopupPosition[1]);
            mSliderPopup.show(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Starts the repeating tick. A throttle time of 0, the attribute default, reposts on every
        // pass of the message loop.
        if (mThrottleEnabled) postDelayed(mThrottleRunnable, mThrottleTime);

        if (mListener != null) {
            mListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mThrottleEnabled) {
            // Stops the tick, then posts once more so the final position is reported even if it
            // landed between ticks.
            removeCallbacks(mThrottleRunnable);
            postIfProgressChanged();
        }

        if (mListener != null) {
            mListener.onStopTrackingTouch(seekBar);
        }

        if (mPopupEnabled) {
            mSliderPopup.hide(true);
        }
    }

    private Runnable mThrottleRunnable = new Runnable() {
        @Override
        public void run() {
            postIfProgressChanged();
            // Reschedules itself until onStopTrackingTouch removes it.
            SavantSeekBar.this.postDelayed(this, mThrottleTime);
        }
    };

    class DoubleTapGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // An EventListener is told about the tap instead of the progress being changed. With
            // thumb center 100 and offset 10: x 89 gives -1, x 90 to 110 gives 0, and x 111 gives
            // 1.
            if (isEnabled() && mListener instanceof EventListener) {
                int rawX = (int) e.getRawX() - mPosition[0] - getPaddingLeft() + getThumbOffset();
                int direction;
                if (rawX < (getThumb().getBounds().centerX() - mTouchAreaOffset)) {
                    direction = -1;
                } else if (rawX <= (getThumb().getBounds().centerX() + mTouchAreaOffset)) {
                    direction = 0;
                } else direction = 1;
                ((EventListener) mListener).onSeekBarSingleTap(SavantSeekBar.this, direction);
            }
            else if (isEnabled() && mSingleTapAdvance && !mDragging) {

                int rawX = (int) e.getRawX() - mPosition[0] - getPaddingLeft() + getThumbOffset();

                if (mListener != null) {
                    mListener.onStartTrackingTouch(SavantSeekBar.this);
                }
                // The step is added to or taken from progress directly. With a step of 5, progress
                // 40 goes to 45 or 35.
                int newTickValue = rawX > getThumb().getBounds().centerX() ? getProgress() + mSingleTapAdvancePercent : getProgress() - mSingleTapAdvancePercent;
                // Jumps without animation so the tap reads as a discrete step; the listener is told
                // once below, as a user change.
                SeekBar.OnSeekBarChangeListener listener = mListener;
                mListener = null;
                setProgressImmediate(newTickValue);
                mListener = listener;
                if (mListener != null) {
                    mListener.onProgressChanged(SavantSeekBar.this, getProgress(), true);
                    mListener.onStopTrackingTouch(SavantSeekBar.this);
                }
                return true;
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (isEnabled() && mListener instanceof EventListener) {
                ((EventListener) mListener).onSeekBarLongPress(SavantSeekBar.this);
            }
        }
    }

    protected void updatePopupPosition() {
        getLocationOnScreen(mPosition);
        int startPadding = getPaddingLeft();
        int endPadding = getPaddingRight();
        int size = Math.min(mSliderPopup.getPopupWidth(), mSliderPopup.getPopupHeight());
        float radiusOffset = mSliderPopup.getThumbPadding(size);
        float radius = mSliderPopup.getThumbRadius(size, radiusOffset);
        // Centers the popup over the thumb's track position. For screen x 0, popup width 60,
        // paddings 20, width 420, progress 50 of 100: 0 - 30 + 20 + 190 = 180, and the popup's
        // center sits at 210.
        mPopupPosition[0] = mPosition[0] - mSliderPopup.getPopupWidth() / 2 + startPadding +
                Math.round((float) getProgress() / getMax() * (getWidth() - startPadding - endPadding));
        // Lowers the popup so its drawn thumb circle centers on the bar. For a 60x80 popup,
        // padding 12 and radius 18 give an offset of 30, and the circle center 50 px down lands on
        // the bar's center line.
        mPopupPosition[1] = mPosition[1] + getPaddingTop() / 2 - getPaddingBottom() / 2 +
                getHeight() / 2 - mSliderPopup.getPopupHeight() +
                (int) (radiusOffset + radius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getLocationOnScreen(mPosition);
        int x = (int) event.getRawX() - mPosition[0];

        // The detector sees every event first. A tap it consumes on ACTION_UP never reaches super,
        // so the base SeekBar does not also move to the tap point.
        if (mDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getRawX();
                Rect thumbBounds = getThumb().getBounds();
                int thumbX = x - getPaddingLeft() + getThumbOffset();
                // A down outside the thumb plus mTouchAreaOffset on each side is consumed and not
                // passed to super, so the bar does not jump there. mDragging stays false until a
                // move passes the threshold.
                if (thumbX <= thumbBounds.left - mTouchAreaOffset || thumbX >= thumbBounds.right + mTouchAreaOffset) {
                    return true;
                }

                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // Travel is measured in raw screen X from the down point. Dragging starts only
                    // when the distance is strictly greater than mDragThreshold in either
                    // direction.
                    if (((mDownX - event.getRawX()) > mDragThreshold ) || ((mDownX - event.getRawX()) < -mDragThreshold )) {
                        // dragged enough to pass threshold
                        if (mDragAnywhere) mDragging = true;
                        else return true;
                    }
                    else return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release that never became a drag is swallowed when tap advance is on, because
                // the detector handles the tap instead.
                if (mDragging) mDragging = false;
                else if (mSingleTapAdvance) return true;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }

        return super.onTouchEvent(event);
    }
}
