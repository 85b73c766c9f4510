/*
 * Builds three history tabs. Position indexes both arrays in parallel: position 1 gives the tab
 * title "This Month" and a list fragment created for "month". The two arrays must keep the same
 * length and order.
 */
package com.evteto.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evteto.ui.fragment.HistoryListFragment;

public class HistoryFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = new String[]{"This Week", "This Month", "This Year"};
    private String[] ranges = new String[]{"week", "month", "year"};

    public HistoryFragmentPagerAdapter(FragmentManager fd) {
        super(fd);
    }

    @Override
    public Fragment getItem(int position) {
        return HistoryListFragment.newInstance(ranges[position]);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
