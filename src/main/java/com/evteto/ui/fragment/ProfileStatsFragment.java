/*
 * Shows one ActivityStatistic as seven value and unit rows. newInstance stores the statistic as
 * Gson JSON in the fragment's arguments, and onCreateView parses it back and fills the rows, so
 * the page can be rebuilt from its arguments alone.
 */
package com.evteto.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evteto.R;
import com.evteto.model.ActivityStatistic;
import com.google.gson.Gson;

/**
 * One statistics page of the profile: each total with its unit label. A null statistic leaves the
 * page empty.
 */
public class ProfileStatsFragment extends BaseFragment {

    /**
     * ActivityStatistic is neither Parcelable nor Serializable, so it travels as Gson JSON.
     */
    private static final String ARG_STATISTIC = "statistic";

    public static ProfileStatsFragment newInstance(ActivityStatistic statistic) {
        ProfileStatsFragment fragment = new ProfileStatsFragment();
        Bundle args = new Bundle();
        // A null statistic writes no key, which onCreateView then reads back as null.
        if (statistic != null) {
            args.putString(ARG_STATISTIC, new Gson().toJson(statistic));
        }
        // The framework keeps arguments when it recreates the fragment, unlike fields set on the
        // instance.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile_stats, container, false);

        // getArguments is null when the fragment was made without newInstance.
        String json = getArguments() != null ? getArguments().getString(ARG_STATISTIC) : null;
        if (json == null) {
            return v;
        }
        // A fresh copy is parsed on each view creation; the instance passed to newInstance is not
        // kept.
        ActivityStatistic s = new Gson().fromJson(json, ActivityStatistic.class);

        // Counts are ints and go through String.valueOf; the other values are already strings and
        // are shown as given, with no formatting here.
        setRow(v, R.id.stats_activity_count_text_view, R.id.stats_activity_count_unit_text_view,
                String.valueOf(s.getActivityCount()), s.getActivityCountUnitLabel());
        setRow(v, R.id.stats_duration_text_view, R.id.stats_duration_unit_text_view,
                s.getDuration(), s.getDurationUnitLabel());
        setRow(v, R.id.stats_distance_text_view, R.id.stats_distance_unit_text_view,
                s.getDistance(), s.getDistanceUnitLabel());
        setRow(v, R.id.stats_speed_text_view, R.id.stats_speed_unit_text_view,
                s.getSpeed(), s.getSpeedUnitLabel());
        setRow(v, R.id.stats_pace_text_view, R.id.stats_pace_unit_text_view,
                s.getPace(), s.getPaceUnitLabel());
        setRow(v, R.id.stats_follow_count_text_view, R.id.stats_follow_count_unit_text_view,
                String.valueOf(s.getFollowCount()), s.getFollowCountUnitLabel());
        setRow(v, R.id.stats_leader_count_text_view, R.id.stats_leader_count_unit_text_view,
                String.valueOf(s.getLeaderCount()), s.getLeaderCountUnitLabel());

        return v;
    }

    /**
     * Both ids must exist in fragment_profile_stats, or findViewById returns null and setText
     * throws.
     */
    private void setRow(View v, int valueId, int unitId, String value, String unit) {
        ((TextView) v.findViewById(valueId)).setText(value);
        ((TextView) v.findViewById(unitId)).setText(unit);
    }
}
