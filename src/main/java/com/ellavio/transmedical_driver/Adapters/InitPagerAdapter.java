/*
 * Backs a ViewPager with a fixed list of fragments: each page position returns the list element at
 * that index, and the page count is the list size.
 */
package com.ellavio.transmedical_driver.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class InitPagerAdapter extends FragmentPagerAdapter {

    private final List fragments;

    public InitPagerAdapter(FragmentManager fm, List fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Elements must be Fragment instances, or this cast throws ClassCastException.
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
