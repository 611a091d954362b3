/*
 * Extends the card adapter listener with a callback for when a card's title is edited.
 */
package com.selrono.controlapp.cards;

import androidx.cardview.widget.CardView;

public interface TitleEditableCardAdapterListener< T extends CardItem , E extends CardView> extends CardAdapterListener<T, E> {

    void onTitleEdited(String title, T item, E holder);
}
