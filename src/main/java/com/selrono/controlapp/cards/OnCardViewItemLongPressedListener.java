/*
 * Callback for a long press on a card, given an index inside it.
 */
package com.selrono.controlapp.cards;

import androidx.cardview.widget.CardView;

public interface OnCardViewItemLongPressedListener<T extends CardView> {
    void onCardViewLongPressed(T cardView, int index);
}
