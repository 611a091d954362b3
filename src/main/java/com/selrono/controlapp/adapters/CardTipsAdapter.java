/*
 * Shows each tip string as one TipCard in a RecyclerView, one row per array entry. Each card comes
 * from CardFactory and sits centred in a full-width FrameLayout twenty rows tall, at the
 * card_tips_width dimension. When numbering is requested and there is more than one tip, each card
 * also gets its 1-based index.
 */
package com.selrono.controlapp.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.CardFactory;
import com.selrono.controlapp.cards.CardItem;
import com.selrono.controlapp.view.cards.tips.TipCard;
import com.selrono.elements.utillities.DimenUtils;

public class CardTipsAdapter extends RecyclerView.Adapter<CardTipsAdapter.ViewHolder> {

    /**
     * The array is kept as given; its length is the item count, and position indexes it directly.
     */
    private String[] mTips;
    private boolean mShowTipNumber;

    public CardTipsAdapter(String[] tips, boolean tipNumber) {
        mTips = tips;
        mShowTipNumber = tipNumber;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final Context context = parent.getContext();
        final FrameLayout frameLayout = new FrameLayout(context);
        // RecyclerView.LayoutParams is used because the wrapper frame, not the card, is the item
        // view attached to the RecyclerView.
        final RecyclerView.LayoutParams wrapperParams = new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        DimenUtils.rows(context, 20));
        frameLayout.setLayoutParams(wrapperParams);

        final TipCard tipCard =  (TipCard) CardFactory.buildCard(context, new CardItem(CardFactory.CardType.TIP_CARD));
        int width = parent.getContext().getResources().getDimensionPixelSize(R.dimen.card_tips_width);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        tipCard.setLayoutParams(params);
        frameLayout.addView(tipCard);

        return new ViewHolder(frameLayout, tipCard);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A single tip never shows a number; with three tips and numbering on, positions 0 to 2
        // show 1, 2 and 3.
        if (mShowTipNumber && getItemCount() > 1) {
            holder.mTipCard.setTipMessage(mTips[position], position + 1);
        } else {
            holder.mTipCard.setTipMessage(mTips[position]);
        }
    }

    @Override
    public int getItemCount() {
        return mTips.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The card is held apart from itemView because itemView is the wrapper frame.
         */
        public TipCard mTipCard;

        public ViewHolder(View itemView, TipCard tipCard) {
            super(itemView);
            mTipCard = tipCard;
        }
    }
}
