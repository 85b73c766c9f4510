/*
 * Gives a recorded activity two pages. Position 0 shows the data fragment built from the whole
 * activity. Every other position shows the splits fragment, which gets only the activity's id.
 */
package com.evteto.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evteto.model.TDActivity;
import com.evteto.ui.fragment.HistoryItemDataFragment;
import com.evteto.ui.fragment.HistoryItemSplitsFragment;

public class HistoryItemPagerAdapter extends FragmentPagerAdapter {

    private final int PAGE_COUNT = 2;
    private TDActivity mActivity;

    public HistoryItemPagerAdapter(FragmentManager fd, TDActivity activity) {
        super(fd);

        // Logs the activity's toString, so a null activity throws here, when the adapter is built.
        Crashlytics.getInstance().core.log(Log.DEBUG, HistoryItemPagerAdapter.class.getCanonicalName(), activity.toString());
        this.mActivity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? HistoryItemDataFragment.newInstance(mActivity) : HistoryItemSplitsFragment.newInstance(mActivity.getActivityID());
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
