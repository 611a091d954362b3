/*
 * Builds a full-screen card picker. The factory methods pack a title, a drawable resource id and a
 * list of CardOption objects into the fragment arguments. onCreateView inflates the layout and has
 * initView read those arguments back at once. initView then fills a blurred background, the
 * toolbar, a ViewPager of cards through CardOptionPagerAdapter and, when a subclass asks for it, a
 * footer with positive and negative buttons. Card clicks, footer clicks and the toolbar button all
 * call back into this fragment as listener, and subclasses customise the screen by overriding the
 * hook methods.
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

public abstract class CardOptionFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener, CardOptionPagerAdapter.OptionListener, View.OnClickListener {

  /**
   * Argument keys that createBundle writes and initView reads back, so both sides must use the
   * same constant.
   */
  public static final String EXTRA_OPTIONS = "options";
  public static final String EXTRA_SCREEN_TITLE = "title";
  public static final String EXTRA_SCREEN_BACKGROUND_RES = "background";

  /**
   * These are set from the arguments on each initView call, and options stays null until then, so
   * getOption has no list before the view is created.
   */
  protected String title;
  protected int backgroundRes;
  protected List<CardOption> options;

  /**
   * Wraps a single option in a one-element list so it follows the same bundle path as the list
   * overload. Fragment.instantiate creates clazz by name, so it must be a Fragment subclass with a
   * public no-argument constructor.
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
   * Options are stored as a parcelable list, so each CardOption subclass must parcel its own extra
   * fields for them to survive. A backgroundRes of 0 selects the current-home image branch in
   * setupBackground.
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
    // attachToRoot is false because the fragment manager adds the returned view to container
    // itself.
    View v = inflater.inflate(R.layout.fragment_card_option, container, false);
    initView(v);
    return v;
  }

  /**
   * Reads the arguments first and then builds the views in order: background, toolbar, pager,
   * footer. An override should call super so the fields are set before it uses them.
   */
  protected void initView(View view) {
    //TODO Should we be handling this better? This code will probably fail if someone doesn't explicitly provide the necessary arguments.
    title = getArguments().getString(EXTRA_SCREEN_TITLE);
    backgroundRes = getArguments().getInt(EXTRA_SCREEN_BACKGROUND_RES);
    options = getArguments().getParcelableArrayList(EXTRA_OPTIONS);

    ImageView backgroundView = view.findViewById(R.id.background);
    SavantToolbar toolBar = view.findViewById(R.id.tool_bar);

    if (showBackground()) {
      setupBackground(backgroundView, backgroundRes);
    }

    setupHeader(toolBar, title);

    CardOptionPagerAdapter adapter = new CardOptionPagerAdapter(options);
    adapter.setOptionListener(this);
    ViewPager cardList = view.findViewById(R.id.cardList);
    // Negating the default card margin makes adjacent pages sit that much closer together in the
    // pager.
    cardList.setPageMargin(-CardUtils.getDefaultCardMargins(getActivity()));
    cardList.setOffscreenPageLimit(CardUtils.getDefaultOffScreenPageLimit());

    // The adapter is set after the margin and off-screen limit, so those are already in place when
    // the pager builds its first pages.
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
      // The negative button is made visible and wired only when getNegativeLabel returns a
      // non-empty string; with the default null it keeps the visibility the layout gives it.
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
    // Every toolbar button acts as back; the null check skips a click that arrives once the
    // fragment has no activity.
    if (getActivity() != null) getActivity().onBackPressed();
  }

  private void setupHeader(SavantToolbar toolBar, String title) {
    toolBar.withTitle(title);
    if (isBackButtonEnabled()) toolBar.withLeftIcon(R.drawable.ic_left_48, true);
    toolBar.setListener(this);

    onHeaderSetup(toolBar);
  }

  protected void onHeaderSetup(SavantToolbar toolBar) {
    // Override if needed
  }

  protected void setupBackground(ImageView placeholder, @DrawableRes int backgroundRes) {
    RequestCreator requestCreator;
    // A positive resource id loads that drawable, resizes it to 512x512 and blurs it. A value of 0
    // or below instead loads the image of the current home.
    if (backgroundRes > 0) {
      requestCreator = Picasso.get()
              .load(backgroundRes);
      requestCreator.resize(512, 512);
      requestCreator.transform(new BlurTransformation(getActivity(), 10));
    } else {
      SavantImageManager.RequestBuilder request = Savant.images.requestFile(Savant.control.getCurrentHome());
      request.size(SavantImageManager.ImageSize.MEDIUM);
      request.transferTimeOut(6000);
      // send() can return null, so the file is checked for null and existence before it is loaded.
      File imageFile = request.send();

      // If we have a file use it otherwise use default image
      if (imageFile != null && imageFile.exists()) {
        requestCreator = Picasso.get().load(imageFile);
      } else {
        // When no usable home image file exists, the bundled home drawable is resized and blurred
        // instead.
        requestCreator = Picasso.get().load(R.drawable.img_home_mid);
      }
      requestCreator.centerCrop();
      requestCreator.resize(128, 128);
      requestCreator.centerCrop();
      requestCreator.transform(new BlurTransformation(getActivity(), 10));
    }

    // Picasso loads asynchronously and sets the finished image on placeholder.
    requestCreator.into(placeholder);
  }

  public boolean isBackButtonEnabled() {
    return true;
  }

  @Override
  public void onClick(View v) {
    // Dispatches by view id, so only the two footer buttons registered in initView trigger
    // actions, and any other id does nothing.
    int id = v.getId();
    if (id == com.selrono.controlapp.pro.R.id.negative_button) {
      onNegativeAction();
    } else if (id == com.selrono.controlapp.pro.R.id.positive_button) {
      onPositiveAction();
    }
  }

  /**
   * Receives clicks from any button or link on a card, together with its page position; the
   * default ignores them.
   */
  @Override
  public void onOptionSelected(View view, int position) {
    // Override if needed
  }

  /**
   * This option will return the object {@link CardOption} that was passed to this fragment
   * This can be useful if you need the data of the object.
   *
   * @param position Index of CardOption
   * @return {@link CardOption}
   */
  public CardOption getOption(int position) {
    return options.get(position);
  }

  /**
   * The footer is off by default. A subclass returns true to show the validation container, with
   * getPositiveLabel as the positive button text.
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
