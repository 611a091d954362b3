/*
 * Builds pager pages for schedule cards, each a FrameLayout wrapping a ScheduleCardView made by
 * the base adapter's getCard. getCard connects each card's button presses and time changes to
 * mListener, and instantiateItem adds the wrapper to the container and returns it as the page key.
 * findPreviousCurrent finds the first item flagged needsSort and clears that flag.
 */
package com.selrono.controlapp.services.hvac.climate.scheduling;

import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.selrono.controlapp.cards.GenericCardItemPagerAdapter;
import com.selrono.controlapp.cards.ScheduleCardItem;
import com.selrono.controlapp.cards.ScheduleCardView;

import org.joda.time.LocalTime;

public class SchedulerPageAdapter extends GenericCardItemPagerAdapter<ScheduleCardItem> {

    /**
     * A button press reaches mListener as the CardPresses ordinal. A time change is forwarded only
     * when the listener implements SpecificCardAdapterListener and is otherwise dropped.
     */
    @Override
    public CardView getCard(ViewGroup group, ScheduleCardItem data, int position)
    {
        CardView cardView = super.getCard(group, data, position);
        if (cardView instanceof ScheduleCardView) {
            ((ScheduleCardView) cardView).setCallback(new ScheduleCardView.ScheduleCardItemCallback() {
                @Override
                public void onButtonPressed(@NonNull ScheduleCardView v, @NonNull ScheduleCardView.CardPresses whichButton) {
                    mListener.onCardItemPressed(data, v, whichButton.ordinal());
                }

                @Override
                public void onTimeChanged(@NonNull ScheduleCardView v, @Nullable LocalTime newTime) {
                    if (mListener instanceof SchedulerPageAdapter.SpecificCardAdapterListener) {
                        ((SchedulerPageAdapter.SpecificCardAdapterListener) mListener).onCardItemTimeChanged(data, newTime);
                    }
                }
            });
        }
        return cardView;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position)
    {
        final ScheduleCardItem data = getItems().get(position);

        FrameLayout scrollView = new FrameLayout(container.getContext());

        // The cast needs the base getCard to build a ScheduleCardView for these items. setRadius
        // takes pixels, so the corners stay 5 px on every screen density.
        ScheduleCardView cardView = (ScheduleCardView)getCard(container, data, position);
        cardView.setRadius(5);

        if (data.selectDate) {
            cardView.withDateSelection(data.mSetPoints.time);
        }

        // Below API 21 the card stops adding padding to keep its content clear of the rounded
        // corners.
        if (Build.VERSION.SDK_INT < 21) {
            cardView.setPreventCornerOverlap(false);
        }

        scrollView.addView(cardView);
        scrollView.setTag(position);
        container.addView(scrollView);

        return scrollView;
    }

    /**
     * Returns the index of the first flagged item and clears only that flag. It returns 0 when
     * none is flagged, the same as for a flagged item 0. For example, with flags at 2 and 4 it
     * returns 2, and item 4 stays flagged.
     */
    public int findPreviousCurrent(){
        int pos = 0;
        for(int i = 0; i < getItems().size();i++){
            if(getItem(i).needsSort){
                getItem(i).needsSort = false;
                pos = i;
                return pos;
            }
        }
        return pos;
    }

    public interface SpecificCardAdapterListener extends GenericCardItemPagerAdapter.GenericCardAdapterListener<ScheduleCardItem> {
        void onCardItemTimeChanged(@NonNull ScheduleCardItem cardItem, @Nullable LocalTime newTime);
    }
}
