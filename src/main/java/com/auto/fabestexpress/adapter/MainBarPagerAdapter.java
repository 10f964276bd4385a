/*
 * Serves pager pages straight from the array it is given, keeping the reference rather than a
 * copy: page i is element i, and the page count is the array length.
 */
package com.auto.fabestexpress.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * One pager page per fragment of the array, in array order.
 */
public class MainBarPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public MainBarPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or past the array length throws here.
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
