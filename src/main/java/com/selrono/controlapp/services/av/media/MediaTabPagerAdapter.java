/*
 * Serves a growing list of fragments and their tab titles to a ViewPager. addFragment keeps both
 * lists in step, so one position indexes the matching fragment and title.
 */
package com.selrono.controlapp.services.av.media;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.selrono.elements.fragments.SavantFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaTabPagerAdapter extends FragmentPagerAdapter {

    private final List<SavantFragment> mFragments = new ArrayList<>();
    private final List<String> mFragmentTitles = new ArrayList<>();

    public MediaTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(SavantFragment fragment, String title) {
        mFragments.add(fragment);
        mFragmentTitles.add(title);

        // Notifying on each add makes the new tab appear at once.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitles.get(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager treat every item as changed after each
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

}
