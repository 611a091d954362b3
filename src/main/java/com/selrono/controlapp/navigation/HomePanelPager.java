package com.selrono.controlapp.navigation;

import android.content.Context;
import android.util.AttributeSet;

import com.selrono.elements.pager.SavantViewPager;

public class HomePanelPager extends SavantViewPager {

    private int mPivotPageIndex = -1;

    private int[] mTransformedDrawingOrder;

    public HomePanelPager(Context context) {
        super(context);
        // Without this, the framework never consults getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
    }

    public HomePanelPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    /**
     * A negative index turns the custom order off. Clearing the cache makes the next draw rebuild
     * the order for the new pivot.
     */
    public void setPivotPageIndex(int index) {
        mPivotPageIndex = index;
        mTransformedDrawingOrder = null;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mPivotPageIndex >= 0) {
            // A cached order is sized for one child count, so a different count discards it.
            if (mTransformedDrawingOrder != null && mTransformedDrawingOrder.length != childCount) {
                // Reset if mismatches
                mTransformedDrawingOrder = null;
            }
        } else {
            // Reset
            mTransformedDrawingOrder = null;
        }
        // A pivoted order is built only when every child fits in the offscreen window, e.g. at
        // most 3 children for a limit of 1. Otherwise children draw in index order.
        if (null == mTransformedDrawingOrder && mPivotPageIndex > -1
            &&  childCount <= (getOffscreenPageLimit() * 2 + 1)) {
            mTransformedDrawingOrder = generatePivotedDrawOrder(childCount, mPivotPageIndex);
        }
        return mTransformedDrawingOrder != null ? mTransformedDrawingOrder[i] : i;
    }

    /**
     * Builds a child drawing order around a pivot index. The entry at the pivot index holds the
     * last child; the remaining entries are filled with descending child indices, alternating
     * between the slots left of the pivot (moving outward) and the slots right of it.
     * For example, with child count 6 and pivot index 4 the result is [0,1,2,4,5,3].
     * @param childCount - the child count
     * @param pivotIndex - the index that receives the last child
     *
     * @return draw order
     */
    private int[] generatePivotedDrawOrder(int childCount, int pivotIndex) {
        // pivotIndex must be less than childCount.
        final int[] drawOrder = new int[childCount];
        drawOrder[pivotIndex] = childCount - 1;
        int il = pivotIndex;
        int ir = childCount - (pivotIndex + 1);
        // Invariant: il + ir always equals i + 1 free slots. Each pass fills at least one slot, so
        // the loop ends once i drops below zero.
        for ( int i = childCount - 2; i >= 0 ; ) {
          if (i >= 0 && il > 0) {
              drawOrder[il - 1] = i;
              il--; i--;
          }
          if (i >= 0 && ir > 0) {
              drawOrder[childCount - ir] = i;
              ir--; i--;
          }
        }
        return drawOrder;
    }
}
