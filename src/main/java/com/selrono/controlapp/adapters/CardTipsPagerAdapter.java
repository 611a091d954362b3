/*
 * Builds one ViewPager page per tip on demand, each a FrameLayout holding a TipCard that is
 * centred, card_tips_width wide and eighteen rows tall. instantiateItem adds the frame to the
 * container and returns that same frame as the page key. That is why isViewFromObject compares by
 * identity and destroyItem can remove the key object as a view.
 */
package com.selrono.controlapp.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.selrono.controlapp.R;
import com.selrono.controlapp.cards.CardFactory;
import com.selrono.controlapp.cards.CardItem;
import com.selrono.controlapp.view.cards.tips.TipCard;
import com.selrono.elements.utillities.DimenUtils;

public class CardTipsPagerAdapter extends PagerAdapter{

    private String[] mTips;
    private boolean mShowNumber;

    public CardTipsPagerAdapter(String[] tips, boolean showNumber) {
        mTips = tips;
        mShowNumber = showNumber;
    }

    @Override
    public int getCount() {
        return mTips.length;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final Context context = container.getContext();

        final FrameLayout frameLayout = new FrameLayout(context);
        final TipCard tipCard =  (TipCard) CardFactory.buildCard(context, new CardItem(CardFactory.CardType.TIP_CARD));
        // This uses the same numbering rule as the list adapter: the number appears only when
        // requested and there is more than one tip, so position 0 shows as 1.
        if (mShowNumber && getCount() > 1) {
            tipCard.setTipMessage(mTips[position], position + 1);
        } else {
            tipCard.setTipMessage(mTips[position]);
        }

        int width = context.getResources().getDimensionPixelSize(R.dimen.card_tips_width);
        int height = DimenUtils.rows(context, 18);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        tipCard.setLayoutParams(params);
        frameLayout.addView(tipCard);
        // PagerAdapter does not attach pages itself, so the frame must be added to the container
        // before it is returned.
        container.addView(frameLayout);

        return frameLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
