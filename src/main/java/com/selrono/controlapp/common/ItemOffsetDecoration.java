package com.selrono.controlapp.common;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same offset on every side of every item, so neighbours end up twice the offset apart
 * and the list has the offset at its edges.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public ItemOffsetDecoration(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(offset, offset, offset, offset);
    }
}
