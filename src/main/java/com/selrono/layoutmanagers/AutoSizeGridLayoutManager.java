/*
 * Lays out every adapter item at once in a fixed, non-scrolling grid that divides the parent's
 * padded area evenly among the columns (the span count) and the rows needed to hold all items. The
 * first layout pass measures one child only to read and cache its decoration insets, and from them
 * derives a single cell width and height. On each pass, every attached view is scrapped and every
 * item is re-added, sized to that cell and placed row-major at its column and row offset plus
 * padding. The cell height is recomputed whenever the item count changes the row count, but the
 * width and insets are computed only once.
 */
package com.selrono.layoutmanagers;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoSizeGridLayoutManager extends GridLayoutManager {

    /**
     * Decoration insets cached from the first measured child and reused for every cell on later
     * passes.
     */
    private int mDecoratedChildLeftMargin;
    private int mDecoratedChildTopMargin;
    private int mDecoratedChildRightMargin;
    private int mDecoratedChildBottomMargin;
    /**
     * Cell content size, excluding decorations; the full cell is this plus the matching pair of
     * insets.
     */
    private int mDecoratedChildWidth;
    private int mDecoratedChildHeight;
    /**
     * Row count from the previous pass, compared against the new count to decide whether the
     * height is stale.
     */
    private int mRows;

    protected AutoSizeGridLayoutManager() {
        super(null, 1);
    }

    /**
     * Every cell is sized to fit inside the view, so there is nothing to scroll to in either
     * direction.
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }

        // Ceiling division: 10 items over 4 spans gives 10/4 = 2, and the remainder of 2 adds a
        // row, giving 3.
        int rows = getItemCount()/getSpanCount();
        if(getItemCount() % getSpanCount() > 0)
            rows++;

        // No children means this is the first pass, so one item is measured only to read its
        // decoration insets.
        if (getChildCount() == 0) {
            //Scrap measure one child
            View scrap = recycler.getViewForPosition(0);
            addView(scrap);
            measureChildWithMargins(scrap, 0, 0);

            mDecoratedChildTopMargin = getTopDecorationHeight(scrap);
            mDecoratedChildLeftMargin = getLeftDecorationWidth(scrap);
            mDecoratedChildBottomMargin = getBottomDecorationHeight(scrap);
            mDecoratedChildRightMargin = getRightDecorationWidth(scrap);
            
            final int totalSpace;
            totalSpace = getSpanCount();

            // Divided as a float, then truncated: width 1000 with 4 spans and 5-pixel side insets
            // gives 250 - 10 = 240.
            mDecoratedChildWidth = (int) (((float)getHorizontalSpace() / totalSpace) - mDecoratedChildLeftMargin - mDecoratedChildRightMargin);
            mDecoratedChildHeight = (int) (((float)getVerticalSpace() / rows) - mDecoratedChildTopMargin - mDecoratedChildBottomMargin);

            // The probe view goes back to the recycler; fillGrid re-obtains it as item 0.
            detachAndScrapView(scrap, recycler);
        } else if (rows != mRows) {
            // The cell height follows the row count, so it is recomputed when items change it.
            mDecoratedChildHeight = (int) (((float)getVerticalSpace() / rows) - mDecoratedChildTopMargin - mDecoratedChildBottomMargin);
        }
        // Stored after the check so that the next pass compares against this pass's row count.
        mRows = rows;

        //Clear all attached views into the recycle bin
        detachAndScrapAttachedViews(recycler);

        boolean isPreLayout = state.isPreLayout();

        fillGrid(recycler, state, isPreLayout);
    }

    private void fillGrid(final RecyclerView.Recycler recycler,
                          final RecyclerView.State state,
                          final boolean isPreLayout) {
        int offsetX = getPaddingLeft();
        int offsetY = getPaddingTop();

        for (int i = 0; i < state.getItemCount(); i++) {
            if (getChildAt(i) == null){
                View scrap = recycler.getViewForPosition(i);
                addView(scrap);

                // During pre-layout the views keep their own layout params; only the real pass
                // forces the computed cell size.
                if (!isPreLayout){
                    LayoutParams layoutParams = (LayoutParams) scrap.getLayoutParams();
                    layoutParams.width = mDecoratedChildWidth;
                    layoutParams.height = mDecoratedChildHeight;
                }

                measureChildWithMargins(scrap, 0, 0);
                // Only the whole-cell form is requested, so the bounds cover the cell plus its
                // decorations, as layoutDecorated expects.
                Rect bounds = getViewBoundsForChild(i, true);

                // Cell bounds start at the view's origin, so shifting them by the top-left padding
                // places the grid inside the padding.
                offsetBoundsForExtraCellInvisibility(offsetX, offsetY, bounds);

                layoutDecorated(scrap, bounds.left, bounds.top, bounds.right, bounds.bottom);
            }
        }
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingRight() - getPaddingLeft();
    }
    private int getVerticalSpace() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    private Rect getViewBoundsForChild(int snappedPosition, boolean whole){

        int globalColumnOfChild = getGlobalColumnOfPosition(snappedPosition);
        int globalRowOfChild = getGlobalRowOfPosition(snappedPosition);

        int decoratedChildWidth = mDecoratedChildWidth + mDecoratedChildLeftMargin + mDecoratedChildRightMargin;
        int decoratedChildHeight = mDecoratedChildHeight + mDecoratedChildTopMargin + mDecoratedChildBottomMargin;

        // Column 2 with a 250-pixel decorated width starts at x = 500; rows are handled the same
        // way using the height.
        int offsetX = globalColumnOfChild * decoratedChildWidth;
        int offsetY = globalRowOfChild * decoratedChildHeight;

        Rect bounds = new Rect();

        if (whole) {
            bounds.left = offsetX;
            bounds.top = offsetY;
            bounds.right = offsetX + decoratedChildWidth;
            bounds.bottom = offsetY + decoratedChildHeight;
        } else {
            bounds.left = offsetX + mDecoratedChildLeftMargin;
            bounds.top = offsetX + mDecoratedChildTopMargin;
            bounds.right = bounds.left + mDecoratedChildWidth;
            bounds.bottom = bounds.top + mDecoratedChildHeight;
        }

        return bounds;
    }

    private void offsetBoundsForExtraCellInvisibility(int offsetX, int offsetY, Rect bounds){
        bounds.offset(offsetX, offsetY);
    }

    private int getGlobalColumnOfPosition(int position) {
        // Positions run row-major, so with 4 spans, position 6 is in column 2 of row 1.
        return position % getSpanCount();
    }

    private int getGlobalRowOfPosition(int position) {
        return position / getSpanCount();
    }
}
