/*
 * Reads the theme's android:listDivider drawable once, reserves room for it after each item in
 * getItemOffsets, and draws it into that room in onDraw, below each child in a vertical list or to
 * its right in a horizontal one. Both steps return early when the theme gave no drawable. The
 * orientation is compared only with RecyclerView.VERTICAL, and any other value is handled as
 * horizontal.
 */
package com.selrono.itemDecoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider between items, inset from the list edges by the divider padding.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mOrientation;
    private int mListDividerPadding;

    public DividerItemDecoration(Context context, int orientation) {
        // The TypedArray is recycled right after reading while the drawable is kept; a theme
        // without listDivider leaves mDivider null.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    /**
     * Space left free at both ends of each divider, in pixels.
     */
    public void setListDividerPadding(int padding) {
        mListDividerPadding = padding;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        if (mOrientation == RecyclerView.VERTICAL) {
            // Only the bottom (or right) edge gets an offset, equal to the drawable's intrinsic
            // thickness, so the divider fits into the gap that onDraw fills.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == RecyclerView.VERTICAL) {
                // Margin and translation are added so the divider follows a child that is
                // animating, e.g. bottom 200, margin 8 and translationY 4.4 give top 212.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                mDivider.setBounds(parent.getPaddingLeft() + mListDividerPadding, top,
                        parent.getWidth() - parent.getPaddingRight() - mListDividerPadding, top + mDivider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop() + mListDividerPadding,
                        left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom() - mListDividerPadding);
            }
            mDivider.draw(c);
        }
    }
}
