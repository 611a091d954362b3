/*
 * Supplies pager pages for a list of CardItem values, building each card through getCard, which
 * subclasses can override. Each card is wrapped in a centred FrameLayout that serves as the page
 * key. Mutators refresh the pager, except addAll with update false. Because getItemPosition
 * returns POSITION_NONE, each refresh rebuilds all pages. Card width comes from setCardWidth when
 * positive, else from the card_width_small dimension.
 */
package com.selrono.controlapp.cards;

import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;

import com.selrono.controlapp.R;

import java.util.ArrayList;
import java.util.List;

public class GenericCardItemPagerAdapter<T extends CardItem> extends CardAdapter<T> {

    private static final String TAG = "GenericCardItemPagerAdapter";

    protected  GenericCardAdapterListener<T> mListener;
    private ArrayList<T> mCardItems = new ArrayList<>();
    /**
     * Zero, the default, or a negative value means instantiateItem falls back to card_width_small.
     */
    private int cardWidth;

    public interface GenericCardAdapterListener<T extends CardItem> {
        void onCardItemPressed(T deviceCardItem, CardView cardView, int index);
    }


    public void setListener(GenericCardAdapterListener<T> listener) {
        mListener = listener;
    }

    public void clear() {
        mCardItems.clear();
        notifyDataSetChanged();
    }

    public  void add(T item) {
        mCardItems.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<T> items) {
        mCardItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * With update false the list grows but the pager is not told; a later notifyDataSetChanged
     * call or another mutator must follow before the pager reads the new count.
     */
    public void addAll(List<T> items, boolean update) {
        mCardItems.addAll(items);
        if (update)
            notifyDataSetChanged();
    }

    /**
     * index must lie within 0 to size, else ArrayList throws IndexOutOfBoundsException.
     */
    public void add(T item, int index) {
        mCardItems.add(index, item);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        mCardItems.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll(List<T> item) {
        mCardItems.removeAll(item);
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() { return mCardItems; }

    public boolean isEmpty() {
        return mCardItems.isEmpty();
    }

    public int indexOf(T item) {
        return mCardItems.indexOf(item);
    }

    public T getItem(int index) {
        return mCardItems.get(index);
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, final Object obj) {
        View view = (View) obj;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return mCardItems.size();
    }

    /**
     * Default builds through CardFactory; position is unused here but is passed on for overrides.
     */
    public CardView getCard(ViewGroup container, T item, int position) {
        return CardFactory.buildCard(container.getContext(), item);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final T item = mCardItems.get(position);
        FrameLayout frameContainer = new FrameLayout(container.getContext());

        final CardView cardView = getCard(container, item, position);

        // Example: after setCardWidth(300) cards are 300 px wide, while with the default 0 the
        // dimension is read on every call.
        int cardPixelWidth = cardWidth > 0 ? cardWidth : container.getResources().getDimensionPixelSize(R.dimen.card_width_small);
        final int topDownMargin = container.getResources().getDimensionPixelSize(R.dimen.row04);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardPixelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, topDownMargin, 0, topDownMargin);

        if ((Build.VERSION.SDK_INT < 21)) {
            cardView.setPreventCornerOverlap(false);
        }

        frameContainer.addView(cardView, params);
        frameContainer.setTag(position);

        container.addView(frameContainer);
        return frameContainer;
    }

    public void setCardWidth(int width) {
        cardWidth = width;
    }

    /**
     * Returns the resource id of the dimension, not a pixel size, and not the row04 margin that
     * instantiateItem applies.
     */
    public int getCardTopDownMargin() {
        return R.dimen.card_basic_relative_top_bottom;
    }

    @Override
    public int getItemPosition(Object object){
        //to force refresh on data change
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {

        return view == obj;
    }
}
