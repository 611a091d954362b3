/*
 * Uses a ViewDragHelper to move the first child vertically between top 0 and the layout height.
 * Touches are taken only when touch is enabled and the gesture begins over the drag view; the
 * helper then captures the panel, clamps its position and, on release, settles it either back to 0
 * or down to the full height, with computeScroll driving the slide. When the helper goes idle, the
 * state becomes HIDDEN and listeners are told if the panel ended at the bottom, or EXPANDED
 * otherwise; while it moves, the state is DRAGGING.
 */
package com.selrono.uielements.slidelayouts;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one panel (its first child) that the user can drag down by its drag view. Released far
 * enough down (a third of the height, or flung down) the panel slides out and the listeners hear
 * onPanelCollapsed; otherwise it springs back up.
 */
public class SimpleSlideDownLayout extends FrameLayout {

    public enum SlideState {
        EXPANDED,
        DRAGGING,
        HIDDEN
    }

    /**
     * Listener with empty callbacks; override the ones needed.
     */
    public static abstract class SimplePanelSlideListener {
        public void onPanelCollapsed(View panel) {
        }
    }

    /**
     * Downward release speed in pixels per second above which the panel is dismissed, however
     * little it was dragged.
     */
    private static final float MIN_FLING_VELOCITY = 1000f;

    private final ViewDragHelper dragHelper;
    private final List<SimplePanelSlideListener> listeners = new ArrayList<>();
    private final Rect hitRect = new Rect();

    private View dragView;
    private boolean touchEnabled = true;
    private SlideState panelState = SlideState.EXPANDED;

    public SimpleSlideDownLayout(Context context) {
        this(context, null);
    }

    public SimpleSlideDownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleSlideDownLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    public void addPanelSlideListener(SimplePanelSlideListener listener) {
        listeners.add(listener);
    }

    /**
     * Drags only start on this view (usually the screen's toolbar); until one is set the panel
     * does not drag.
     */
    public void setDragView(View dragView) {
        this.dragView = dragView;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public SlideState getPanelState() {
        return panelState;
    }

    private View getPanel() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean isOverDragView(float x, float y) {
        View target = dragView;
        if (target == null || !target.isShown()) {
            return false;
        }
        // Both positions are taken on screen and subtracted, so the drag view can sit at any depth
        // inside the panel and still be hit-tested in this layout's coordinates; e.g. a drag view
        // at screen y 300 in a layout at y 100 gives a rect starting at y 200.
        int[] location = new int[2];
        int[] own = new int[2];
        target.getLocationOnScreen(location);
        getLocationOnScreen(own);
        hitRect.set(location[0] - own[0], location[1] - own[1],
                location[0] - own[0] + target.getWidth(), location[1] - own[1] + target.getHeight());
        return hitRect.contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            dragHelper.cancel();
            return false;
        }
        // A gesture is judged by its down event; once it starts over the drag view, later events
        // go to the helper, which takes over when the touch slop is passed.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isOverDragView(ev.getX(), ev.getY())) {
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return super.onTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isOverDragView(ev.getX(), ev.getY())) {
            // Touches that begin outside the drag view get the frame's default handling.
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Invalidates each frame while the settle runs; the helper moves the panel a step on each
        // call.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onSettled(View panel) {
        // Settling aims only at 0 or the full height, so a top at or past the height means the
        // panel slid out.
        if (panel.getTop() >= getHeight()) {
            panelState = SlideState.HIDDEN;
            // Listeners are read from a copy, so a callback that adds a listener does not disturb
            // the loop.
            for (SimplePanelSlideListener listener : new ArrayList<>(listeners)) {
                listener.onPanelCollapsed(panel);
            }
        } else {
            panelState = SlideState.EXPANDED;
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return touchEnabled && child == getPanel();
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Keeps the panel between fully shown (0) and just off the bottom (the height), so it
            // cannot be pulled up.
            return Math.max(0, Math.min(top, getHeight()));
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public int getViewVerticalDragRange(@NonNull View child) {
            // A nonzero range lets the helper capture vertical drags even when the panel has
            // clickable children.
            return getHeight();
        }

        @Override
        public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
            panelState = SlideState.DRAGGING;
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // E.g. with a height of 900, a release with top 301 or more, or a downward fling over
            // 1000 px/s, dismisses the panel; anything else springs back.
            boolean dismiss = yvel > MIN_FLING_VELOCITY || releasedChild.getTop() > getHeight() / 3;
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), dismiss ? getHeight() : 0);
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            View panel = getPanel();
            if (state == ViewDragHelper.STATE_IDLE && panel != null) {
                onSettled(panel);
            }
        }
    }
}
