/*
 * Shows a one-tab pager screen for choosing a global scene, with instructions, a toolbar back
 * arrow and next/done buttons. onCreate starts schedule editing on the scenes controller.
 * onViewCreated binds views, builds the one-entry page type list and attaches the adapter and tab
 * layout. After layout, it gives each tab a custom view and dims every tab except the selected
 * one. The inner adapter caches page fragments by page type name and reads pageTypes and the bound
 * views of the enclosing fragment, so it works only between onViewCreated and onDestroyView. Both
 * bottom buttons move the host activity to its next step when the activity is Navigable.
 */
package com.selrono.controlapp.notifications.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.fragments.SceneGlobalFragment;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class SceneGlobalPickerFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener {

    @BindView(R.id.viewpager)
    ViewPager mPager;

    @BindView(R.id.sliding_tabs)
    TabLayout mTabLayout;

    @BindView(com.selrono.controlapp.pro.R.id.positive_button)
    SavantFontButton positiveButton;

    @BindView(R.id.instructions)
    SavantFontTextView instructions;

    private PageAdapter mAdapter;
    private ArrayList<String> pageTypes;
    private Unbinder unbinder;

    public static SceneGlobalPickerFragment newInstance() {
        return new SceneGlobalPickerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs once per fragment creation, before any view exists, so editing has started
        // before the page content is shown.
        ScenesController.getInstance().startEditSchedule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_tabhost, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        instructions.setText(R.string.scene_global_instruction);

        // An index in this list is both a pager position and a tab index; getItem, getCount and
        // the tab setup loop all read it, so it must be filled before the adapter is set.
        pageTypes = new ArrayList<>();
        pageTypes.add(SceneGlobalFragment.class.getSimpleName());

        // The tabs are re-dimmed on every page change so only the current tab is drawn at full
        // opacity.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mAdapter.updateTabs();
            }
        });

        mAdapter = new PageAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);

        mAdapter.notifyDataSetChanged();
        // setupWithViewPager rebuilds the tabs from the adapter, which is why custom views are
        // assigned only after this call.
        mTabLayout.setupWithViewPager(mPager);
        // Posted so it runs after the tab layout has created its tabs; tab i gets the view for
        // pageTypes.get(i), which relies on exactly one tab per page type.
        mTabLayout.post(() -> {
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                mTabLayout.getTabAt(i).setCustomView(mAdapter.getTabView(pageTypes.get(i)));
            }

            mAdapter.updateTabs();
        });

        SavantToolbar toolbar = view.findViewById(R.id.header);
        toolbar.withTitle(getString(R.string.scene_global));
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        // Only LEFT is handled; any other button type does nothing.
        toolbar.setListener((view1, type) -> {
            switch (type) {
                case LEFT:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
            }
        });

        // Both buttons share onClick, so either one leads to the same next step.
        Button negative = (SavantFontButton)view.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
        positiveButton.setOnClickListener(this);
        negative.setOnClickListener(this);
        positiveButton.setText(R.string.next);
        positiveButton.setEnabled(true);

        // When the screen is opened from settings the flow ends here, so the positive button reads
        // done and the negative button is hidden.
        if (getActivity() instanceof SceneServiceEditor && ((SceneServiceEditor) getActivity()).isFromSettings()) {
            positiveButton.setText(R.string.done);
            negative.setVisibility(View.GONE);
        }
   }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep a repeated onDestroyView from calling unbind twice, which
        // InnerUnbinder would reject with an exception.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType buttonType) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // With no activity, or a host that is not Navigable, a click does nothing.
        if (getActivity() != null && getActivity() instanceof Navigable) {
            ((Navigable)getActivity()).next(null);
        }
    }

    public class PageAdapter extends FragmentPagerAdapter {

        /**
         * Keyed by page type name, so each type has at most one cached fragment.
         */
        private final HashMap<String, Fragment> mFragments = new LinkedHashMap<>(2);

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment item;

            // Returns the cached fragment for this position's type, or creates a
            // SceneGlobalFragment and caches it; every type is served by that same fragment class.
            if (mFragments.get(pageTypes.get(position)) != null) {
                item = mFragments.get(pageTypes.get(position));
            } else {
                item = new SceneGlobalFragment();
                mFragments.put(pageTypes.get(position), item);
            }

            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry makes the next getItem for this position build a new fragment.
            if (mFragments.containsKey(pageTypes.get(position))) {
                mFragments.remove(pageTypes.get(position));
            }
        }

        public View getTabView(String type) {
            // Inflated with no parent so the TabLayout can attach it as the tab's custom view;
            // every tab gets the same icon and title whatever its type.
            View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.view_notification_custom_tab, null);

            ImageView image = tabView.findViewById(R.id.imageview);
            SavantFontTextView text = tabView.findViewById(R.id.textView);

            image.setImageResource(R.drawable.ic_global_scene_lg_48);
            text.setText(R.string.scene_global);

            return tabView;
        }

        public void updateTabs() {
            TabLayout.Tab tab;

            // Example: with the pager on item 0, tab 0 gets alpha 1.0 and every other tab 0.3;
            // tabs that have no custom view yet are skipped.
            for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                tab = mTabLayout.getTabAt(i);

                if (tab != null) {
                    View tabView = tab.getCustomView();

                    if (tabView != null) {
                        tabView.setAlpha(i == mPager.getCurrentItem() ? 1.0f : 0.3f);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return pageTypes.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged treat every page as removed and
            // rebuild it.
            return POSITION_NONE;
        }

    }
}
