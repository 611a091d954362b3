/*
 * A RecyclerView that snaps scrolling to whole pages, each one viewport long on whichever axis the
 * layout manager scrolls. Both a fling and the end of any scroll run calculatePage. It takes the
 * page under the viewport centre, adds one page for a fast fling, and keeps the result within one
 * page of currentPage. It then smooth-scrolls there, stores the page and notifies the registered
 * listeners. setCurrentPage jumps without animation or notification, and getAdapter expects a
 * PagerRecyclerAdapter.
 */
package com.selrono.uielements.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.Set;

public class PagerRecyclerView extends ShadowRecyclerView {

    /**
     * Page last snapped to or set. calculatePage measures the new target against it to allow at
     * most one page of movement, then overwrites it.
     */
    private int currentPage = 0;
    /**
     * A set, so adding the same listener twice registers it only once.
     */
    private Set<OnPageSelectedListener> listeners = new HashSet<>();

    //Fling parameters
    private static int VELOCITY_THRESHOLD = 2000;

    public PagerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Fires whenever scrolling settles, including slow drags that never fling and the
                // snap scroll itself. Once a snap has landed exactly, the recomputed scroll is
                // zero and listeners hear the same page again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    calculatePage(0,0);
                }
            }

        });

    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Returning true marks the fling as handled, so RecyclerView's own fling never runs and
        // the snap scroll replaces it.
        calculatePage(velocityX, velocityY);
        return true;
    }

    private void calculatePage(int velocityX, int velocityY) {
        int childWidth = 0;
        int pageOffset = 0;
        int scrollOffset;

        // Scroll position of the middle of the visible page
        int centerOffset = 0;

        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager.canScrollHorizontally()) {
            if (Math.abs(velocityX) > VELOCITY_THRESHOLD) {
                pageOffset += Math.signum(velocityX);
            }

            // A page is one full viewport, so a page index is a content position divided by this
            // size.
            childWidth = layoutManager.getWidth();
            scrollOffset = computeHorizontalScrollOffset();
            centerOffset = scrollOffset + childWidth/2;
        } else if (layoutManager.canScrollVertically()) {
            if (Math.abs(velocityY) > VELOCITY_THRESHOLD) {
                pageOffset += Math.signum(velocityY);
            }

            childWidth = layoutManager.getHeight();
            scrollOffset = computeVerticalScrollOffset();
            centerOffset = scrollOffset + childWidth/2;
        }

        // Example: viewport 1000, scroll offset 1300, centre 1800, so page 1. A fling at 3000 adds
        // 1, giving page 2.
        int page = centerOffset/childWidth + pageOffset;
        int pageDiff = currentPage - page;
        // Move at most one page away from the current one
        if (Math.abs(pageDiff) > 1) {
            // Pulls the target back to one page from currentPage. Example: currentPage 0 and page
            // 3 give pageDiff -3, so page becomes 3 + (-1 * 2) = 1.
            page += Math.signum(pageDiff) * (Math.abs(pageDiff) - 1);
        }

        float scrollPosition = page + 0.5f;
        // Distance from the current centre to the target page's centre. With centre 1800, page 2
        // and size 1000: -1800 + 2500 = 700, which lands the offset at 2000, the start of page 2.
        float scrollAmount = -centerOffset + childWidth * scrollPosition;
        float maxScroll;
        if (layoutManager.canScrollHorizontally()) {
            // Scroll room left before the end of the content. A forward snap is shortened to it so
            // it cannot run past the last page.
            maxScroll = computeHorizontalScrollRange() - computeHorizontalScrollOffset() - computeHorizontalScrollExtent();
        } else {
            maxScroll = computeVerticalScrollRange() - computeVerticalScrollOffset() - computeVerticalScrollExtent();
        }
        if (scrollAmount > maxScroll) {
            scrollAmount = maxScroll;
        }

        if (layoutManager.canScrollHorizontally()) {
            smoothScrollBy((int)scrollAmount, 0);
        } else if (layoutManager.canScrollVertically()) {
            smoothScrollBy(0, (int)scrollAmount);
        }

        // State and listeners update at once, before the smooth scroll has finished.
        currentPage = page;
        for (OnPageSelectedListener listener : listeners) {
            listener.onPageSelected(page);
        }
    }

    public void addOnPageSelectedListener(OnPageSelectedListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageSelectedListener(OnPageSelectedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Resets to position 0, then scrolls page viewport lengths. This only lands on a page boundary
     * when pages are exactly one viewport long, and listeners are not notified.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        LayoutManager layoutManager = getLayoutManager();
        layoutManager.scrollToPosition(0);
        if (layoutManager.canScrollHorizontally()) {
            scrollBy(layoutManager.getWidth() * page, 0);
        } else if (layoutManager.canScrollVertically()) {
            scrollBy(0, layoutManager.getHeight() * page);
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public PagerRecyclerAdapter getAdapter() {
        return (PagerRecyclerAdapter) super.getAdapter();
    }

    public interface OnPageSelectedListener {
        void onPageSelected(int page);
    }
}
