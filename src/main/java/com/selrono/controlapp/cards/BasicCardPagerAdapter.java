/*
 * A ViewPager adapter that keeps basic card items in a list and builds one centered BasicCardView
 * page per item. Any add, remove or clear calls notifyDataSetChanged, and getItemPosition always
 * answers POSITION_NONE, so the pager rebuilds every page instead of reusing stale views. Presses
 * on a card are sent to the registered listener together with that page's item and the index of
 * the pressed control inside the card.
 */
package com.selrono.controlapp.cards;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.CardUtils;
import com.selrono.controlapp.view.cards.BasicCardView;

import java.util.ArrayList;
import java.util.List;

public class BasicCardPagerAdapter<T extends BasicCardItem> extends CardAdapter<T> {
    private static final String TAG = "BasicCardPagerAdapter";

    /**
     * getItems returns this list itself, so changes made through it skip notifyDataSetChanged and
     * must be followed by a manual notify.
     */
    private ArrayList<T> mItems = new ArrayList<>();
    private CardAdapterListener<T, BasicCardView> mListener;

    public void setListener(CardAdapterListener<T, BasicCardView> listener) {
        this.mListener = listener;
    }

    public BasicCardPagerAdapter() {
    }

    @Override
    public void addAll(List<T> items) {
        this.mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public void remove(T item) {
        this.mItems.remove(item);
        notifyDataSetChanged();
    }

    @Override
    public void clear(){
        mItems.clear();
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return this.mItems;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the FrameLayout returned by instantiateItem, so removing it drops the
        // whole page.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Each page is a FrameLayout wrapping a card of the default card width at full height,
        // centered, with the same top and bottom margin.
        Context context = container.getContext();
        final T item = mItems.get(position);

        FrameLayout layout = new FrameLayout(context);
        BasicCardView cardView = (BasicCardView)CardFactory.buildCard(context, item);

        int cardWidth = CardUtils.getDefaultCardWidth(context);
        int padding = container.getResources().getDimensionPixelSize(R.dimen.card_basic_relative_top_bottom);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cardWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(0, padding, 0, padding);

        // The item is captured at creation time, and the position passed to the callback is the
        // card's control index, not the page position. Without a listener the press is dropped.
        cardView.setPressListener(new OnCardViewItemPressedListener<BasicCardView>() {
            @Override
            public void onCardViewItemPressed(BasicCardView view, int position) {
                if(mListener != null) {
                    mListener.onCardItemPressed(item, view, position);
                }
            }
        });

        cardView.setLayoutParams(layoutParams);

        layout.addView(cardView);
        // The page position is stored as the view tag.
        layout.setTag(position);
        container.addView(layout);

        return layout;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE on every call makes the pager destroy and recreate all pages on each
        // change; this costs rebuilds but keeps pages in step with mItems.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The listener type BasicCardFragment implements; it has the same shape as the top-level
     * CardAdapterListener but is a separate type.
     */
    public interface CardAdapterListener<T extends CardItem, E extends CardView> {
        void onCardItemPressed(T item, E view, int index);

    }

}
