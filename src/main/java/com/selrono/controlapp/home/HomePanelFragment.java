/*
 * Hosts a swipeable pager of three panels (settings, rooms and scenes), with rooms as the default
 * and the panel back navigation returns to. A panel passed to newInstance is stored in the
 * arguments and applied once, on the first view creation, then removed. The pager's current page
 * decides which panel is shown. getCurrentPanel and setCurrentPanel translate between panels and
 * positions through the adapter's list, and both do nothing before the view exists.
 */
package com.selrono.controlapp.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selrono.controlapp.R;
import com.selrono.controlapp.home.settings.HomeSettingsFragment;
import com.selrono.controlapp.interfaces.OnBackPressedListener;
import com.selrono.controlapp.navigation.HomePanelPager;
import com.selrono.controlapp.navigation.HomePanelScaleTransformer;
import com.selrono.controlapp.rooms.RoomDetailFragment;
import com.selrono.controlapp.scenes.fragments.ScenesFragment;
import com.selrono.elements.fragments.SavantFragment;

import java.util.ArrayList;
import java.util.List;

public class HomePanelFragment extends SavantFragment implements OnBackPressedListener {

    /**
     * Arguments key for the serialized Panel to show first.
     */
    public static final String INITIAL_PANEL = "initial_selected_panel";

    private HomePanelPager mViewPager;
    private PanelPagerAdapter mAdapter;
    private HomePanelScaleTransformer mTransformer;

    public static HomePanelFragment newInstance(@Nullable Panel initialSelectedPanel) {
        HomePanelFragment fragment = new HomePanelFragment();
        // If an initial panel is set, add it as an argument
        if (initialSelectedPanel != null) {
            Bundle args = new Bundle();
            args.putSerializable(INITIAL_PANEL, initialSelectedPanel);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the child fragment manager so the panel fragments belong to this fragment rather
        // than the activity.
        mAdapter = new PanelPagerAdapter(getChildFragmentManager());
        mTransformer = new HomePanelScaleTransformer();

        // The list order sets page positions: SETTINGS 0, ROOMS 1, SCENES 2.
        List<Panel> panels = new ArrayList<>();
        panels.add(Panel.SETTINGS);
        panels.add(Panel.ROOMS);
        panels.add(Panel.SCENES);

        mAdapter.setItems(panels);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_panel, container, false);

        mViewPager = view.findViewById(R.id.panels_pager);
        mViewPager.setDuration(400);
        mViewPager.setAdapter(mAdapter);
        // With three pages, a limit of 2 keeps every panel alive whichever page is current.
        mViewPager.setOffscreenPageLimit(2);

        // Set default item to Rooms
        setCurrentPanel(Panel.ROOMS);

        // Offset scale based on index after adapter has been set.
        mViewPager.setPivotPageIndex(mAdapter.getPanelPosition(Panel.ROOMS));
        mViewPager.setPageTransformer(false, mTransformer);

        // Lets the hosting HomeActivity allow transitions only while the ROOMS page is selected;
        // the cast needs this fragment to be hosted by HomeActivity.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((HomeActivity) getActivity()).allowTransitions(position == mAdapter.getPanelPosition(Panel.ROOMS));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only on a fresh start with the argument present; a restored state keeps the page
        // the pager restores.
        if (savedInstanceState == null && getArguments() != null && getArguments().containsKey(INITIAL_PANEL)) {
            // Set initial panel
            Panel panel = (Panel) getArguments().getSerializable(INITIAL_PANEL);
            // Remove initial panel from arguments so it isn't applied again
            getArguments().remove(INITIAL_PANEL);
            // Jumps without smooth scrolling, falling back to ROOMS if the stored value is null.
            setCurrentPanel(panel != null ? panel : Panel.ROOMS, false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the page listener added in onCreateView, along with any others on the pager.
        mViewPager.clearOnPageChangeListeners();
    }

    /**
     * Returns true when it handled the back press by moving to ROOMS, and false when already on
     * ROOMS or not resumed, so the caller handles it.
     */
    public boolean onBackPressed() {
        if (isResumed() && getCurrentPanel() != Panel.ROOMS) {
            setCurrentPanel(Panel.ROOMS);
            return true;
        }
        return false;
    }

    /**
     * Null before the view is created or when the current position has no panel.
     */
    public Panel getCurrentPanel() {
        if (mViewPager != null && mAdapter != null) {
            return mAdapter.getPanel(mViewPager.getCurrentItem());
        }
        return null;
    }

    public void setCurrentPanel(Panel panel) {
        if (mViewPager != null) {
            int position = mAdapter.getPanelPosition(panel);
            // getPanelPosition gives -1 for a panel not in the list, and that case is ignored.
            if (position > -1) {
                mViewPager.setCurrentItem(position);
            }
        }
    }

    /**
     * Same as the single-argument form, but lets the caller choose whether to animate the scroll.
     */
    public void setCurrentPanel(Panel panel, boolean smoothScrolling) {
        if (mViewPager != null) {
            int position = mAdapter.getPanelPosition(panel);
            if (position > -1) {
                mViewPager.setCurrentItem(position, smoothScrolling);
            }
        }
    }

    private static class PanelPagerAdapter extends FragmentPagerAdapter {

        private List<Panel> items = new ArrayList<>();

        public PanelPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Copies into the adapter's own list, so later changes to the caller's list are not seen.
         */
        public void setItems(List<Panel> panels) {
            items.clear();
            items.addAll(panels);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public Panel getPanel(int position) {
            // Out-of-range positions give null instead of throwing.
            return (position > -1 && position < items.size()) ? items.get(position) : null;
        }

        public int getPanelPosition(Panel panel) {
            return items.indexOf(panel);
        }

        @Override
        public Fragment getItem(int position) {
            return createPanelFragment(getPanel(position));
        }

        /**
         * Builds a new fragment for each panel; FragmentPagerAdapter calls getItem only when it
         * has no fragment for that position yet.
         */
        private Fragment createPanelFragment(Panel panel) {
            switch (panel) {
                case SETTINGS:
                    return new HomeSettingsFragment();
                case ROOMS:
                    return new RoomDetailFragment();
                case SCENES:
                    return new ScenesFragment();
            }
            return null;
        }
    }


    /**
     * Declaration order matches the page order used in onCreate, but positions come from the
     * adapter's list, not from ordinal().
     */
    public static enum Panel {
        SETTINGS, ROOMS, SCENES
    }

}
