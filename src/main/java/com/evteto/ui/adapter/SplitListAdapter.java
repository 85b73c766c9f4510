/*
 * Fills a read-only list of splits. Each row shows the distance reached at the end of the split,
 * its duration, its pace and its average speed in the user's unit. Rows are recycled through a
 * tagged holder, and each split is logged as it is drawn.
 */
package com.evteto.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evteto.R;
import com.evteto.model.Split;
import com.evteto.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class SplitListAdapter extends ArrayAdapter<Split> {

    private Context mContext;
    private ArrayList<Split> mItems;

    public SplitListAdapter(Context context, int resource, List<Split> objects) {
        super(context, resource, objects);
        this.mContext = context;
        // The list must really be an ArrayList, or this cast throws ClassCastException.
        this.mItems = (ArrayList<Split>) objects;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.list_item_split, parent, false);

            holder = new ViewHolder();

            holder.kmTextView = (TextView) convertView.findViewById(R.id.split_list_item_km_text_view);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.split_list_item_time_text_view);
            holder.speedTextView = (TextView) convertView.findViewById(R.id.split_list_item_speed_text_view);
            holder.paceTextView = (TextView) convertView.findViewById(R.id.split_list_item_pace_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Split split = mItems.get(position);
        Crashlytics.getInstance().core.log(Log.DEBUG, SplitListAdapter.class.getCanonicalName(), split.toString());

        // The label is cumulative: an increment of 1 at position 2 gives 3, the end of the third
        // split.
        holder.kmTextView.setText(String.valueOf(split.getSplitInc()*(position+1)));
        holder.timeTextView.setText(ActivityUtils.secondsToTimer(split.getDuration(), true));
        // Pace is the reciprocal of the average speed. A speed of 4 gives 0.25; a zero or negative
        // speed gives 0 instead of dividing by zero.
        double pace = split.getSpeedAvg() > 0 ? 1 / split.getSpeedAvg() : 0;
        String paceStr = ActivityUtils.toPaceUnit(mContext, pace, false);
        holder.paceTextView.setText(paceStr);
        // Average speed is treated as meters per second and converted to the chosen unit per hour.
        double speed = ActivityUtils.metersPerSecondToUnitPerHour(mContext, split.getSpeedAvg());
        holder.speedTextView.setText(ActivityUtils.formatToDecimalPlaces(speed, 2, true, false));

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private class ViewHolder {
        private TextView kmTextView;
        private TextView timeTextView;
        private TextView paceTextView;
        private TextView speedTextView;
    }
}
