/*
 * Supplies the pages for a ViewPager of option cards. Each position gets a card view chosen by the
 * runtime type of its CardOption, filled from the option's fields and wrapped in a FrameLayout.
 * That FrameLayout serves as both the page view and its key object. Clicks on a card's buttons or
 * link are forwarded, with the page position, to the single OptionListener set through
 * setOptionListener. Because getItemPosition always returns POSITION_NONE, setItems makes the
 * pager drop and rebuild every page.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.selrono.controlapp.R;

import java.util.ArrayList;
import java.util.List;

public class CardOptionPagerAdapter extends PagerAdapter {

  /**
   * The list is held by reference, not copied, so any change to it needs setItems or
   * notifyDataSetChanged before it shows.
   */
  private List<CardOption> cardViews;
  private OptionListener optionListener;

  public CardOptionPagerAdapter(List<CardOption> cardViews) {
    this.cardViews = cardViews;
  }

  public CardOptionPagerAdapter() {
    this.cardViews = new ArrayList<>();
  }

  /**
   * Replaces the list and notifies the pager. Since getItemPosition returns POSITION_NONE, each
   * existing page is destroyed and created again from the new list.
   */
  public void setItems(List<CardOption> cardViews) {
    this.cardViews = cardViews;
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return cardViews.size();
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // object is the FrameLayout that instantiateItem returned, so removing it removes the whole
    // page.
    container.removeView((View) object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Context context = container.getContext();
    CardOption option = cardViews.get(position);
    final OptionCardView cardView;
    // The checks run in order and the first match wins; any other CardOption gets a plain
    // OptionCardView.
    if (option instanceof UserCardOption) {
      UserProfileCardView userProfileCardView = new UserProfileCardView(context);
      cardView = userProfileCardView;
    } else if (option instanceof InstructionCardOption){
      InstructionCardView instructionCardView = new InstructionCardView(context);
      cardView = instructionCardView;
    }else if (option instanceof HomeRestoreOption){
      RestoreHomeOptionCardView restoreHomeOptionCardView = new RestoreHomeOptionCardView(context);
      cardView = restoreHomeOptionCardView;
    }else{
      OptionCardView optionCardView = new OptionCardView(context);
      cardView = optionCardView;
    }
    cardView.withTitle(option.title);
    // A null subtitle is skipped but an empty one is still shown, while button and link are
    // skipped for both null and empty text.
    if (option.subTitle != null) cardView.withSubTitle(option.subTitle);
    cardView.withImage(option.image);
    if (!TextUtils.isEmpty(option.button)) cardView.withButton(option.button);
    if (!TextUtils.isEmpty(option.link)) cardView.withLink(option.link);

    // position is captured per page, and optionListener is read at click time, so a listener set
    // after the page was built still receives the click.
    cardView.bindClick(v -> {
      if (optionListener != null)
        optionListener.onOptionSelected(v, position);
    });

    // Fixed card width
    int cardWidth = context.getResources().getDimensionPixelSize(R.dimen.card_width_small);

    // Used to position card vertically
    int cardRelative = container.getResources().getDimensionPixelSize(R.dimen.card_basic_relative_top_bottom);
    // The card gets the fixed width and full height minus equal top and bottom margins, and is
    // centred inside its FrameLayout wrapper.
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(cardWidth, FrameLayout.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER;
    layoutParams.setMargins(0, cardRelative, 0, cardRelative);
    cardView.setLayoutParams(layoutParams);

    FrameLayout frameLayout = new FrameLayout(context);
    frameLayout.addView(cardView);
    container.addView(frameLayout);

    return frameLayout;
  }

  public void setOptionListener(OptionListener optionListener) {
    this.optionListener = optionListener;
  }

  @Override
  public int getItemPosition(Object object) {
    // Reports every page as gone, so notifyDataSetChanged always recreates the pages instead of
    // keeping old views.
    return POSITION_NONE;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // An identity check that matches the FrameLayout returned by instantiateItem.
    return view == object;
  }

  public interface OptionListener {
    void onOptionSelected(View view, int position);
  }
}
