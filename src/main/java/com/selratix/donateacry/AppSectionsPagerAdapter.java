/*
 * Supplies the three-tab pager, where position i maps to the i-th fragment and the i-th label,
 * both kept in the same order: home, share, about. The fragments are created once with the
 * adapter, and getItem returns that same instance for every call at a given position.
 */
package com.selratix.donateacry;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A {@link android.support.v4.app.FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
class AppSectionsPagerAdapter extends FragmentPagerAdapter {

    private String[] sectionLabels = {"HOME", "SHARE", "ABOUT"};
    private Fragment[] sectionFragments = {
            new HomeSectionFragment(),
            new ShareSectionFragment(),
            new AboutSectionFragment()
    };

    public AppSectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return sectionFragments[i];
    }

    @Override
    public int getCount() {
        return sectionFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sectionLabels[position];
    }
}
