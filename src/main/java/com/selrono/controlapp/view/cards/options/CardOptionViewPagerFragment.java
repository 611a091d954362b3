/*
 * Builds the same card-picker screen as CardOptionFragment, but onCreateView only inflates the
 * layout. The views are filled later, once the fragment is both resumed and marked visible to the
 * user. Either setUserVisibleHint or onResume can trigger initView, so it runs again each time the
 * fragment becomes visible and each time rebuilds the adapter from the arguments. The arguments,
 * background choice, footer and hook methods behave as in CardOptionFragment, except that views
 * are looked up through getView instead of being passed in.
 */
package com.selrono.controlapp.view.cards.options;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selrono.Savant;
import com.selrono.controlapp.R;
import com.selrono.controlapp.utilities.CardUtils;
import com.selrono.core.images.SavantImageManager;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class CardOptionViewPagerFragment extends SavantFragment
        implements SavantToolbar.OnToolbarItemClickedListener,
        CardOptionPagerAdapter.OptionListener,
        View.OnClickListener {

  /**
   * The same keys as in CardOptionFragment; createBundle here writes them and initView reads them.
   */
  public static final String EXTRA_OPTIONS = "options";
  public static final String EXTRA_SCREEN_TITLE = "title";
  public static final String EXTRA_SCREEN_BACKGROUND_RES = "background";

  /**
   * These stay null until initView runs, which happens only once the fragment is resumed and
   * visible.
   */
  protected String title;
  protected int backgroundRes;
  protected List<CardOption> options;

  /**
   * Wraps a single option in a one-element list so it follows the same bundle path as the list
   * overload, and clazz must be instantiable by name.
   */
  public static Fragment newInstance(Context context, Class clazz, String title, @DrawableRes int backgroundRes, CardOption option) {
    ArrayList<CardOption> options = new ArrayList<>(1);
    options.add(option);
    return Fragment.instantiate(context, clazz.getName(), createBundle(title, backgroundRes, options));
  }

  public static Fragment newInstance(Context context, Class clazz, String title, @DrawableRes int backgroundRes, ArrayList<? extends CardOption> options) {
    return Fragment.instantiate(context, clazz.getName(), createBundle(title, backgroundRes, options));
  }

  /**
   * A backgroundRes of 0, as HomeRestoreOptionFragment passes, selects the current-home image
   * branch of setupBackground.
   */
  protected static Bundle createBundle(String title, @DrawableRes int backgroundRes, ArrayList<? extends CardOption> options) {
    Bundle args = new Bundle();
    args.putString(EXTRA_SCREEN_TITLE, title);
    args.putInt(EXTRA_SCREEN_BACKGROUND_RES, backgroundRes);
    args.putParcelableArrayList(EXTRA_OPTIONS, options);
    return args;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    // Only inflates here; no arguments are read, because setup waits until the fragment is visible
    // and resumed.
    return inflater.inflate(R.layout.fragment_card_option, container, false);
  }


  /***
   The view is set up only once the fragment is resumed and visible to the user.
   **/
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // The isResumed check stops initView when the hint arrives before the fragment has resumed;
    // onResume covers the opposite order.
    if(isVisibleToUser && isResumed()){
      initView();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Covers a fragment that was marked visible before it resumed. Together with
    // setUserVisibleHint, this means initView can run more than once.
    if(getUserVisibleHint())initView();
  }

  /**
   * getView must be non-null, so this may only run after onCreateView. Each call re-reads the
   * arguments and sets a fresh adapter on the pager.
   */
  protected void initView() {
    View view = getView();
    //TODO Should we be handling this better? This code will probably fail if someone doesn't explicitly provide the necessary arguments.
    title = getArguments().getString(EXTRA_SCREEN_TITLE);
    backgroundRes = getArguments().getInt(EXTRA_SCREEN_BACKGROUND_RES);
    options = getArguments().getParcelableArrayList(EXTRA_OPTIONS);

    if (showBackground()) {
      setupBackground(backgroundRes);
    }

    setupHeader(title);

    CardOptionPagerAdapter adapter = new CardOptionPagerAdapter(options);
    adapter.setOptionListener(this);
    ViewPager cardList = view.findViewById(R.id.cardList);
    // Negating the default card margin makes adjacent pages sit that much closer together.
    cardList.setPageMargin(-CardUtils.getDefaultCardMargins(getActivity()));
    cardList.setOffscreenPageLimit(CardUtils.getDefaultOffScreenPageLimit());

    cardList.setAdapter(adapter);

    // Footer with positive and optional negative button
    if (showFooter()) {
      ViewGroup validationContainer = view.findViewById(R.id.validation_container);
      validationContainer.setVisibility(View.VISIBLE);
      TextView positiveButton = validationContainer.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
      positiveButton.setText(getPositiveLabel());
      positiveButton.setOnClickListener(this);

      TextView negativeButton = validationContainer.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
      String negativeText = getNegativeLabel();
      // The negative button is made visible and wired only for a non-empty label; with the default
      // null it keeps the visibility the layout gives it.
      if (!TextUtils.isEmpty(negativeText)) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(this);
      }
    }
  }

  protected boolean showBackground() {
    return true;
  }

  @Override
  public void onToolbarItemClicked(View v, SavantToolbar.ButtonType button) {
    // Every toolbar button acts as back, and the null check skips a click that arrives once there
    // is no activity.
    if (getActivity() != null) getActivity().onBackPressed();
  }

  private void setupHeader(String title) {
    // The toolbar is looked up on each call because this variant keeps no view references.
    SavantToolbar toolBar = getView().findViewById(R.id.tool_bar);
    toolBar.withTitle(title);
    if (isBackButtonEnabled()) toolBar.withLeftIcon(R.drawable.ic_left_48, true);
    toolBar.setListener(this);

    onHeaderSetup(toolBar);
  }

  protected void onHeaderSetup(SavantToolbar toolBar) {
    // Override if needed
  }

  private void setupBackground(@DrawableRes int backgroundRes) {

    RequestCreator requestCreator;
    // A positive id loads, resizes to 512x512 and blurs that drawable; 0 or below loads the
    // current home's image instead.
    if (backgroundRes > 0) {
      requestCreator = Picasso.get()
              .load(backgroundRes);
      requestCreator.resize(512, 512);
      requestCreator.transform(new BlurTransformation(getActivity(), 10));
    } else {
      SavantImageManager.RequestBuilder request = Savant.images.requestFile(Savant.control.getCurrentHome());
      request.size(SavantImageManager.ImageSize.MEDIUM);
      request.transferTimeOut(6000);
      // send() can return null, so the file is checked for null and existence before use, falling
      // back to the bundled drawable.
      File imageFile = request.send();

      // If we have a file use it otherwise use default image
      if (imageFile != null && imageFile.exists()) {
        requestCreator = Picasso.get().load(imageFile);
      } else {
        requestCreator = Picasso.get().load(R.drawable.img_home_mid);
      }
      requestCreator.centerCrop();
      requestCreator.resize(128, 128);
      requestCreator.centerCrop();
      requestCreator.transform(new BlurTransformation(getActivity(), 10));
    }
    // Picasso loads asynchronously into the background ImageView of the current view.
    requestCreator.into((ImageView) getView().findViewById(R.id.background));
  }

  public boolean isBackButtonEnabled() {
    return true;
  }

  @Override
  public void onClick(View v) {
    // Only the two footer button ids trigger an action; any other id is ignored.
    int id = v.getId();
    if (id == com.selrono.controlapp.pro.R.id.negative_button) {
      onNegativeAction();
    } else if (id == com.selrono.controlapp.pro.R.id.positive_button) {
      onPositiveAction();
    }
  }

  @Override
  public void onOptionSelected(View view, int position) {
    // Override if needed
  }

  /**
   * Throws for a position outside the list, and has no list until initView has run.
   */
  public CardOption getOption(int position) {
    return options.get(position);
  }

  /**
   * The footer is off by default; a subclass returns true to show it.
   */
  protected boolean showFooter() {
    return false;
  }

  protected String getPositiveLabel() {
    return getString(R.string.done);
  }

  protected String getNegativeLabel() {
    return null;
  }

  protected void onPositiveAction() {
    // Override if needed
  }

  protected void onNegativeAction() {
    // Override if needed
  }

}
