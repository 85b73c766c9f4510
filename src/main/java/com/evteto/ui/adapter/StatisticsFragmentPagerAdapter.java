/*
 * Builds three statistics tabs. Each tab gets the statistic whose range matches that position's
 * key; the page count is fixed at 3, whatever the size of the list.
 */
package com.evteto.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evteto.model.ActivityStatistic;
import com.evteto.ui.fragment.ProfileStatsFragment;

import java.util.ArrayList;

public class StatisticsFragmentPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<ActivityStatistic> statistics;
    private static final int PAGES = 3;
    private String[] titles = new String[]{"This Week", "This Month", "This Year"};
    private String[] ranges = new String[]{"week", "month", "year"};

    public StatisticsFragmentPagerAdapter(FragmentManager fd, ArrayList<ActivityStatistic> statistics) {
        super(fd);
        this.statistics = statistics;
    }

    @Override
    public Fragment getItem(int position) {
        ActivityStatistic thisStatistic = null;
        // Matching ignores case, and when two statistics share a range the last one wins. If none
        // matches, the fragment is created with null.
        for (ActivityStatistic s : statistics) {
            if (s.getRange().equalsIgnoreCase(ranges[position]))
                thisStatistic = s;
        }
        return ProfileStatsFragment.newInstance(thisStatistic);
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
