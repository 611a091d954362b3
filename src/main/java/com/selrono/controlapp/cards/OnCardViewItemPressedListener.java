/*
 * Callback for a press on an indexed item within a card view.
 */
package com.selrono.controlapp.cards;

import androidx.cardview.widget.CardView;

public interface OnCardViewItemPressedListener<T extends CardView> {
    void onCardViewItemPressed(T cardView, int index);
}
