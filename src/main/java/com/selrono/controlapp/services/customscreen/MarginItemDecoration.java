/*
 * Adds spacing around recycler items, sized in pixels from two dimension resources. getItemOffsets
 * picks a strategy by layout manager type. Grid layouts use each item's span size and span index.
 * Staggered grids treat every item as one span. Linear layouts give fixed left and right margins
 * and a vertical gap between items. includeEdge decides whether the outer border of the list also
 * gets spacing.
 */
package com.selrono.controlapp.services.customscreen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private boolean mIncludeEdge = false;

    public MarginItemDecoration(Context context, int horizontalDimenId, int verticalDimenId, boolean includeEdge) {
        Resources res = context.getResources();
        horizontalSpacing = res.getDimensionPixelSize(horizontalDimenId);
        verticalSpacing = res.getDimensionPixelSize(verticalDimenId);
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // This can be -1 when the view has no adapter position.
        int position = parent.getChildAdapterPosition(view);
        // The GridLayoutManager check must come before LinearLayoutManager, because the grid
        // manager is a subclass of the linear one.
        if (layoutManager instanceof GridLayoutManager) {
            getGridLayoutManagerItemOffsets(layoutManager, outRect, position);
        }
        else if (layoutManager instanceof StaggeredGridLayoutManager) {
            getStaggeredGridLayoutManagerItemOffsets(layoutManager, outRect, view, position);
        }
        else if (layoutManager instanceof LinearLayoutManager) {
            getLinearLayoutManagerItemOffsets(outRect, position);
        }
    }

    private void getGridLayoutManagerItemOffsets(RecyclerView.LayoutManager layoutManager, Rect outRect, int position) {
        int totalSpanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        // For CustomScreenFragment, this lookup is the presenter's, which reads each GroupModel's
        // span size.
        int spanSize = ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(position);
        int spanIndex = ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanIndex(position, totalSpanCount);
        getGridItemOffsets(outRect, position, totalSpanCount, spanSize, spanIndex);
    }

    private void getStaggeredGridLayoutManagerItemOffsets(RecyclerView.LayoutManager layoutManager, Rect outRect, View view, int position) {
        int totalSpanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        // The span size is always passed as 1 here.
        getGridItemOffsets(outRect, position, totalSpanCount, 1, spanIndex);
        // staggered grid layout manager needs to handle the case where the item can take up multiple spans
    }

    private void getLinearLayoutManagerItemOffsets(Rect outRect, int position) {
        outRect.left = horizontalSpacing;
        outRect.right = horizontalSpacing;

        if (mIncludeEdge) {
            // With edges, only the first item gets a top gap, and every item gets a bottom gap, so
            // gaps never double up.
            if (position == 0) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;
        }
        else if (position > 0){
            outRect.top = verticalSpacing;
        }
    }

    private void getGridItemOffsets(Rect outRect, int position, int totalSpanCount, int spanSize, int spanIndex) {
        if (mIncludeEdge) { // add spacing on outer edges
            if (totalSpanCount == spanSize) {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
                // A full-width item only gets top spacing at position 0 or below, which also
                // covers -1.
                if (position <= 0) {
                    outRect.top = verticalSpacing;
                }
            }
            else {
                float totalRatio = (float) totalSpanCount / spanSize;
                float indexRatio = (float) spanIndex / spanSize;
                // Splits the gaps so that every column's share adds up evenly. With 3 spans, size
                // 1 and 12px, index 0 gets left 12 and right 4, index 1 gets 8 and 8, and index 2
                // gets 4 and 12, so every inner gap is 12.
                outRect.left = (int) (horizontalSpacing * (totalRatio - indexRatio) / totalRatio);
                outRect.right = (int) (horizontalSpacing * (indexRatio + 1f) / totalRatio);
                // Positions below the span count are treated as the first row.
                if (position < totalSpanCount) {
                    outRect.top = verticalSpacing;
                }
            }
            outRect.bottom = verticalSpacing;
        }
        else { // don't add spacing on outer edges
            if (totalSpanCount == spanSize) {
                outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
                if (position > 0) {
                    outRect.top = verticalSpacing;
                }
            }
            else {
                float totalRatio = (float) totalSpanCount / spanSize;
                float indexRatio = (float) spanIndex / spanSize;
                // Without edges, the same 3 spans and 12px give index 0 left 0 and right 8, index
                // 1 left 4 and right 4, and index 2 left 8 and right 0, so inner gaps are 12 and
                // the outer sides are 0.
                outRect.left = (int) (horizontalSpacing * indexRatio / totalRatio);
                outRect.right = (int) (horizontalSpacing - horizontalSpacing * (indexRatio + 1f) / totalRatio);
                // Every row except the first gets a top gap, so there is no spacing above the
                // grid.
                if (position >= totalSpanCount) {
                    outRect.top = verticalSpacing;
                }
            }
        }
    }
}
