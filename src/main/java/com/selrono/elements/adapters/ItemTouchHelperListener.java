/*
 * Receives item swipes and moves, by adapter position, from ItemTouchHelperCallback.
 */
package com.selrono.elements.adapters;

public interface ItemTouchHelperListener {
    void onItemDismiss(int position);
    void onItemMove(int fromPosition, int toPosition);
}
