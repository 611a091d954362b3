/*
 * Supplies pager pages of device cards from an in-memory list of items. Every mutator changes the
 * list and calls notifyDataSetChanged, and getItemPosition answers POSITION_NONE, so the pager
 * drops and rebuilds every page after any change. instantiateItem builds each card through
 * CardFactory and wraps it in a centred FrameLayout. It also wires the press, long-press and
 * title-edit callbacks back to the item and the optional listener. That frame is the page key
 * matched by isViewFromObject and removed in destroyItem.
 */
package com.selrono.controlapp.cards;

import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selrono.controlapp.R;
import com.selrono.controlapp.view.cards.DeviceCardView;
import com.selrono.controlapp.view.listitems.SmallEditableListItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for generic devices with smaller card item views
 */
public class DevicesPagerAdapter<T extends GenericDeviceCardItem> extends CardAdapter<T> {
    private final static String TAG = DevicesPagerAdapter.class.getSimpleName();
    /**
     * Backing list; getItems returns this same instance, so changes made through it happen without
     * a notifyDataSetChanged call.
     */
    private ArrayList<T> mItems = new ArrayList<>();

    /**
     * May stay null, in which case card presses are ignored.
     */
    private CardAdapterListener<T, DeviceCardView> mListener;

    public void setListener(CardAdapterListener<T, DeviceCardView> listener) {
        mListener = listener;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Skips items already present by equals or whose id is in excludedIds, and only an actual
     * insertion triggers a refresh; excludedIds must not be null.
     */
    public void add(T item, List<String> excludedIds) {
        if (!mItems.contains(item) && !excludedIds.contains(item.id)) {
            mItems.add(item);
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike add, appends without the duplicate or exclusion checks.
     */
    public void addAll(List<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void remove(T item) {
        mItems.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll(List<T> items) {
        mItems.removeAll(items);
        notifyDataSetChanged();
    }

    /**
     * Finds the stored item equal to the argument and removes it only when it has a component that
     * reports not onboardable; a null component keeps it. A refresh is requested even when nothing
     * was removed.
     */
    public void removeIfNotOnboardable(T item) {
        final int index = mItems.indexOf(item);
        if (index != -1) {
            T cardItem = mItems.get(index);
            if (cardItem.component != null && !cardItem.component.isOnboardable()) {
                mItems.remove(index);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return mItems;
    }

    public T getItem(int index) {
        return mItems.get(index);
    }

    public int indexOf(T item) {
        return mItems.indexOf(item);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public int getItemPosition(Object object){
        //to force refresh on data change
        return POSITION_NONE;
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, final Object obj) {
        View view = (View) obj;
        container.removeView(view);
    }

    /**
     * Looks up the item, builds and sizes its card, wires the callbacks, then adds the frame to
     * the container and returns it as the page key.
     */
    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final T item = mItems.get(position);
        FrameLayout frameContainer = new FrameLayout(container.getContext());

        // The cast requires CardFactory to build a DeviceCardView for these items.
        final DeviceCardView deviceCardView = (DeviceCardView) CardFactory.buildCard(container.getContext(), item);

        final int cardWidth = container.getResources().getDimensionPixelSize(R.dimen.card_width_small);
        final int widthMargin = container.getResources().getDimensionPixelSize(R.dimen.card_basic_relative_top_bottom);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, widthMargin, 0, widthMargin);

        deviceCardView.setPressListener(new OnCardViewItemPressedListener<DeviceCardView>() {
            @Override
            public void onCardViewItemPressed(DeviceCardView view, int index) {
                if (mListener != null) {
                    mListener.onCardItemPressed(item, view, index);
                }
            }
        });

        // A long press at index 2 logs the item id and shows it in a short toast; other indexes
        // and null ids do nothing.
        deviceCardView.setLongPressListener(new OnCardViewItemLongPressedListener<DeviceCardView>() {
            @Override
            public void onCardViewLongPressed(DeviceCardView view, int index) {
                if (index == 2 && item.id != null) {
                    Log.e(TAG, item.id);
                    Toast.makeText(container.getContext(), item.id, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Title edits go straight into the item through setName, without a refresh.
        deviceCardView.setTitleTextListener(new SmallEditableListItemView.OnEditableTextChangeListener() {
            @Override
            public void onTextChange(SmallEditableListItemView titleItem, String text) {
                item.setName(text);
            }
        });

        // corner overlap prevention is turned off below API 21
        if ((Build.VERSION.SDK_INT < 21)) {
            deviceCardView.setPreventCornerOverlap(false);
        }

        deviceCardView.setLayoutParams(params);
        deviceCardView.setTag(item.id);
        frameContainer.addView(deviceCardView);

        frameContainer.setTag(position);

        container.addView(frameContainer);
        return frameContainer;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {

        return view == obj;
    }
}
