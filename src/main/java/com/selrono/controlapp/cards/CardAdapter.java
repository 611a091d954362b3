/*
 * The list operations every card pager adapter must offer on top of PagerAdapter, so card
 * fragments can fill and empty any adapter.
 */
package com.selrono.controlapp.cards;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public abstract class CardAdapter<T extends CardItem> extends PagerAdapter{

    public abstract void addAll(List<T> items);

    public abstract T getItem(int position);

    public abstract void remove(T item);

    public abstract void clear();
}
