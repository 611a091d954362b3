/*
 * Lets the user set a scene's schedule on a one-page tabbed pager whose page is a
 * SceneScheduleFragment. Creation starts an edit session on the shared ScenesController and keeps
 * its schedule for the validity checks. The positive button reads Skip, Next or Done, depending on
 * whether the schedule is valid and whether a SceneServiceEditor host was opened from settings. In
 * the settings flow, Done writes the schedule into the scene item and ends the edit. In the wizard
 * flow, the item is marked scheduled or has its schedule cleared, and the flow moves on through
 * Navigable. Weekday picker results arrive here and are forwarded to the schedule page.
 */
package com.selrono.controlapp.notifications.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.selrono.control.messaging.SavantScene;
import com.selrono.control.messaging.SchedulingSettings;
import com.selrono.controlapp.R;
import com.selrono.controlapp.scenes.ScenesController;
import com.selrono.controlapp.scenes.fragments.SceneScheduleFragment;
import com.selrono.controlapp.setup.Navigable;
import com.selrono.controlapp.setup.scenes.SceneServiceEditor;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.style.text.SavantFontButton;
import com.selrono.style.text.SavantFontTextView;
import com.selrono.uielements.SavantToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SceneConditionTypePickerFragment extends SavantFragment implements SavantToolbar.OnToolbarItemClickedListener, View.OnClickListener {
    /**
     * Set by ButterKnife.bind in onViewCreated and cleared by its unbinder.
     */
    @BindView(R.id.viewpager)               ViewPager           mPager;
    @BindView(R.id.sliding_tabs)            TabLayout           mTabLayout;
    @BindView(com.selrono.controlapp.pro.R.id.positive_button)         SavantFontButton    positiveButton;
    @BindView(R.id.instructions)            SavantFontTextView  instructions;

    private PageAdapter mAdapter;
    /**
     * Page tags, one per page and index-aligned with the tabs; getCount, getItem, instantiateItem
     * and the tab setup all index into it.
     */
    private ArrayList<String> pageTypes;
    /**
     * Schedule from the ScenesController edit session, read by isScheduleValidForSaving.
     */
    protected SchedulingSettings settings;

    public static SceneConditionTypePickerFragment newInstance() {
        return new SceneConditionTypePickerFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The edit session is started before the schedule is read, and the settings-flow Done
        // branch ends it.
        ScenesController.getInstance().startEditSchedule();
        settings = ScenesController.getInstance().getSchedule();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scene_tabhost, container, false);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        ButterKnife.bind(this, rootView);

        instructions.setText(R.string.scene_schedule_instruction);

        pageTypes = new ArrayList<>();
        pageTypes.add("SceneScheduleFragment");

        mPager = rootView.findViewById(R.id.viewpager);
        // Re-dims the tabs whenever the selected page changes.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mAdapter.updateTabs();
            }
        });

        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        mAdapter = new PageAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mTabLayout = rootView.findViewById(R.id.sliding_tabs);
        mTabLayout.setupWithViewPager(mPager);

        // Posted so it runs after setupWithViewPager has created the tabs. Tab i gets the custom
        // view for pageTypes[i], and updateTabs then sets its alpha.
        mTabLayout.post(() -> {
            for (int index = 0; index < mTabLayout.getTabCount(); index++) {
                mTabLayout.getTabAt(index).setCustomView(mAdapter.getTabView(pageTypes.get(index)));
            }
            mAdapter.updateTabs();
        });

        SavantToolbar toolbar = rootView.findViewById(R.id.header);
        toolbar.withTitle(getString(R.string.schedule));
        toolbar.withLeftIcon(R.drawable.ic_left_48, true);
        // Only the LEFT button is handled, and it acts as back.
        toolbar.setListener((view, type) -> {
            switch(type) {
                case LEFT:
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
            }
        });

        positiveButton = rootView.findViewById(com.selrono.controlapp.pro.R.id.positive_button);
        Button negativeButton = rootView.findViewById(com.selrono.controlapp.pro.R.id.negative_button);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);

        // Wizard defaults are Skip and Back; the settings case below swaps in Done and hides Back.
        positiveButton.setText(R.string.skip);
        positiveButton.setEnabled(true);
        negativeButton.setText(R.string.back);
        negativeButton.setVisibility(View.VISIBLE);

        if (getActivity() instanceof SceneServiceEditor && ((SceneServiceEditor)getActivity()).isFromSettings()) {
            positiveButton.setText(R.string.done);
            negativeButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onToolbarItemClicked(View view, SavantToolbar.ButtonType type) {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        if (mPager.getCurrentItem() == 0) {
            if (view.getId() == com.selrono.controlapp.pro.R.id.positive_button) {
                // From settings with a scene item, the item is marked scheduled and active and
                // given the controller's schedule, the edit ends, and the editor is told it is
                // finished. A SceneServiceEditor not opened from settings does nothing here.
                if (getActivity() instanceof SceneServiceEditor) {
                    if (((SceneServiceEditor) getActivity()).isFromSettings()) {
                        SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
                        if (sceneItem != null) {
                            sceneItem.isScheduled = true;
                            sceneItem.isActive = true;
                            sceneItem.schedule = ScenesController.getInstance().getSchedule();
                            ScenesController.getInstance().endEditSchedule();
                            ((SceneServiceEditor) getActivity()).onSceneServiceEditFinished();
                        }
                    }
                } else {
                    SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
                    // A valid schedule marks the item scheduled; otherwise the schedule is cleared
                    // and isScheduled set false. In both cases the flow moves on, so Skip
                    // continues without a schedule.
                    if (sceneItem != null && isScheduleValidForSaving()) {
                        sceneItem.isScheduled = true;
                        if (getActivity() != null && getActivity() instanceof Navigable) {
                            ((Navigable) getActivity()).next(null);
                        }
                    } else {
                        if (sceneItem != null) {
                            sceneItem.schedule = null;
                            sceneItem.isScheduled = false;
                        }
                        ((Navigable) getActivity()).next(null);
                    }
                }
            } else {
                // The negative button goes back only when a scene item exists and the host is
                // Navigable.
                if (ScenesController.getInstance().getSceneItem() != null) {
                    if (getActivity() instanceof Navigable) {
                        getActivity().onBackPressed();
                    }
                }
            }
        } else {
            SavantScene.SceneItem sceneItem = ScenesController.getInstance().getSceneItem();
            if (sceneItem != null) {
                if (getActivity() instanceof Navigable) {
                    getActivity().onBackPressed();
                } else if (getActivity() instanceof SceneServiceEditor) {
                    sceneItem.schedule = null;
                    sceneItem.isScheduled = false;
                    ((SceneServiceEditor) getActivity()).onSceneServiceEditFinished();
                }
            }
        }
    }

    /**
     * Types "normal" and "celestial" need at least one true day, e.g. all seven false gives false.
     * Any other type needs scheduledTime above 0, so 0f gives false.
     */
    private boolean isScheduleValidForSaving() {
        boolean isValid;
        if (settings.type.equals("normal") || settings.type.equals("celestial")) {
            isValid = settings.scheduledDays.contains(true);
        } else {
            isValid = settings.scheduledTime > 0f;
        }

        return isValid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getItem returns the cached page at index 0, or creates and caches a new
        // SceneScheduleFragment if none is cached.
        SceneScheduleFragment fragment = (SceneScheduleFragment)mAdapter.getItem(0);
        if (fragment != null && requestCode == SceneScheduleFragment.WEEK_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            boolean[] selected = data.getBooleanArrayExtra("selected_item");
            if (selected != null) {
                // Boxes the picker's primitive array into the list form setWeekdaysSelected takes.
                List<Boolean> list = new ArrayList<>();
                for(boolean selectedItem: selected) {
                    list.add(selectedItem);
                }
                fragment.setWeekdaysSelected(list);
                // The label becomes Next once valid and Skip otherwise. The Done label set for
                // the settings case is kept.
                int visibleBtnText = R.string.next;
                if (!isScheduleValidForSaving()) {
                    visibleBtnText = R.string.skip;
                }
                if (getActivity() instanceof SceneServiceEditor && ((SceneServiceEditor)getActivity()).isFromSettings()) {
                    visibleBtnText = R.string.done;
                }
                positiveButton.setText(visibleBtnText);
            }
        }
    }

    /**
     * Caches pages in mFragments keyed by their tag, in insertion order, so the activity result
     * handler can reach the live page.
     */
    public class PageAdapter extends FragmentPagerAdapter {
        private final HashMap<String, Fragment> mFragments = new LinkedHashMap<>(2);

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached page for this tag if one exists.
            if (mFragments.get(pageTypes.get(position)) != null) {
                return mFragments.get(pageTypes.get(position));
            }

            // Every tag yields a SceneScheduleFragment; the tag only keys the cache.
            Fragment fragment = new SceneScheduleFragment();
            mFragments.put(pageTypes.get(position), fragment);
            return fragment;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            super.destroyItem(container, position, object);

            // Drops the cached page when the pager destroys it, so the next getItem builds a fresh
            // one.
            if (mFragments.containsKey(pageTypes.get(position))) {
                mFragments.remove(pageTypes.get(position));
            }
        }

        public View getTabView(String fragmentType) {
            // Only the "SceneScheduleFragment" tag gets an icon and a title; any other tag gets
            // the bare inflated view.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_notification_custom_tab, null);
            switch (fragmentType) {
                case "SceneScheduleFragment": {
                    ImageView icon = v.findViewById(R.id.imageview);
                    icon.setImageResource(R.drawable.ic_scheduler_48);
                    SavantFontTextView title = v.findViewById(R.id.textView);
                    title.setText(R.string.scenes_schedule);
                    break;
                }
            }
            return v;
        }

        public void updateTabs() {
            for (int index = 0; index < mTabLayout.getTabCount(); index++) {
                TabLayout.Tab tab = mTabLayout.getTabAt(index);
                if (tab != null) {
                    View layout = tab.getCustomView();
                    if (layout != null) {
                        // The selected tab is fully opaque, and every other tab with a custom view
                        // is set to 0.3 alpha.
                        layout.setAlpha((index == mPager.getCurrentItem()) ? 1f : 0.3f);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return pageTypes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String tag = pageTypes.get(position);
            // FragmentPagerAdapter reuses a fragment already in the fragment manager and calls
            // getItem only if none is found. Storing the result keeps the cache pointing at the
            // page actually shown.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.put(tag, fragment);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each notifyDataSetChanged treat every page as changed, so pages
            // are removed and instantiated again.
            return POSITION_NONE;
        }
    }
}
