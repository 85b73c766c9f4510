/*
 * Fills history rows with a start date split into month, day and suffix, the distance in the
 * user's chosen unit, the duration, a sport icon and an upload state icon. Rows are recycled
 * through a tagged holder and inflated from whatever layout the constructor was given.
 */
package com.evteto.ui.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.model.HistoryItem;
import com.evteto.util.ActivityUtils;
import com.evteto.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class HistoryListAdapter extends ArrayAdapter<HistoryItem> {

    private Context mContext;
    private ArrayList<HistoryItem> items;
    private int layoutRes;

    public HistoryListAdapter(Context context, int resource, List<HistoryItem> objects) {
        super(context, resource, objects);
        this.mContext = context;
        // The list must really be an ArrayList, or this cast throws ClassCastException.
        this.items = (ArrayList<HistoryItem>) objects;
        // Kept so that rows inflate the layout passed in, rather than a fixed one.
        this.layoutRes = resource;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(layoutRes, parent, false);

            holder = new ViewHolder();

            holder.monthTextView = (TextView) convertView.findViewById(R.id.history_item_month_text_view);
            holder.dayTextView = (TextView) convertView.findViewById(R.id.history_item_day_text_view);
            holder.daySuffixTextView = (TextView) convertView.findViewById(R.id.history_item_day_suffix_text_view);
            holder.distanceTextView = (TextView) convertView.findViewById(R.id.history_item_distance_text_view);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.history_item_time_text_view);
            holder.sportImageView = (ImageView) convertView.findViewById(R.id.history_item_sport_image_View);
            holder.uploadedImageView = (ImageView) convertView.findViewById(R.id.history_item_sync_image_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HistoryItem historyItem = items.get(position);

        // The calendar uses the default time zone and locale, so a start time near midnight can
        // fall on a different day on another device.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(historyItem.getStartTime());

        // Example: a start on the third of March gives the short month name for March in the
        // default locale, day "3", and the suffix Utils returns for 3.
        String monthName = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());

        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        holder.monthTextView.setText(monthName);
        holder.dayTextView.setText(String.valueOf(dayOfMonth));
        holder.daySuffixTextView.setText(Utils.getDayOfMonthSuffix(dayOfMonth));
        // Meters are converted to the unit chosen in preferences, formatted to two decimal places
        // and followed by that unit's label.
        holder.distanceTextView.setText(ActivityUtils.formatToDecimalPlaces(ActivityUtils.metersToSelectedUnit(mContext, historyItem.getTotalDistanceInMeters()), 2, true, false) + " " + PrefUtils.getDistanceUnitString(mContext));
        holder.timeTextView.setText(ActivityUtils.secondsToTimer(historyItem.getTotalTimeInSeconds(), true));
        holder.sportImageView.setImageResource(getSportDrawable(historyItem.getSport()));
        // Uploaded items get the uploaded icon; all others get the sync icon.
        holder.uploadedImageView.setImageResource(historyItem.isUploaded() ? R.drawable.uploaded_icon_small : R.drawable.sync_icon_small);

        return convertView;
    }

    @DrawableRes
    private int getSportDrawable(String sport){

        if (sport.equals("Other"))
            return R.drawable.history_walk_icon;
        else if (sport.equals("Biking"))
            return R.drawable.history_bike_icon;
        else if (sport.equals("Running"))
            return R.drawable.history_run_icon;
        else
            return R.drawable.history_other_icon;
    }

    private class ViewHolder {
        private TextView distanceTextView;
        private TextView dayTextView;
        private TextView daySuffixTextView;
        private TextView monthTextView;
        private TextView timeTextView;
        private ImageView sportImageView;
        private ImageView uploadedImageView;

    }
}
