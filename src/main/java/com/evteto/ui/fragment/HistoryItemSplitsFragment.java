/*
 * Lists the splits of one activity. They are loaded from SplitDAO by the ID passed through the
 * arguments and shown under a header that cannot be selected. The header's distance, speed and
 * pace labels follow the distance-unit preference. Without arguments or an ID the list view stays
 * empty.
 */
package com.evteto.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.model.Split;
import com.evteto.provider.SplitDAO;
import com.evteto.ui.adapter.SplitListAdapter;

import java.util.ArrayList;

public class HistoryItemSplitsFragment extends Fragment {

    public static HistoryItemSplitsFragment newInstance(String activityId) {

        Bundle args = new Bundle();
        args.putString("activityId", activityId);
        HistoryItemSplitsFragment fragment = new HistoryItemSplitsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_item_splits, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {

            // A null ID skips loading entirely, so the list gets neither a header nor an adapter.
            String activityId = bundle.getString("activityId", null);
            if (activityId != null) {

                // retrieve all splits for specified activity
                SplitDAO dao = new SplitDAO();
                ArrayList<Split> splits = dao.getAllSplitsForActivityID(activityId);

                // setup table header labels
                View listHeader = inflater.inflate(R.layout.list_header_split, null, false);

                // update headers with respective units
                boolean isMiles = (PrefUtils.getDistanceUnit(getActivity()) == 1);

                // setup distance type label text view
                TextView textView = ((TextView) listHeader.findViewById(R.id.splits_header_distance_unit_label_text_view));
                textView.setText(PrefUtils.getDistanceUnitString(getActivity()));

                TextView speedTextView = ((TextView) listHeader.findViewById(R.id.splits_header_speed_label_text_view));
                speedTextView.setText(getString(isMiles ? R.string.speed_miles_hr_label : R.string.speed_km_hr_label));

                TextView paceTextView = ((TextView) listHeader.findViewById(R.id.splits_header_pace_label_text_view));
                paceTextView.setText(getString(isMiles ? R.string.pace_min_mile_label : R.string.pace_min_km_label));

                // populate list with header and splits
                ListView splitListView = (ListView) view.findViewById(R.id.history_item_splits_list_view);
                // The header is added before setAdapter, which older ListView versions require.
                // The false argument makes the header row non-selectable, and its data object is
                // null.
                splitListView.addHeaderView(listHeader, null, false);
                SplitListAdapter mSplitListAdapter = new SplitListAdapter(getActivity(), R.layout.list_item_split, splits);
                splitListView.setAdapter(mSplitListAdapter);
            }
        }

        return view;
    }
}
