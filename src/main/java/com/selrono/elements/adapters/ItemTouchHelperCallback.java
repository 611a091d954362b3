/*
 * ItemTouchHelper callback that allows vertical drags and horizontal swipes on every holder and
 * reports each move and swipe to an ItemTouchHelperListener by adapter position.
 */
package com.selrono.elements.adapters;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Both start true; only long-press dragging has a setter, so swiping stays enabled.
     */
    private boolean isLongPressDragEnabled = true;
    private boolean isItemViewSwipeEnabled = true;

    private ItemTouchHelperListener mListener;

    public ItemTouchHelperCallback(ItemTouchHelperListener listener) {
        mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isLongPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isItemViewSwipeEnabled;
    }

    /**
     * Returning true tells the helper every move succeeded, so the listener is expected to reorder
     * its data to match.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        mListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder source, int direction) {
        mListener.onItemDismiss(source.getAdapterPosition());
    }

    public void setIsLongPressDragEnabled(boolean isLongPressDragEnabled) {
        this.isLongPressDragEnabled = isLongPressDragEnabled;
    }

}
