/*
 * Lays out a content view and a panel that the user drags between collapsed and expanded by the
 * panel's top strip. The panel position is kept as a slide offset, which slideRange and
 * collapsedTop convert to and from a top coordinate. ViewDragHelper moves the panel on a drag, on
 * a fling release and on setPanelState, and computeScroll drives each frame of a settle. Listeners
 * hear state changes through setStateInternal, which fires only on a real change, while drag
 * frames mark the state DRAGGING without notifying. Before the first layout, setPanelState only
 * stores the offset, and layout then places the panel.
 */
package com.selrono.uielements.slidelayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content (first) and a panel (second) that rests at the bottom showing
 * only its top strip (collapsed), and is dragged up by that strip to cover the content (expanded).
 * The panel can also be hidden below the bottom edge.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING also covers a panel that is settling after a release or after setPanelState; no
     * state callback is ever fired for it.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        /** slideOffset runs from 0 (collapsed) to 1 (expanded). */
        void onPanelSlide(View panel, float slideOffset);
        void onPanelCollapsed(View panel);
        void onPanelExpanded(View panel);
        void onPanelAnchored(View panel);
        void onPanelHidden(View panel);
    }

    /**
     * Empty implementations, so a caller overrides only the callbacks it needs.
     */
    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
        }

        @Override
        public void onPanelAnchored(View panel) {
        }

        @Override
        public void onPanelHidden(View panel) {
        }
    }

    /**
     * Height of the always-visible top strip; it is turned into pixels once, in the constructor.
     */
    private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
    /**
     * Release speed in pixels per second above which the fling direction, not the resting
     * position, decides where the panel settles.
     */
    private static final float MIN_FLING_VELOCITY = 400f;

    private final ViewDragHelper mDragHelper;
    private final List<PanelSlideListener> mListeners = new ArrayList<>();
    /**
     * Strip height in pixels, used both for the content's reserved space and for the touch area
     * that starts a drag.
     */
    private final int mPanelHeight;

    private PanelState mState = PanelState.COLLAPSED;
    /** Offset the panel rests at: 0 collapsed, 1 expanded, negative while hidden. */
    private float mSlideOffset = 0f;
    private boolean mTouchEnabled = true;
    /**
     * True until the first layout after construction or attach; while it is true, child positions
     * are not known, so setPanelState only records the target offset.
     */
    private boolean mFirstLayout = true;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Example: 68dp at density 2.5 gives 170px.
        mPanelHeight = Math.round(DEFAULT_PANEL_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // A sensitivity of 1.0 keeps the helper's default touch slop.
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mListeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        mListeners.remove(listener);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public PanelState getPanelState() {
        return mState;
    }

    /**
     * Moves the panel to the state, sliding when already laid out. DRAGGING is not a target.
     */
    public void setPanelState(PanelState state) {
        if (state == null || state == PanelState.DRAGGING || state == mState) {
            return;
        }
        View panel = getPanel();
        // Without a laid-out panel there is nothing to animate, so the offset is stored, the state
        // is set at once and onLayout puts the panel there.
        if (mFirstLayout || panel == null) {
            mSlideOffset = offsetFor(state);
            setStateInternal(state);
            requestLayout();
            return;
        }
        // A running settle ends with onViewDragStateChanged setting the state. smoothSlideViewTo
        // returns false when the panel is already at the target top, so no settle runs and the
        // state must be set directly here.
        if (mDragHelper.smoothSlideViewTo(panel, panel.getLeft(), topForOffset(offsetFor(state)))) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            setStateInternal(state);
        }
    }

    /**
     * Example, with measured height 1000, no padding and a 170px strip: the range is 830, HIDDEN
     * gives -170/830 ≈ -0.205, and topForOffset maps that to 830 + 170 = 1000, the bottom edge.
     * Math.max avoids a division by zero before measuring.
     */
    private float offsetFor(PanelState state) {
        switch (state) {
            case EXPANDED:
                return 1f;
            case HIDDEN:
                return -(float) mPanelHeight / Math.max(1, slideRange());
            default:
                return 0f;
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * Distance the panel top travels from collapsed to expanded; 830 with the numbers above.
     */
    private int slideRange() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mPanelHeight;
    }

    /**
     * Top of a collapsed panel, which leaves exactly the strip visible above the bottom padding.
     */
    private int collapsedTop() {
        return getMeasuredHeight() - getPaddingBottom() - mPanelHeight;
    }

    /**
     * An offset of 1 gives collapsedTop minus the range, which is the top padding, so an expanded
     * panel fills the padded area; negative offsets place it below collapsedTop.
     */
    private int topForOffset(float offset) {
        return (int) (collapsedTop() - offset * slideRange());
    }

    /**
     * Inverse of topForOffset. A range of zero or less, when the view is shorter than the strip or
     * not yet measured, reports 0.
     */
    private float offsetForTop(int top) {
        int range = slideRange();
        return range <= 0 ? 0f : (float) (collapsedTop() - top) / range;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the given sizes whatever the measure mode, so the layout needs a definite size
        // from its parent.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The main content leaves room for the collapsed strip; the panel can cover all of it.
            int childHeight = i == 0 ? contentHeight - mPanelHeight : contentHeight;
            child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        // The hidden offset depends on the height, so it is recomputed here to keep a hidden panel
        // just below the bottom edge after a resize.
        if (mState == PanelState.HIDDEN) {
            mSlideOffset = offsetFor(PanelState.HIDDEN);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Only the child at index 1 moves with the offset; every other child is pinned at the
            // top padding.
            int top = i == 1 ? topForOffset(mSlideOffset) : getPaddingTop();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        mFirstLayout = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching resets the flag, so a setPanelState before the next layout stores the offset
        // instead of animating.
        mFirstLayout = true;
    }

    /**
     * Only the top mPanelHeight pixels of the panel start a drag, so touches on the rest of the
     * panel reach its own children.
     */
    private boolean isOverPanelStrip(float x, float y) {
        View panel = getPanel();
        return panel != null && y >= panel.getTop() && y <= panel.getTop() + mPanelHeight
                && x >= panel.getLeft() && x <= panel.getRight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A hidden panel can't be dragged; cancel drops any gesture the helper was half tracking.
        if (!mTouchEnabled || mState == PanelState.HIDDEN) {
            mDragHelper.cancel();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isOverPanelStrip(ev.getX(), ev.getY())) {
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || mState == PanelState.HIDDEN) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isOverPanelStrip(ev.getX(), ev.getY())) {
            return super.onTouchEvent(ev);
        }
        // Returning true claims the gesture, so the helper also receives the later moves and the
        // release.
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling advances the panel one step and returns true while it is still moving,
        // so another frame is requested. This loop drives both release settles and setPanelState
        // slides.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Notifies only on a real change. Iterating over a copy lets a listener add or remove
     * listeners from inside its callback; DRAGGING falls to the default case and notifies nobody.
     */
    private void setStateInternal(PanelState state) {
        if (mState == state) {
            return;
        }
        mState = state;
        View panel = getPanel();
        for (PanelSlideListener listener : new ArrayList<>(mListeners)) {
            switch (state) {
                case EXPANDED:
                    listener.onPanelExpanded(panel);
                    break;
                case COLLAPSED:
                    listener.onPanelCollapsed(panel);
                    break;
                case HIDDEN:
                    listener.onPanelHidden(panel);
                    break;
                default:
                    break;
            }
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the second child is ever captured, and only while touch is enabled.
            return mTouchEnabled && child == getPanel();
        }

        /**
         * Keeps a drag between the expanded and the collapsed top, so dragging can't hide the
         * panel; HIDDEN is reached through setPanelState.
         */
        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            int expandedTop = topForOffset(1f);
            return Math.max(expandedTop, Math.min(top, collapsedTop()));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Returning the current left keeps the panel from moving sideways.
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A non-zero range lets the helper treat vertical motion as a drag and scale settle
            // durations.
            return slideRange();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            // Runs for drag moves and settle frames alike, updating the offset and marking
            // DRAGGING without notifying.
            mSlideOffset = offsetForTop(top);
            mState = PanelState.DRAGGING;
            // Listeners see 0 to 1; the negative offsets used while hiding are reported as 0.
            float offset = Math.max(0f, mSlideOffset);
            for (PanelSlideListener listener : new ArrayList<>(mListeners)) {
                listener.onPanelSlide(changedView, offset);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Examples: an upward fling at -800 expands; a slow release at 50 with offset 0.6
            // expands; a downward fling at 600 collapses even from 0.9.
            boolean expand = yvel < -MIN_FLING_VELOCITY || (yvel <= MIN_FLING_VELOCITY && mSlideOffset > 0.5f);
            // The settle then continues through computeScroll, which this invalidate starts.
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), topForOffset(expand ? 1f : 0f));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            View panel = getPanel();
            // Only the end of a drag or settle matters: the panel's resting top decides which
            // state is reported.
            if (state != ViewDragHelper.STATE_IDLE || panel == null) {
                return;
            }
            mSlideOffset = offsetForTop(panel.getTop());
            if (mSlideOffset >= 1f) {
                setStateInternal(PanelState.EXPANDED);
            } else if (mSlideOffset < 0f) {
                setStateInternal(PanelState.HIDDEN);
            } else {
                // Forcing DRAGGING first makes setStateInternal see a change, so onPanelCollapsed
                // fires on every idle in this range, even when the panel never moved.
                mState = PanelState.DRAGGING;
                setStateInternal(PanelState.COLLAPSED);
            }
        }
    }
}
