/*
 * ViewPager whose page changes scroll over a fixed duration that can be set, whose swipe paging
 * can be turned off, and which lets touches over chosen child views pass through without being
 * intercepted. The constructor uses reflection to replace the pager's private scroller with an
 * inner Scroller that swaps every requested duration for mDuration. That is why setDuration
 * affects later page changes. onInterceptTouchEvent checks the registered view ids first, and only
 * then falls back to the paging flag and the base class.
 */
package com.selrono.elements.pager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SavantViewPager extends ViewPager {

    /**
     * Declared as an inner, non-static class so that each startScroll reads the enclosing pager's
     * current mDuration. A later setDuration therefore takes effect without building a new
     * scroller.
     */
    public class CustomScroller extends Scroller {

        public CustomScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
        
    }

    public SavantViewPager(Context context) {
        this(context, null);
    }

    public SavantViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        // If either private field cannot be found or set, the exception is swallowed and the pager
        // keeps its stock scroller, so setDuration then has no effect on scrolling.
        try {

            Field mScroller;
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller.set(this, new CustomScroller(getContext(), (Interpolator) interpolator.get(null)));
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPagingEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A touch inside the hit rect of any registered view returns false, so the pager leaves
        // that gesture to the child. Ids that findViewById cannot resolve are skipped.
        for (Integer res : viewIdList) {
            View v = findViewById(res);
            if (v != null) {
                Rect hitRect = new Rect();
                v.getHitRect(hitRect);
                if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                    return false;
                }
            }
        }

        // An IllegalArgumentException from the base class is treated as not intercepting.
        try {
            return isPagingEnabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ignored) {}

        return false;
    }

    public void setPagingEnabled(boolean isPagingEnabled) {
        this.isPagingEnabled = isPagingEnabled;
    }

    public void addIgnoreTouchEventResId(int resId) {
        viewIdList.add(resId);
    }

    public void removeIngoreTouchEventResId(int resId) {
        viewIdList.remove(Integer.valueOf(resId));
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }

    private List<Integer> viewIdList = new ArrayList<>();
    private boolean isPagingEnabled = true;

    private int mDuration = 400; // Scroll duration in ms, 400 by default
}
