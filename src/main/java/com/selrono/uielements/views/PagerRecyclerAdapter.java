package com.selrono.uielements.views;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.elements.adapters.ClickHolder;
import com.selrono.elements.adapters.SavantRecyclerAdapter;

/**
 * Adapter of a {@link PagerRecyclerView}: items are shown a fixed number per page, and a page is
 * pageSize pixels wide ({@link RecyclerView.LayoutParams#MATCH_PARENT} for the list's width).
 */
public abstract class PagerRecyclerAdapter<VH extends ClickHolder> extends SavantRecyclerAdapter<VH> {

    private final int mPageSize;
    private final int mItemsPerPage;

    public PagerRecyclerAdapter(int pageSize, int itemsPerPage) {
        mPageSize = pageSize;
        mItemsPerPage = Math.max(1, itemsPerPage);
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int getItemsPerPage() {
        return mItemsPerPage;
    }

    /**
     * Pages needed for the items, counting a partly filled last page.
     */
    public int getPageCount() {
        return (getItemCount() + mItemsPerPage - 1) / mItemsPerPage;
    }
}
