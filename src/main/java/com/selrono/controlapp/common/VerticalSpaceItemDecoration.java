/*
 * RecyclerView asks for each item's offsets during layout. The float space is rounded once, at
 * construction, to whole pixels (2.6 becomes 3) and is set on the bottom edge only.
 */
package com.selrono.controlapp.common;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the given space below every item except the last.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public VerticalSpaceItemDecoration(float space) {
        this.space = Math.round(space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        // A view with NO_POSITION, or a missing adapter (count 0), gets no gap. With three items,
        // positions 0 and 1 get one and position 2 does not.
        if (position != RecyclerView.NO_POSITION && position < count - 1) {
            outRect.bottom = space;
        }
    }
}
