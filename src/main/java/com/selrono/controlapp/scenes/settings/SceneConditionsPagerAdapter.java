/*
 * Pager adapter for scene condition cards that reuses the generic card creation and only adds
 * press handling. For ConditionsCardView cards it installs a listener that forwards each press to
 * the adapter's mListener. The forwarded press carries the bound item and the card created here.
 */
package com.selrono.controlapp.scenes.settings;

import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.GenericCardItemPagerAdapter;
import com.selrono.controlapp.cards.OnCardViewItemPressedListener;
import com.selrono.controlapp.cards.SceneConditionsCardItem;
import com.selrono.controlapp.view.cards.ConditionsCardView;

public class SceneConditionsPagerAdapter extends GenericCardItemPagerAdapter<SceneConditionsCardItem> {

    @Override
    public int getCardTopDownMargin() {
        // Returns a dimension resource id, not a pixel value.
        return R.dimen.card_tab_basic_relative_top_bottom;
    }

    @Override
    public CardView getCard(ViewGroup parent, final SceneConditionsCardItem item, int position) {
        final CardView cardView = super.getCard(parent, item, position);
        // Cards of any other type get no press listener, so presses on them are not forwarded.
        if (cardView instanceof ConditionsCardView) {
            ((ConditionsCardView)cardView).setPressListener(new OnCardViewItemPressedListener<ConditionsCardView>() {
                @Override
                public void onCardViewItemPressed(ConditionsCardView pressedView, int position) {
                    // mListener is read when the press happens, so a listener set after the card
                    // was built still receives it.
                    if (mListener != null) {
                        mListener.onCardItemPressed(item, cardView, position);
                    }
                }
            });
        }

        return cardView;
    }
}
