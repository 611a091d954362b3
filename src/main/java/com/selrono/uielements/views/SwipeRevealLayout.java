/*
 * Lays out two children as a swipeable row over a menu and moves the row with a ViewDragHelper.
 * Touch events go to the helper only when a menu exists. The drag callback keeps the row between
 * its resting place and one menu width to the left, and on release picks open or closed from fling
 * speed or distance dragged. open, close and layout all take the row's left edge from mOpen, so a
 * relayout keeps the chosen state, and computeScroll drives each frame of a settle.
 */
package com.selrono.uielements.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A list row with a menu behind it. The first child is the menu, laid out at the right edge; the
 * second is the row itself, which is swiped left to reveal the menu and right to cover it again.
 */
public class SwipeRevealLayout extends ViewGroup {

    /**
     * Horizontal speed in pixels per second above which a release opens or closes by direction
     * alone, however far the row was dragged.
     */
    private static final float MIN_FLING_VELOCITY = 300f;

    private final ViewDragHelper mDragHelper;
    /**
     * Target state, set as soon as a move or settle starts rather than when it ends; onLayout
     * places the row from it.
     */
    private boolean mOpen;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
    }

    /**
     * With only one child there is no menu and that child is the row; a null menu turns swiping
     * off in the touch methods.
     */
    private View getMenuView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private View getMainView() {
        return getChildCount() > 1 ? getChildAt(1) : (getChildCount() == 1 ? getChildAt(0) : null);
    }

    private int menuWidth() {
        View menu = getMenuView();
        return menu != null ? menu.getMeasuredWidth() : 0;
    }

    public boolean isOpened() {
        return mOpen;
    }

    public void open(boolean animate) {
        moveTo(true, animate);
    }

    public void close(boolean animate) {
        moveTo(false, animate);
    }

    private void moveTo(boolean open, boolean animate) {
        mOpen = open;
        View main = getMainView();
        if (main == null) {
            return;
        }
        // Example: padding 0 and a 200 px menu put the open row at left -200 and the closed row at
        // 0.
        int left = getPaddingLeft() - (open ? menuWidth() : 0);
        if (animate) {
            // smoothSlideViewTo returns false when the row is already there, so no frame is
            // requested; otherwise computeScroll carries the slide on.
            if (mDragHelper.smoothSlideViewTo(main, left, main.getTop())) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Any running settle is stopped first so it cannot pull the row away again after the
            // jump.
            mDragHelper.abort();
            main.offsetLeftAndRight(left - main.getLeft());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = getMainView();
        View menu = getMenuView();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (main != null) {
            measureChild(main, widthMeasureSpec, heightMeasureSpec);
        }
        int height = main != null ? main.getMeasuredHeight() + getPaddingTop() + getPaddingBottom() : 0;
        height = resolveSize(height, heightMeasureSpec);
        if (menu != null) {
            // The menu is as tall as the row.
            LayoutParams params = menu.getLayoutParams();
            // The menu gets the resolved row height minus padding, measured EXACTLY, while its
            // width follows its own layout params.
            int menuHeight = height - getPaddingTop() - getPaddingBottom();
            menu.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), params.width),
                    MeasureSpec.makeMeasureSpec(menuHeight, MeasureSpec.EXACTLY));
        }
        // With no width limit the view takes the row's width plus padding; otherwise it takes the
        // full offered width.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED && main != null
                ? main.getMeasuredWidth() + getPaddingLeft() + getPaddingRight() : width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View menu = getMenuView();
        View main = getMainView();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        if (menu != null) {
            menu.layout(right - menu.getMeasuredWidth(), top, right, top + menu.getMeasuredHeight());
        }
        if (main != null) {
            // Same offset as moveTo, so a relayout during or after a swipe keeps the row open or
            // closed.
            int left = getPaddingLeft() - (mOpen ? menuWidth() : 0);
            main.layout(left, top, left + main.getMeasuredWidth(), top + main.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return getMenuView() != null && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getMenuView() == null) {
            return super.onTouchEvent(ev);
        }
        // Returning true keeps the rest of the gesture coming here, so the helper sees the move
        // and up events.
        mDragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances a settle started by moveTo or onViewReleased until the helper
        // reports it done.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            return child == getMainView();
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the row between one menu width left of the padding edge and the padding edge
            // itself, so it never moves right of rest.
            return Math.max(getPaddingLeft() - menuWidth(), Math.min(left, getPaddingLeft()));
        }

        @Override
        public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
            // Returning the current top blocks any vertical movement.
            return child.getTop();
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A nonzero range lets the helper treat horizontal moves past touch slop as drags;
            // with no menu it is 0.
            return menuWidth();
        }

        @Override
        public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
            // A row being swiped keeps the list from scrolling under the finger.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            int revealed = getPaddingLeft() - releasedChild.getLeft();
            // Example with a 200 px menu: a -500 px/s fling opens, a +500 px/s fling closes, and a
            // slow release with 120 px shown opens because that is past half.
            boolean open = xvel < -MIN_FLING_VELOCITY || (xvel <= MIN_FLING_VELOCITY && revealed > menuWidth() / 2);
            mOpen = open;
            mDragHelper.settleCapturedViewAt(getPaddingLeft() - (open ? menuWidth() : 0), releasedChild.getTop());
            // Triggers computeScroll, which keeps the settle running to its end.
            invalidate();
        }
    }
}
