/*
 * Abstract fragment that shows a sheet of tip strings with a header, a title, a help link, up to
 * two action buttons and an optional blurred background image. newInstance packs every setting
 * into an arguments Bundle under the string constants and creates the given subclass by class
 * name. onViewCreated reads the values back and builds the screen from them. The tips go into a
 * ViewPager or a RecyclerView under the same cardList id, depending on Control.isTablet. Button
 * clicks that reach onClick end in the subclass's navigatePositive or navigateNegative, and every
 * toolbar click acts as back.
 */
package com.selrono.controlapp.view.cards.tips;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.selrono.controlapp.R;
import com.selrono.controlapp.adapters.CardTipsAdapter;
import com.selrono.controlapp.adapters.CardTipsPagerAdapter;
import com.selrono.controlapp.application.AppUtils;
import com.selrono.controlapp.application.Control;
import com.selrono.controlapp.utilities.CardUtils;
import com.selrono.effects.BlurTransformation;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.utillities.DimenUtils;
import com.selrono.elements.utillities.ScreenUtils;
import com.selrono.itemDecoration.SpacesItemDecoration;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Parent class for displaying a fragment with a set of tips in a paged view.
 * <p>
 * Will show the provided tips in a ViewPager when opened on a phone, on a tablet
 * it will show them as a list instead
 */

