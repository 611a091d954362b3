/*
 * Adds drag-to-reorder in all four directions on top of the swipe-option behaviour, and reports a
 * drag as a single from/to pair when it is released, not on each step. onMoved records positions,
 * onChildDraw tracks whether the item is still held and, on release with both positions set,
 * notifies the listener and clears them. Swiping is enabled according to whether the holder's
 * options are open.
 */
package com.selrono.controlapp.adapters;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SceneSwipeTouchHelper extends SwipeOptionTouchHelper {

    /**
     * -1 marks that no move is pending; isValidDragPositions needs both positions to be
     * non-negative.
     */
    private int dragToPosition = -1;
    private int dragFromPosition;
    private boolean isDragActive;


    public interface OnSceneMovedListener {
        void onSceneMoved(int fromPosition, int toPosition);
    }

    private OnSceneMovedListener listener;


    public SceneSwipeTouchHelper(OnSceneMovedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {

        SwipeOptionHolder holder = getHolder(viewHolder);
        boolean isOpen = holder.isOpen();
        return ItemTouchHelper.Callback.makeMovementFlags(getDragFlags(), getSwipeFlags(isOpen));
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true lets ItemTouchHelper go on to call onMoved, so steps are accepted only
        // while the item is held.
        return isDragActive;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        //remember these positions
        dragFromPosition = fromPos;
        // Each step overwrites both fields, so only the latest step's pair is kept for the release
        // report.
        dragToPosition = toPos;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        // moves are only accepted while the item is actively dragged
        isDragActive = isCurrentlyActive;

        // report the move once the drag is released
        if (!isCurrentlyActive && isValidDragPositions()) {
            // For example, if the last step was 2 to 4, this reports (2, 4) and then resets both
            // to -1 so later draw passes don't report it again.
            listener.onSceneMoved(dragFromPosition, dragToPosition);
            dragToPosition = -1;
            dragFromPosition = -1;
        }

        // The superclass still draws the item for every state, including after a report.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    private boolean isValidDragPositions() {
        return dragFromPosition >= 0 && dragToPosition >= 0;
    }

    private int getDragFlags() {
        return ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    }
}
