/*
 * Holds the ordered list of home card items that backs the selector's ViewPager. Each page is a
 * FrameLayout wrapper around a card built by CardFactory, and presses on a card are passed to the
 * listener together with its item. The fragment calls clear and add, then sort, which orders the
 * list and notifies the pager, then reads pages back with indexOf and getItem. Returning
 * POSITION_NONE makes every notification rebuild all pages from the current items.
 */
package com.selrono.controlapp.discovery;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.collection.SimpleArrayMap;
import androidx.viewpager.widget.PagerAdapter;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.CardAdapterListener;
import com.selrono.controlapp.cards.CardFactory;
import com.selrono.controlapp.cards.HomeCardItem;
import com.selrono.controlapp.cards.OnCardViewItemLongPressedListener;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.view.cards.BasicCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HomeSelectorPagerAdapter extends PagerAdapter {

    private static final String TAG = HomeSelectorPagerAdapter.class.getSimpleName();

    /**
     * This order is the page order. Only sort notifies the pager, so clear and add on their own
     * leave the pager out of step until sort runs.
     */
    private ArrayList<HomeCardItem> mItems;
    private CardAdapterListener<HomeCardItem, BasicCardView> mListener;

    public HomeSelectorPagerAdapter() {
        mItems = new ArrayList<>();
    }

    public void clear() {
        mItems.clear();
    }

    public void add(HomeCardItem item) {
        mItems.add(item);
    }

    public int indexOf(HomeCardItem item) {
        return mItems.indexOf(item);
    }

    public HomeCardItem getItem(int position) {
        return mItems.get(position);
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public void setListener(CardAdapterListener<HomeCardItem, BasicCardView> listener) {
        mListener = listener;
    }

    /**
     * Keyed by hostUID for reuse during refresh; if two items share a hostUID, the later one wins.
     */
    public SimpleArrayMap<String, HomeCardItem> getItemsAsMap() {
        SimpleArrayMap<String, HomeCardItem> map = new SimpleArrayMap<>();
        for (HomeCardItem item : mItems) {
            map.put(item.savantHome.hostUID, item);
        }
        return map;
    }

    /**
     * Returns the live list itself, so changes made through it bypass sort and notification.
     */
    public ArrayList<HomeCardItem> getItems() {
        return mItems;
    }

    /**
     * Order: homes with an OTA update in progress first, then CONNECT, ACCESS_AWAITING,
     * INVITATION_NO_MESSAGE and INVITATION_MESSAGE cards, then the rest, with ties broken by
     * title. Each rule decides only when exactly one side matches; for example, an OTA home
     * against a non-OTA CONNECT card returns -1, so the OTA home comes first.
     */
    public void sort() {
        Collections.sort(mItems, new Comparator<HomeCardItem>() {
            @Override
            public int compare(HomeCardItem lhs, HomeCardItem rhs) {
                // Check if the home is on OTA update.
                if (lhs.savantHome.isOTAInProgress || rhs.savantHome.isOTAInProgress) {
                    if (lhs.savantHome.isOTAInProgress != rhs.savantHome.isOTAInProgress) {
                        return rhs.savantHome.isOTAInProgress ? 1 : -1;
                    }
                }

                // Check the CardType. Connect to any home will be on the left.
                if (lhs.cardType == CardFactory.CardType.CONNECT || rhs.cardType == CardFactory.CardType.CONNECT) {
                    if (lhs.cardType != rhs.cardType) {
                        return rhs.cardType == CardFactory.CardType.CONNECT ? 1 : -1;
                    }
                }

                // Check the CardType. Access Awaiting will go next in line.
                if (lhs.cardType == CardFactory.CardType.ACCESS_AWAITING || rhs.cardType == CardFactory.CardType.ACCESS_AWAITING) {
                    if (lhs.cardType != rhs.cardType) {
                        return rhs.cardType == CardFactory.CardType.ACCESS_AWAITING ? 1 : -1;
                    }
                }

                // Check the CardType. Invitations.
                if (lhs.cardType == CardFactory.CardType.INVITATION_NO_MESSAGE || rhs.cardType == CardFactory.CardType.INVITATION_NO_MESSAGE) {
                    if (lhs.cardType != rhs.cardType) {
                        return rhs.cardType == CardFactory.CardType.INVITATION_NO_MESSAGE ? 1 : -1;
                    }
                }

                // Check the CardType. Invitations with messages.
                if (lhs.cardType == CardFactory.CardType.INVITATION_MESSAGE || rhs.cardType == CardFactory.CardType.INVITATION_MESSAGE) {
                    if (lhs.cardType != rhs.cardType) {
                        return rhs.cardType == CardFactory.CardType.INVITATION_MESSAGE ? 1 : -1;
                    }
                }

                // Compare by title.
                return lhs.title.compareTo(rhs.title);
            }
        });

        // Notifies only after sorting, so the pages are rebuilt in the new order.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View)view);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        // The position indexes mItems as it stood at the last notification.
        final HomeCardItem item = mItems.get(position);

        // Container for the view.
        FrameLayout wrapper = new FrameLayout(container.getContext());

        // Build the card based on the value of home card item.
        BasicCardView cardView = (BasicCardView) CardFactory.buildCard(container.getContext(), item);

        // Set the proper width for the card.
        int cardWidth = container.getResources().getDimensionPixelSize(R.dimen.card_width_small);

        // Set the proper vertical spacing for the card.
        int vSpacing = container.getResources().getDimensionPixelSize(R.dimen.card_basic_relative_top_bottom);

        // The width is fixed, the height matches the parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cardWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        // Center the card.
        layoutParams.gravity = Gravity.CENTER;
        // Set vertical spacings, horizontal are 0.
        layoutParams.setMargins(0, vSpacing, 0, vSpacing);

        // Set the press listener.
        cardView.setPressListener(new OnCardViewItemPressedListener<BasicCardView>() {
            @Override
            public void onCardViewItemPressed(BasicCardView view, int id) {
                if (mListener != null) {
                    mListener.onCardItemPressed(item, view, id);
                }
            }
        });

        // Set the long press listener to show the host UID.
        cardView.setLongPressListener(new OnCardViewItemLongPressedListener<BasicCardView>() {
            @Override
            public void onCardViewLongPressed(BasicCardView view, int id) {
                // A long press with id 2 logs the host's hostUID and shows it in a toast when it
                // is not null.
                if (id == 2) {
                    if (item.savantHome != null && item.savantHome.hostUID != null) {
                        Log.e(TAG, item.savantHome.hostUID);
                        Toast.makeText(container.getContext(), item.savantHome.hostUID, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Apply layout and tag.
        cardView.setLayoutParams(layoutParams);
        // The hostUID tag lets the fragment find this card with findViewWithTag after an access
        // request.
        cardView.setTag(item.savantHome.hostUID);

        // Set the tag for the wrapper.
        wrapper.setTag(position);
        wrapper.addView(cardView);
        container.addView(wrapper);
        return wrapper;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every notifyDataSetChanged removes and re-creates every page, so changed card types and
        // the new order show up.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the wrapper view itself, so the page object and its view are the
        // same object.
        return view == object;
    }
}