public abstract class TipsFragment extends SavantFragment implements
        SavantToolbar.OnToolbarItemClickedListener,
        View.OnClickListener {

    /**
     * Argument keys used both when writing in createBundle and when reading in onViewCreated, so
     * both sides must keep the same strings.
     */
    public static final String TIPS = "tips";
    public static final String TITLE = "title";
    public static final String HEADER_TITLE = "header";
    public static final String BACKGROUND_RES = "background";

    public static final String POSITIVE_BUTTON = "positive";
    public static final String NEGATIVE_BUTTON = "negative";
    public static final String SHOW_NUMBER = "show_number";

    /**
     * Filled from the arguments in onViewCreated and left at defaults until then.
     */
    protected String mHeaderTitle;
    protected String mTitle;
    protected String mPostiveButtonText;
    protected String mNegativeButtonText;
    /**
     * If non-null when the view is created, this receives negative-button clicks instead of
     * onClick, so navigateNegative is not called.
     */
    private View.OnClickListener negativeClickListener;
    /**
     * Same rule for the positive button: if set, it replaces onClick and bypasses
     * navigatePositive.
     */
    private View.OnClickListener positiveClickListener;
    protected String[] mTips;
    protected boolean mShowNumber;
    protected int mBackgroundRes;

    /**
     * Defaults to numbered tips, no header title and background 0, which setupBackground treats as
     * no background.
     */
    public static Fragment newInstance(Context context, Class fragmentClass, String title, String[] tips, String positiveButton, String negativeButton) {
        return newInstance(context, fragmentClass, title, tips, positiveButton, negativeButton, true, null, 0);
    }

    /**
     * Same defaults as the shorter overload, except that the caller chooses whether tips are
     * numbered.
     */
    public static Fragment newInstance(Context context, Class fragmentClass, String title, String[] tips, String positiveButton, String negativeButton, boolean showNumber) {
        return newInstance(context, fragmentClass, title, tips, positiveButton, negativeButton, showNumber, null, 0);
    }

    /**
     * fragmentClass is instantiated by name, so it must be a concrete subclass with a public
     * no-argument constructor.
     */
    public static Fragment newInstance(Context context, Class fragmentClass, String title, String[] tips, String positiveButton, String negativeButton, boolean showNumber, String headerTitle, int backgroundRes) {
        Bundle args = createBundle(title, tips, positiveButton, negativeButton, showNumber, headerTitle, backgroundRes);
        return Fragment.instantiate(context, fragmentClass.getName(), args);
    }

    /**
     * Null values are stored as they are and come back as null when read.
     */
    private static Bundle createBundle(String title, String[] tips, String positiveButton, String negativeButton, boolean showNumber, String headerTitle, int backgroundRes) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putStringArray(TIPS, tips);
        args.putString(POSITIVE_BUTTON, positiveButton);
        args.putString(NEGATIVE_BUTTON, negativeButton);
        args.putBoolean(SHOW_NUMBER, showNumber);
        args.putString(HEADER_TITLE, headerTitle);
        args.putInt(BACKGROUND_RES, backgroundRes);
        return args;
    }
    /*
     * Inflate the layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_generic_tips, container, false);
    }

    /**
     * Reads the arguments, sets up the tips pager or list, the buttons
     * and the blurred background
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires arguments to be set, as newInstance does. A key that is absent reads back as
        // null, false or 0.
        mHeaderTitle = getArguments().getString(HEADER_TITLE);
        mTitle = getArguments().getString(TITLE);
        mTips = getArguments().getStringArray(TIPS);
        mPostiveButtonText = getArguments().getString(POSITIVE_BUTTON);
        mNegativeButtonText = getArguments().getString(NEGATIVE_BUTTON);
        mShowNumber = getArguments().getBoolean(SHOW_NUMBER);
        mBackgroundRes = getArguments().getInt(BACKGROUND_RES);

        // Set the blurred fragment background
        setupBackground(view);

        // Setup the header
        SavantToolbar toolbar = view.findViewById(R.id.tool_bar);
        // This fragment listens to the toolbar, so any toolbar button triggers back navigation.
        toolbar.setListener(this);
        toolbar.withTitle(mHeaderTitle);

        // Set up the sheet title (message generally)
        TextView tipTitle = (SavantFontTextView) view.findViewById(R.id.tips_title);
        tipTitle.setText(mTitle);

        // Help link opens the support screen
        View helpLink = view.findViewById(R.id.btnHelp);
        helpLink.setOnClickListener(this);

        // The cardList view in the layout must be a ViewPager on phones and a RecyclerView on
        // tablets, otherwise the assignment fails with a ClassCastException.
        if (!Control.isTablet()) {

            // Setup the tips
            ViewPager tipsViewPager = view.findViewById(R.id.cardList);
            tipsViewPager.setOffscreenPageLimit(CardUtils.getDefaultOffScreenPageLimit());
            int cardWidth = getResources().getDimensionPixelSize(R.dimen.card_tips_width);
            int gotButtonWidth = getResources().getDimensionPixelSize(R.dimen.column02);
            Point screenSize = ScreenUtils.getScreenSize(getActivity());
            // The result is negative, which pulls adjacent pages together. For example, a 1080 px
            // screen, an 800 px card and a 120 px button give (1080 - 800 - 120) * -1 = -160, so
            // pages overlap by 160 px.
            int pageMargin = (screenSize.x - cardWidth - gotButtonWidth) * -1;
            tipsViewPager.setPageMargin(pageMargin);
            tipsViewPager.setAdapter(new CardTipsPagerAdapter(mTips, mShowNumber));
        } else {

            RecyclerView tipsList = view.findViewById(R.id.cardList);
            // The list's own size does not depend on adapter changes, which lets RecyclerView skip
            // relayout of itself when items change.
            tipsList.setHasFixedSize(true);
            tipsList.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Puts one row of spacing between tip cards.
            tipsList.addItemDecoration(new SpacesItemDecoration(DimenUtils.rows(getActivity(), 1f)));

            CardTipsAdapter tipsAdapter = new CardTipsAdapter(mTips, mShowNumber);
            tipsList.setAdapter(tipsAdapter);
        }

        Button link = getLinkView(view);

        // Underline the link
        link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Position the help link button
        adjustViewLayout(view);

        // If positive button text is empty, don't show it
        SavantFontButton btnPositive = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        // If the text is empty or null, the button is hidden entirely. Otherwise clicks go to
        // onClick, which calls navigatePositive, unless a custom listener was set.
        if (!TextUtils.isEmpty(mPostiveButtonText)) {
            btnPositive.setText(mPostiveButtonText);
            btnPositive.setOnClickListener(positiveClickListener == null ? this : positiveClickListener);
        } else {
            btnPositive.setVisibility(View.GONE);
        }

        // Show the negative button only if it has text
        SavantFontButton btnNegative = view.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
        // The button is only made visible here; when its text is empty, whatever visibility the
        // layout gives it is left in place.
        if (!TextUtils.isEmpty(mNegativeButtonText)) {
            btnNegative.setText(mNegativeButtonText);
            btnNegative.setOnClickListener(negativeClickListener == null ? this : negativeClickListener);
            btnNegative.setVisibility(View.VISIBLE);
        }

        // If neither button has text, hide the navigation bar
        if (TextUtils.isEmpty(mPostiveButtonText) && TextUtils.isEmpty(mNegativeButtonText)) {
            view.findViewById(R.id.navigation_bar).setVisibility(View.GONE);
        }
    }

    @Override
    public void onToolbarItemClicked(View clickedView, SavantToolbar.ButtonType buttonType) {
        // The button type is ignored, so every toolbar button behaves as back.
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any other id is ignored.
        int id = view.getId();
        if (id == R.id.btnHelp) {
            AppUtils.openSupportScreen(getActivity());
        } else if (id == com.selrono.controlapp.pro.R.id.positive_button) {
            navigatePositive();
        } else if (id == com.selrono.controlapp.pro.R.id.negative_button) {
            navigateNegative();
        }
    }

    /**
     * Called when the positive button is clicked and no custom positive listener is set.
     */
    protected abstract void navigatePositive();

    /**
     * Called when the negative button is clicked and no custom negative listener is set.
     */
    protected abstract void navigateNegative();

    /**
     * Adjust the view layout for the link to help
     */
    protected void adjustViewLayout(View baseView) {
        // On phones the help link's bottom margin is half the screen height minus 22 rows. For
        // example, a 1920 px screen where 22 rows come to 528 px gives 960 - 528 = 432. On short
        // screens the margin can be negative.
        if (!Control.isTablet()) {
            int padding = ScreenUtils.getScreenSize(getActivity()).y / 2 - DimenUtils.rows(getActivity(), 22);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLinkView(baseView).getLayoutParams();
            params.bottomMargin = padding;
        } else {
            // On tablets the margin is a fixed dimension minus 8 rows, with the fraction dropped
            // by the int cast.
            int padding = (int) (getResources().getDimension(R.dimen.card_tips_relative_top_bottom) - DimenUtils.rows(getActivity(), 8));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLinkView(baseView).getLayoutParams();
            params.bottomMargin = padding;
        }
    }

    /**
     * Returns the same title view that onViewCreated fills, cast to TextView for subclasses.
     */
    protected TextView getTitleView(View baseView) {
        return (TextView) baseView.findViewById(R.id.tips_title);
    }

    protected SavantFontButton getLinkView(View baseView) {
        return (SavantFontButton) baseView.findViewById(R.id.btnHelp);
    }

    /**
     * Uses Picasso to blur the image
     *
     * @param view - the view containing the background image
     */
    private void setupBackground(View view) {
        // Only positive resource ids load an image; 0 or below leaves the background view as the
        // layout defines it.
        if (mBackgroundRes > 0) {
            RequestCreator background = Picasso.get().load(mBackgroundRes);
            // The image is resized to exactly 512 by 512 pixels whatever its aspect ratio, which
            // keeps the blur working on a small bitmap.
            background.resize(512, 512); // Scale the bitmap down before blurring
            background.transform(new BlurTransformation(getActivity(), 10));
            // Picasso loads and blurs the image asynchronously and sets it on the background view
            // when it is ready.
            background.into((ImageView) view.findViewById(R.id.background));
        }
    }
}
