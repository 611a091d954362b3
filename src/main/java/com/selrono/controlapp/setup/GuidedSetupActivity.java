/*
 * Runs a setup flow as a fixed sequence of fragment pages in a pager that cannot be swiped, so
 * pages change only through next and previous. Subclasses supply the pages through initPages and
 * may seed shared data in initAttributesForPages. That shared Bundle, savedData, is the same
 * object the adapter copies into every page's arguments, so data stashed by next reaches pages
 * built later. reloadFuturePages rebuilds the page list from the current position onward, and uses
 * savedPosition with getItemPosition to make the pager recreate only those later pages.
 */
package com.selrono.controlapp.setup;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.selrono.controlapp.R;
import com.selrono.elements.fragments.SavantFragment;
import com.selrono.elements.pager.SavantViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class GuidedSetupActivity extends SetupActivity {
    protected List<Fragment> pages = new ArrayList<>();
    protected SetupPagerAdapter pagerAdapter;
    protected SavantViewPager viewPager;
    protected Bundle savedData = new Bundle();
    /**
     * Stays -1 until reloadFuturePages runs; at -1, any SavantFragment counts as later than the
     * saved position in getItemPosition.
     */
    protected int savedPosition = -1;

    protected abstract void initPages(List<Fragment> pages);

    protected void initAttributesForPages(Bundle savedData) { }

    @Override
    protected void getAttributesFromCaller(Bundle extras) {
        super.getAttributesFromCaller(extras);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The superclass may already have finished this activity, so no layout or pager is set up.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_setup_flow);

        // Get relevant values
        getAttributesFromCaller(getIntent().getExtras());
        initAttributesForPages(savedData);

        // Initialize pages
        initPages(pages);
        // The adapter keeps a reference to savedData, not a copy, so later putAll calls in next
        // are visible to it.
        pagerAdapter = new SetupPagerAdapter(getSupportFragmentManager(), savedData);
        viewPager = findViewById(R.id.pager);
        // Swiping is off; only next and previous move between pages.
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void moveState(SetupState state) {

    }

    @Override
    public boolean next(Bundle stash) {
        if (stash != null) {
            // Stashed keys overwrite same-named keys already in savedData before the move.
            savedData.putAll(stash);
        }

        // With four pages, next from index 2 moves to 3 and returns true, while next from index 3
        // returns false and leaves the pager where it is.
        if (viewPager.getCurrentItem() < pages.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean previous() {
        if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            return true;
        } else {
            return false;
        }
    }

    protected Bundle getStashedData() {
        return savedData;
    }

    /**
     * Calls initPages again on a fresh list, which lets a subclass return a different sequence
     * after the stashed data has changed.
     */
    protected void reloadFuturePages() {
        List<Fragment> newPages = new ArrayList<>();
        initPages(newPages);

        boolean previousPages = true;
        savedPosition = viewPager.getCurrentItem();

        // Check whether the pages up to the current one are unchanged
        for (int i = 0; i <= savedPosition; i++) {
            if (newPages.get(i) == null ||
                    pages.get(i) == null ||
                    !newPages.get(i).getClass().equals(pages.get(i).getClass()))
            {
                previousPages = false;
                break;
            }
        }

        // Keeps the pages up to and including the current one, so the page on screen is not
        // replaced.
        pages = pages.subList(0, savedPosition + 1);

        if (previousPages) {
            pages.addAll(newPages.subList(savedPosition + 1, newPages.size()));
        } else {
            pages.addAll(newPages);
        }

        // notifyDataSetChanged makes the pager ask getItemPosition for each page; those with an id
        // above savedPosition answer POSITION_NONE and are rebuilt.
        pagerAdapter.notifyDataSetChanged();
        viewPager.destroyDrawingCache();
        viewPager.invalidate();
    }

    public class SetupPagerAdapter extends FragmentStatePagerAdapter {
        private Bundle bundle;

        SetupPagerAdapter(FragmentManager fm, Bundle data) {
            super(fm);

            bundle = data;
        }

        public void refreshItems() {
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // A SavantFragment's id is set to its index here, and getItemPosition later compares
            // that id against savedPosition.
            Fragment fragment = pages.get(position);

            if (pages.get(position) instanceof SavantFragment) {
                ((SavantFragment)fragment).setFragmentId(position);
            }

            Bundle args = fragment.getArguments();

            if (args == null) {
                args = new Bundle();
            }

            // Shared data is added to any arguments the page already has; a key present in both
            // takes the shared value.
            args.putAll(bundle);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Fragments that are not SavantFragment always stay in place, because they have no id
            // to compare.
            int result = POSITION_UNCHANGED;

            if (object instanceof SavantFragment &&
                    ((SavantFragment)object).getFragmentId() > savedPosition)
            {
                result = POSITION_NONE;
            }

            return result;
        }
    }
}
