/*
 * Feeds a ViewPager with one add-device option card per AddDeviceCardItem. instantiateItem builds
 * an AddDeviceOptionCardViewNew from the item, centers it in a FrameLayout wrapper, and returns
 * that wrapper as the page key, which isViewFromObject and destroyItem then use. Button taps reach
 * OptionListener with the item's card type.
 */
package com.selrono.controlapp.view.cards.options;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.selrono.controlapp.R;

import java.util.List;

public class AddDeviceOptionCardAdapter extends PagerAdapter {

    /**
     * Held by reference, not copied: getItems returns this same list, and changes made through it
     * reach the pager only after notifyDataSetChanged, as setItems does.
     */
    private List<AddDeviceCardItem> cardItems;
    private OptionListener listener;

    public List<AddDeviceCardItem> getItems() {
        return cardItems;
    }

    public interface OptionListener {
        void onOptionSelected(View view, @AddDeviceCardItem.CardType int cardType);
    }

    public AddDeviceOptionCardAdapter(List<AddDeviceCardItem> cardItems, OptionListener listener) {
        this.cardItems = cardItems;
        this.listener = listener;
    }

    /**
     * Together with getItemPosition returning POSITION_NONE, notifying makes the ViewPager destroy
     * and rebuild every page, so all cards reflect the new list.
     */
    public void setItems(List<AddDeviceCardItem> cardItems) {
        this.cardItems = cardItems;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cardItems.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final AddDeviceOptionCardViewNew optionCardView = new AddDeviceOptionCardViewNew(container.getContext());
        final AddDeviceCardItem item = cardItems.get(position);
        optionCardView.withLogo(item.logo)
                .withCenterImage(item.centerImage)
                .withMessage(item.message)
                .withButtonLabel(item.buttonLabel);

        // Only the three known footer types change the footer; any other value leaves it as the
        // inflated layout has it.
        switch (item.footerType) {
            case AddDeviceCardItem.FOOTER_TYPE_ADD:
                optionCardView.withFooterImage(R.drawable.ic_oobecard_add);
                break;

            case AddDeviceCardItem.FOOTER_TYPE_CHECK:
                optionCardView.withFooterImage(R.drawable.ic_oobecard_action_done);
                break;

            case AddDeviceCardItem.FOOTER_TYPE_NUMBER:
                optionCardView.withFooterText(item.footerCount);
        }

        // The lambda captures this position's item, so the reported card type stays tied to this
        // page; a null listener drops the tap.
        optionCardView.bindClick(view -> {
            if (listener != null) {
                listener.onOptionSelected(view, item.cardType);
            }
        });
        // The card gets a fixed width and full height minus equal top and bottom margins, centered
        // inside the wrapper FrameLayout.
        int cardWidth = container.getResources().getDimensionPixelSize(R.dimen.card_width_small);
        int cardMargin = container.getResources().getDimensionPixelSize(R.dimen.card_basic_relative_top_bottom);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, cardMargin, 0, cardMargin);

        optionCardView.setLayoutParams(params);
        FrameLayout wrapper = new FrameLayout(container.getContext());
        wrapper.addView(optionCardView);
        container.addView(wrapper);

        return wrapper;
    }

    /**
     * POSITION_NONE tells the ViewPager that no existing page keeps its position, forcing
     * recreation on every data change instead of reusing pages.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * An identity check works because instantiateItem returns the very wrapper view it added to
     * the container.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
