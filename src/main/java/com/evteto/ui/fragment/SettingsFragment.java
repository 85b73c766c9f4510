/*
 * Builds the settings screen from PrefUtils values, then attaches listeners that save each change
 * at once and report it to TDAnalyticsHelper. The split length spinner's labels depend on the
 * distance unit, so changing the unit rebuilds that spinner's adapter through
 * updateSplitLengthLabels while keeping its stored position.
 */
package com.evteto.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.util.TDAnalyticsHelper;

/**
 * Settings kept by PrefUtils as soon as they change. The spinners store their position: distance
 * unit 0 = km, 1 = miles; split length 0 = 1 unit, n = 5n units.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Screen name passed with every analytics event sent from this fragment.
     */
    private static final String VIEW_NAME = "Settings View";

    /**
     * Kept as a field because the distance unit listener must reach it after onCreateView returns.
     */
    private Spinner splitLengthSpinner;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        SwitchCompat autoPauseSwitch = (SwitchCompat) v.findViewById(R.id.settings_auto_pause_switch);
        // setChecked runs before the listener is attached, so showing the stored value does not
        // write it back or send an event.
        autoPauseSwitch.setChecked(PrefUtils.isAutoPauseOnStop(getActivity()));
        autoPauseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setAutoPauseOnStop(getActivity(), isChecked);
                TDAnalyticsHelper.trackSwitch(getActivity(), VIEW_NAME, "Auto Pause", isChecked);
            }
        });

        SwitchCompat wifiOnlySwitch = (SwitchCompat) v.findViewById(R.id.settings_wifi_only_switch);
        wifiOnlySwitch.setChecked(PrefUtils.isUploadOnlyOnWiFi(getActivity()));
        wifiOnlySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setUploadOnlyOnWiFi(getActivity(), isChecked);
                TDAnalyticsHelper.trackSwitch(getActivity(), VIEW_NAME, "Upload Only On WiFi", isChecked);
            }
        });

        SwitchCompat autoUploadSwitch = (SwitchCompat) v.findViewById(R.id.settings_auto_upload_switch);
        autoUploadSwitch.setChecked(PrefUtils.isAutoUpload(getActivity()));
        autoUploadSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.setAutoUpload(getActivity(), isChecked);
                TDAnalyticsHelper.trackSwitch(getActivity(), VIEW_NAME, "Auto Upload", isChecked);
            }
        });

        final Spinner distanceUnitSpinner = (Spinner) v.findViewById(R.id.settings_distance_unit_spinner);
        distanceUnitSpinner.setAdapter(newAdapter(R.array.settings_distance_units));
        // The stored value is used directly as the adapter index, so the km and miles entries of
        // settings_distance_units must sit at 0 and 1.
        distanceUnitSpinner.setSelection(PrefUtils.getDistanceUnit(getActivity()));
        distanceUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner also reports its first selection; only a change is stored.
                if (position == PrefUtils.getDistanceUnit(getActivity())) {
                    return;
                }
                PrefUtils.setDistanceUnit(getActivity(), position);
                TDAnalyticsHelper.trackSpinner(getActivity(), VIEW_NAME, "Distance Unit",
                        parent.getItemAtPosition(position).toString());
                // The split length labels carry the unit.
                updateSplitLengthLabels();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        splitLengthSpinner = (Spinner) v.findViewById(R.id.settings_split_length_spinner);
        // Must run after the field is set and before the listener below is attached, since
        // updateSplitLengthLabels uses the field.
        updateSplitLengthLabels();
        splitLengthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Besides the first selection, rebuilding the adapter on a unit change can report
                // a selection again; this check keeps that from being stored or tracked.
                if (position == PrefUtils.getSplitLength(getActivity())) {
                    return;
                }
                // The position is stored as is and getSplitInc turns it into a length, so position
                // 2 means a split every 10 units.
                PrefUtils.setSplitLength(getActivity(), position);
                TDAnalyticsHelper.trackSpinner(getActivity(), VIEW_NAME, "Split Length",
                        parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return v;
    }

    private void updateSplitLengthLabels() {
        // Any stored unit other than 1 falls back to the km labels.
        boolean isMiles = PrefUtils.getDistanceUnit(getActivity()) == 1;
        // A new adapter resets the selection to 0, so the stored position is set again below; both
        // arrays need the same number of entries in the same order for a position to mean the same
        // split in either unit.
        splitLengthSpinner.setAdapter(newAdapter(isMiles
                ? R.array.settings_split_lengths_miles : R.array.settings_split_lengths_km));
        splitLengthSpinner.setSelection(PrefUtils.getSplitLength(getActivity()));
    }

    private ArrayAdapter<CharSequence> newAdapter(int arrayId) {
        // simple_spinner_item draws the closed spinner, and the drop-down resource set next draws
        // the open list.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), arrayId,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }
}
