/*
 * Keeps a dot row with one dot per page of a PagerRecyclerView and the current page active.
 * refresh recomputes the count and the active dot. It runs when the list is set, on each layout of
 * the list and on adapter data changes, and it also moves the data observer to whichever adapter
 * the list has now. Page selections from the list only move the active dot.
 */
package com.selrono.uielements.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Dots for the pages of a {@link PagerRecyclerView}: one per page, the current page active.
 */
public class PagerRecyclerIndicator extends DotView implements PagerRecyclerView.OnPageSelectedListener {

    private PagerRecyclerView mRecyclerView;

    private final RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            refresh();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            refresh();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            refresh();
        }
    };

    private PagerRecyclerAdapter<?> mObservedAdapter;

    /**
     * A layout pass catches an adapter being set or swapped without any other hook.
     */
    private final View.OnLayoutChangeListener mLayoutListener = (v, l, t, r, b, ol, ot, or, ob) -> refresh();

    public PagerRecyclerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerRecyclerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRecyclerView(PagerRecyclerView recyclerView) {
        // Detaches from the previous list, so only one list drives the dots.
        if (mRecyclerView != null) {
            mRecyclerView.removeOnPageSelectedListener(this);
            mRecyclerView.removeOnLayoutChangeListener(mLayoutListener);
        }
        mRecyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.addOnPageSelectedListener(this);
            // The adapter may be set or swapped later; each layout checks for it.
            recyclerView.addOnLayoutChangeListener(mLayoutListener);
        }
        refresh();
    }

    @Override
    public void onPageSelected(int page) {
        // Clearing first leaves exactly the selected page active.
        deactivateAllDots();
        activateDot(page);
    }

    private void refresh() {
        PagerRecyclerAdapter<?> adapter = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
        // The observer follows the adapter, unregistered from the old one and registered on the
        // new one, so at most one adapter is observed.
        if (adapter != mObservedAdapter) {
            if (mObservedAdapter != null) {
                mObservedAdapter.unregisterAdapterDataObserver(mDataObserver);
            }
            mObservedAdapter = adapter;
            if (adapter != null) {
                adapter.registerAdapterDataObserver(mDataObserver);
            }
        }
        int pages = adapter != null ? adapter.getPageCount() : 0;
        if (pages != getDotCount()) {
            setDotCount(pages);
        }
        deactivateAllDots();
        // Clamped to the last page; with no pages the index 0 falls outside the dot count and
        // activateDot ignores it.
        activateDot(Math.min(mRecyclerView != null ? mRecyclerView.getCurrentPage() : 0, Math.max(0, pages - 1)));
    }
}
