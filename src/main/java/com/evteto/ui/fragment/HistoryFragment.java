/*
 * Lists finished activities that start at or after the beginning of this week, month or year, as
 * chosen by a tab. A count header is tinted with the club's primary color. The currentTab field
 * links the tab listener with onResume, which reloads the list each time the fragment resumes, so
 * that returning from an activity's detail screen shows fresh data. Tapping a row opens
 * HistoryItemActivity with that activity's id.
 */
package com.evteto.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evteto.R;
import com.evteto.model.HistoryItem;
import com.evteto.provider.ActivityDAO;
import com.evteto.ui.HistoryItemActivity;
import com.evteto.ui.adapter.HistoryListAdapter;
import com.evteto.util.TDAnalyticsHelper;
import com.evteto.util.TDClubAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryFragment extends BaseFragment {

    /**
     * Holds the text of the selected tab. It must equal one of the tab labels below, because
     * updateListView chooses the period by comparing this text.
     */
    private String currentTab = "This Week";

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_history, container, false);

        // setup list items
        ListView historyListView = (ListView) v.findViewById(R.id.history_list_view);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TDAnalyticsHelper.trackButton(getActivity(), "History View", "Activity Summary Item");
                HistoryItem item = (HistoryItem) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), HistoryItemActivity.class);
                intent.putExtra("id", item.getActivityId());
                startActivity(intent);
                // Zero for both resources turns off the enter and exit animations.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        // initialize list style
        v.findViewById(R.id.history_activities_tracked_text_view).setBackgroundColor(TDClubAppUtils.getPrimaryColor(getActivity()));

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.history_tab_layout);
        tabLayout.setSelectedTabIndicatorColor(TDClubAppUtils.getPrimaryColor(getActivity()));

        // setup history tabs
        tabLayout.addTab(tabLayout.newTab().setText("This Week"));
        tabLayout.addTab(tabLayout.newTab().setText("This Month"));
        tabLayout.addTab(tabLayout.newTab().setText("This Year"));

        // The listener is attached after the tabs are added, so the automatic selection of the
        // first tab sends no callback. The first load comes from onResume, using the default
        // currentTab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getText().toString();
                TDAnalyticsHelper.trackButton(getActivity(), "History View", currentTab);
                updateListView(v, tab.getText().toString());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is null when no view has been created, so the reload is skipped in that case.
        if (getView() != null) {
            Crashlytics.getInstance().core.log(Log.INFO, getClass().getCanonicalName(), "View is not null");
            updateListView(getView(), currentTab);
        }
    }

    /**
     * Builds a Calendar at local midnight today, moves it back to the start of the period and
     * loads the finished activities since that moment. An unknown tab text sets the count to 0 and
     * leaves any earlier adapter on the list.
     */
    private void updateListView(final View v, final String tabText) {
        HistoryListAdapter listAdapter = null;
        TextView totalText = (TextView) v.findViewById(R.id.history_activities_tracked_text_view);
        ListView historyList = (ListView) v.findViewById(R.id.history_list_view);

        ActivityDAO dao = new ActivityDAO();
        final Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        // Truncates to the start of today: Wednesday 15:42:10.500 becomes Wednesday 00:00:00.000.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        // this week
        if (tabText.equalsIgnoreCase("This Week")) {
            // Moves to the locale's first weekday within the same week: Wednesday 00:00 becomes
            // Monday 00:00 where Monday starts the week, or the previous Sunday where Sunday does.
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            ArrayList<HistoryItem> activities = dao.getAllFinishedActivitiesForHistoryList(cal.getTimeInMillis());
            listAdapter = new HistoryListAdapter(getActivity(), R.layout.list_item_history_item, activities);
        }
        // this month
        else if (tabText.equalsIgnoreCase("This Month")) {
            // The 17th of a month at 00:00 becomes the 1st of that month at 00:00.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            ArrayList<HistoryItem> activities = dao.getAllFinishedActivitiesForHistoryList(cal.getTimeInMillis());
            listAdapter = new HistoryListAdapter(getActivity(), R.layout.list_item_history_item, activities);
        }
        // this year
        else if (tabText.equalsIgnoreCase("This Year")) {
            // Any day becomes 1 January of the current year at 00:00.
            cal.set(Calendar.DAY_OF_YEAR, 1);
            ArrayList<HistoryItem> activities = dao.getAllFinishedActivitiesForHistoryList(cal.getTimeInMillis());
            listAdapter = new HistoryListAdapter(getActivity(), R.layout.list_item_history_item, activities);
        } else {
            totalText.setText(getString(R.string.activities_tracked_label, "0"));
        }

        if (listAdapter != null) {
            // The count shown is the adapter's row count, which is the number of activities
            // returned for the period.
            totalText.setText(getString(R.string.activities_tracked_label, String.valueOf(listAdapter.getCount())));
            historyList.setAdapter(listAdapter);
        }
    }


}
