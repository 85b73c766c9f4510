/*
 * Shows a list of history items that start at or after the beginning of the current week, month or
 * year, picked by a "type" string kept in the fragment's argument bundle by newInstance.
 * onCreateView resets the current local time to midnight, moves it back to the start of the chosen
 * period, and passes that instant to ActivityDAO.getAllFinishedActivitiesForHistoryList. The
 * returned items fill the list, and their count fills the label above it. Tapping a row opens
 * HistoryItemActivity with that item's activity id.
 */
package com.evteto.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evteto.R;
import com.evteto.model.HistoryItem;
import com.evteto.provider.ActivityDAO;
import com.evteto.ui.HistoryItemActivity;
import com.evteto.ui.adapter.HistoryListAdapter;
import com.evteto.util.TDClubAppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryListFragment extends Fragment {

    /**
     * The type goes into the argument bundle rather than a field, because Android restores
     * arguments when it re-creates the fragment and onCreateView reads it back from there.
     */
    public static HistoryListFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        HistoryListFragment fragment = new HistoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Android re-creates fragments through this public no-argument constructor, so it must stay
     * even though newInstance is the intended entry point.
     */
    public HistoryListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_list, container, false);
        TextView tv = (TextView) rootView.findViewById(R.id.history_activities_tracked_text_view);
        tv.setBackgroundColor(TDClubAppUtils.getPrimaryColor(getActivity()));
        ListView lv = (ListView) rootView.findViewById(R.id.history_list_view);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryItem item = (HistoryItem) parent.getItemAtPosition(position);
                Intent i = new Intent(getActivity(), HistoryItemActivity.class);
                i.putExtra("id", item.getActivityId());
                startActivity(i);
                // Passing 0 for both animations switches to the detail screen with no window
                // transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });
        ActivityDAO dao = new ActivityDAO();

        HistoryListAdapter adapter = null;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        cal.set(Calendar.HOUR_OF_DAY, 0); //start at midnight, otherwise the filter begins at the current time of day
        // Together with the hour reset above, clearing these fields gives local midnight today:
        // for example, Wednesday 14:37:12.500 becomes Wednesday 00:00:00.000.
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        // A missing argument becomes "", which falls through to the unknown-type branch. Matching
        // ignores case, so "Week" also selects the weekly filter.
        String type = getArguments().getString("type", "");
        if (type.equalsIgnoreCase("week")) {
            // This moves back to the locale's first day of the current week. For example, in a
            // locale whose week starts on Sunday, Wednesday midnight becomes the preceding Sunday
            // midnight.
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
            ArrayList<HistoryItem> items = dao.getAllFinishedActivitiesForHistoryList(cal.getTimeInMillis());
            adapter = new HistoryListAdapter(getActivity(), R.layout.list_item_history_item, items);
        } else if (type.equalsIgnoreCase("month")) {
            cal.set(Calendar.DAY_OF_MONTH, 1);
            ArrayList<HistoryItem> items = dao.getAllFinishedActivitiesForHistoryList(cal.getTimeInMillis());
            adapter = new HistoryListAdapter(getActivity(), R.layout.list_item_history_item, items);
        } else if (type.equalsIgnoreCase("year")) {
            cal.set(Calendar.DAY_OF_YEAR, 1);
            ArrayList<HistoryItem> items = dao.getAllFinishedActivitiesForHistoryList(cal.getTimeInMillis());
            adapter = new HistoryListAdapter(getActivity(), R.layout.list_item_history_item, items);
        } else {
            //unknown type
            tv.setText(getString(R.string.activities_tracked_label, "0"));
        }
        // The adapter stays null only for an unknown type, which leaves the list without an
        // adapter and keeps the "0" label set above.
        if (adapter != null) {
            tv.setText(getString(R.string.activities_tracked_label, String.valueOf(adapter.getCount())));
            lv.setAdapter(adapter);
        }
        return rootView;
    }
}
