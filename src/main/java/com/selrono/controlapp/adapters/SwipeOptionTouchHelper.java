package com.selrono.controlapp.adapters;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.view.SlidingHolder;

/**
 * Turns horizontal swipes on {@link SlidingHolder} rows into opening and closing their slide
 * options: a left swipe opens a closed row, a right swipe closes an open one. Rows are never
 * swiped away. Other view holders do not swipe.
 */
public class SwipeOptionTouchHelper extends ItemTouchHelper.Callback {

    /**
     * The row whose release was already handled, so the settle-back frames that follow a release
     * do not open or close it again.
     */
    private RecyclerView.ViewHolder releasedHolder;

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        SlidingHolder holder = getHolder(viewHolder);
        if (holder == null || !holder.getCanSlide()) {
            return 0;
        }
        return makeMovementFlags(0, getSwipeFlags(holder.isOpen()));
    }

    /**
     * A closed row opens to the left, an open row closes to the right.
     */
    protected int getSwipeFlags(boolean isOpen) {
        return isOpen ? ItemTouchHelper.RIGHT : ItemTouchHelper.LEFT;
    }

    protected SlidingHolder getHolder(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof SlidingHolder ? (SlidingHolder) viewHolder : null;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Never reached: the thresholds below keep rows from being swiped away.
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        SlidingHolder holder = getHolder(viewHolder);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE || holder == null) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }

        // The row moves its own content; the item view itself stays in place.
        if (isCurrentlyActive) {
            releasedHolder = null;
            holder.onUpdateX(dX);
        } else if (releasedHolder != viewHolder) {
            releasedHolder = viewHolder;
            holder.onAnimateThreshold(dX);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        releasedHolder = null;
    }
}
