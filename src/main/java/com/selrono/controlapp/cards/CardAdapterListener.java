/*
 * A callback for a press on a card, giving the item, its view and the pressed control's index.
 */
package com.selrono.controlapp.cards;

import androidx.cardview.widget.CardView;

public interface CardAdapterListener<T extends CardItem, E extends CardView> {
    void onCardItemPressed(T item, E view, int index);
}
