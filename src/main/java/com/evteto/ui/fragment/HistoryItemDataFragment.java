/*
 * Shows the summary statistics of one activity. The factory copies its average speed, total time
 * and total distance into the arguments. onCreateView turns these into speed, elapsed-time, pace
 * and distance text, and sets unit labels that follow the distance preference. The conversions and
 * formatting are done by ActivityUtils.
 */
package com.evteto.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.model.TDActivity;
import com.evteto.util.ActivityUtils;

public class HistoryItemDataFragment extends Fragment {

    public static HistoryItemDataFragment newInstance(TDActivity activity) {

        Bundle args = new Bundle();
        args.putDouble("avgSpeed", activity.getAvgSpeed());
        args.putLong("totalTime", activity.getTotalTime());
        args.putDouble("totalDistance", activity.getTotalDistance());
        HistoryItemDataFragment fragment = new HistoryItemDataFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_history_item_data, container, false);
        // A distance-unit preference of 1 selects the mile labels; any other value selects the
        // kilometre labels.
        final boolean isMiles = (PrefUtils.getDistanceUnit(getActivity()) == 1);

        // setup distance type label text view
        TextView textView = ((TextView) view.findViewById(R.id.record_distance_label_text_view));
        textView.setText(getString(isMiles ? R.string.distance_miles_label : R.string.distance_km_label));

        // setup speed type label text view
        TextView speedTextView = ((TextView) view.findViewById(R.id.record_speed_label_text_view));
        speedTextView.setText(getString(isMiles ? R.string.speed_miles_hr_label : R.string.speed_km_hr_label));

        // setup pace type label text view
        TextView paceTextView = ((TextView) view.findViewById(R.id.record_pace_label_text_view));
        paceTextView.setText(getString(isMiles ? R.string.pace_min_mile_label : R.string.pace_min_km_label));

        Bundle bundle = getArguments();

        // Without arguments only the unit labels are set, and the value views keep their layout
        // text.
        if (bundle != null) {

            // retrieve arguments
            double avgSpeed = bundle.getDouble("avgSpeed", 0); // in meters per second
            long totalTime = bundle.getLong("totalTime", 0); // in seconds
            double totalDistance = bundle.getDouble("totalDistance", 0); // in meters

            // calculate raw pace, 0 when there is no speed
            double pace = avgSpeed > 0 ? 1 / avgSpeed : 0 ;
            // calculate pace unit type (miles or km)
            String paceUnit = ActivityUtils.toPaceUnit(getActivity(), pace, false);

            // get view objects
            final TextView speedView = (TextView) view.findViewById(R.id.record_speed_text_view);
            final TextView stopWatchView = (TextView) view.findViewById(R.id.record_stop_watch_text_view);
            final TextView distanceView = (TextView) view.findViewById(R.id.record_distance_text_view);
            final TextView paceView = (TextView) view.findViewById(R.id.record_pace_text_view);

            // calculate speed and update view
            double speed = ActivityUtils.metersPerSecondToUnitPerHour(getActivity(), avgSpeed);
            // Speed is shown with one decimal place, and distance below with two.
            speedView.setText(ActivityUtils.formatToDecimalPlaces(speed, 1, true, false));

            // update elapsed time view
            stopWatchView.setText(ActivityUtils.secondsToTimer(totalTime, true));

            // update pace view
            paceView.setText(paceUnit);

            // calculate total distance and update view
            distanceView.setText(ActivityUtils.formatToDecimalPlaces(ActivityUtils.metersToSelectedUnit(getActivity(), totalDistance), 2, true, false));
        }

        return view;
    }
}
