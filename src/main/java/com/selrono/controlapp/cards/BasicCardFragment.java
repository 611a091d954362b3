/*
 * A base card fragment that creates a BasicCardPagerAdapter in onCreate, registers itself as the
 * adapter's press listener and hands the adapter to CardFragment. Press index 0 goes to
 * handleButton1Press and index 1 goes to handleLinkPress; both do nothing unless a subclass
 * overrides them, and other indexes are ignored.
 */
package com.selrono.controlapp.cards;

import android.os.Bundle;

import com.selrono.controlapp.view.cards.BasicCardView;

public abstract class BasicCardFragment<T extends BasicCardItem>
        extends CardFragment<T, BasicCardPagerAdapter<T>>
        implements BasicCardPagerAdapter.CardAdapterListener<T, BasicCardView> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BasicCardPagerAdapter<T> adapter = new BasicCardPagerAdapter<T>();
        adapter.setListener(this);

        setAdapter(adapter);
    }

    @Override
    public void onCardItemPressed(T item, BasicCardView view, int index) {
        switch (index) {
            case 0:
                handleButton1Press(item, view);
                break;
            case 1:
                handleLinkPress(item, view);
                break;
        }
    }

    public void handleButton1Press(T item, BasicCardView view) {}

    public void handleLinkPress(T item, BasicCardView view) {}
}
