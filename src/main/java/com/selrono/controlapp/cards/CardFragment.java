/*
 * Pages through cards in a ViewPager under a toolbar, with an optional done/cancel footer and dot
 * indicator. A subclass stores its adapter with setAdapter before the view is created, since
 * onViewCreated attaches it to the pager and then calls the setupToolbar and setupFooter hooks.
 * Cards go in through showCards, and onResume calls the loadCards hook whenever autoRefresh
 * returns true. By default back, the left and right toolbar buttons and both footer buttons finish
 * the host activity.
 */
package com.selrono.controlapp.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selrono.controlapp.R;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.utilities.CardUtils;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.pager.DotPageIndicator;
import com.selrono.style.text.SavantFontButton;
import com.selrono.uielements.SavantToolbar;

import java.util.List;

public abstract class CardFragment<T extends CardItem, A extends CardAdapter<T>>
        extends SavantFragment
        implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener, OnBackPressedListener, ViewPager.OnPageChangeListener {

    private static final String TAG = CardFragment.class.getSimpleName();

    private SavantToolbar toolbar;
    private ViewPager viewPager;
    private A adapter;

    /**
     * Fragment.instantiate creates the class by name through its public no-argument constructor,
     * so concrete subclasses need one.
     */
    public static Fragment newInstance(final Context context, final Class target) {
        return Fragment.instantiate(context, target.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.tool_bar);
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        toolbar.setListener(this);
        setupToolbar(toolbar);

        viewPager = view.findViewById(R.id.home_pager);
        // The negative margin, equal to the default card margin, makes neighbouring pages overlap
        // by that amount.
        viewPager.setPageMargin(-1 * CardUtils.getDefaultCardMargins(getActivity()));
        viewPager.setOffscreenPageLimit(CardUtils.getDefaultOffScreenPageLimit());
        this.viewPager.addOnPageChangeListener(this);

        // The pager gets whatever setAdapter stored by now; setAdapter called later only stores
        // the field and does not attach it.
        viewPager.setAdapter(adapter);

        if (showFooter()) {
            view.findViewById(R.id.pinned_view).setVisibility(View.VISIBLE);
            // The footer buttons use ids from the pro package's R class, the same ids onClick
            // compares against.
            SavantFontButton positiveButton = view.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
            positiveButton.setText(getString(R.string.done));
            positiveButton.setOnClickListener(this);

            SavantFontButton negativeButton = view.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
            negativeButton.setText(getString(R.string.cancel));
            negativeButton.setOnClickListener(this);

            setupFooter(positiveButton, negativeButton);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, the first included, but only when the subclass opts in.
        if (autoRefresh()) {
            loadCards();
        }
    }

    public boolean autoRefresh() {
        return false;
    }

    public boolean showFooter() {
        return false;
    }

    public void loadCards() {}

    /**
     * Returns true after finishing the activity, so the back press counts as handled.
     */
    public boolean onBackPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }

        return true;
    }

    public void setupToolbar(SavantToolbar toolbar) {}

    /**
     * The left and right buttons both close the screen; other button types are ignored.
     */
    public void onToolbarItemClicked(View v, SavantToolbar.ButtonType button) {
        switch (button) {

            case RIGHT:
            case LEFT:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
        }
    }

    public void onClick(View v) {
        int id = v.getId();

        if (id == com.selrono.controlapp.pro.R.id.negative_button) {
            onNegativeButtonPress();
        } else if (id == com.selrono.controlapp.pro.R.id.positive_button) {
            onPositiveButtonPress();
        }
    }

    public void onNegativeButtonPress() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void onPositiveButtonPress() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void setupFooter(SavantFontButton positiveButton, SavantFontButton negativeButton) {}

    public void setAdapter(A adapter) {
        this.adapter = adapter;
    }

    public A getAdapter() {
        return adapter;
    }

    public ViewPager getViewPager() {
        return this.viewPager;
    }

    public SavantToolbar getToolbar() {
        return this.toolbar;
    }

    /**
     * Sizes the indicator to the adapter's count and current page at call time, so it has to run
     * after the cards are added, as showCards does.
     */
    private void setupDotIndicator(View view) {
        final DotPageIndicator indicator = view.findViewById(R.id.dot_indicator);
        indicator.setVisibility(View.VISIBLE);
        indicator.setPageCount(adapter.getCount());
        indicator.setCurrentPage(viewPager.getCurrentItem());
        indicator.setInactiveStyle(1);
        indicator.setActiveColor(getResources().getColor(R.color.color01shade01));
        indicator.setInactiveColor(getResources().getColor(R.color.color01shade03));
        indicator.setActiveRadiusDP(2);
        indicator.setInactiveRadiusDP(2);
    }


    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        onPageSelectedItem(position);
    }

    protected boolean hasDotIndicator() {
        return false;
    }

    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Moves the indicator on every page change whether or not hasDotIndicator is true, and does
     * nothing once the view is gone.
     */
    private void onPageSelectedItem(int position) {
        final View view = getView();

        if (view != null) {
            final DotPageIndicator indicator = view.findViewById(R.id.dot_indicator);
            indicator.setCurrentPage(position);
        }
    }

    /**
     * Clearing before addAll replaces the cards, so passing the same list twice does not duplicate
     * them.
     */
    public void showCards(List<T> cards) {
        getAdapter().clear();
        getAdapter().addAll(cards);

        if (hasDotIndicator()) {
            setupDotIndicator(getView());
        }
    }
}
