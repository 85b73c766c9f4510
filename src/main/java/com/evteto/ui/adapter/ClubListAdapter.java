/*
 * Fills club list rows. A club whose style has a non-empty image source shows that image over the
 * style's toolbar colour; every other club shows its network label on white. Row views are
 * recycled through a tagged holder.
 */
package com.evteto.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evteto.R;
import com.evteto.model.ClubItem;
import com.evteto.model.ClubStyle;

import java.util.ArrayList;
import java.util.List;

public class ClubListAdapter extends ArrayAdapter<ClubItem> {

    private Context mContext;
    private ArrayList<ClubItem> mItems;

    public ClubListAdapter(Context context, int resource, List<ClubItem> objects) {
        super(context, resource, objects);
        this.mContext = context;
        // The list must really be an ArrayList, or this cast throws ClassCastException.
        this.mItems = (ArrayList<ClubItem>) objects;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated only when there is none to recycle; the holder stored in its tag
        // saves repeated view lookups.
        if (convertView == null){
            LayoutInflater inflater = LayoutInflater.from(mContext);

            convertView = inflater.inflate(R.layout.list_item_club, parent, false);
            holder = new ViewHolder();

            holder.imageView = (ImageView)convertView.findViewById(R.id.club_list_image_view);
            holder.textView = (TextView)convertView.findViewById(R.id.club_list_text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ClubItem clubItem = mItems.get(position);
        ClubStyle style = clubItem.getStyle();

        // The image is hidden only when there is no style at all. A style with an empty image
        // source keeps the image view visible, but its drawable is cleared below and the label is
        // shown.
        holder.imageView.setVisibility(style == null ? View.GONE : View.VISIBLE);

        if (style != null && style.getImageSrc() != null && !style.getImageSrc().isEmpty()){
            convertView.setBackgroundColor(style.parseColor(ClubStyle.StyleColor.TOOLBAR_COLOR));

            Picasso.with(mContext)
                    .load(style.getImageSrc())
                    .into(holder.imageView);

            holder.textView.setVisibility(View.GONE);
            // Recycled rows may still hold an earlier club's label or image, so each branch resets
            // the text, image and background.
            holder.textView.setText("");

        } else {
            convertView.setBackgroundColor(Color.WHITE);
            // A load still pending for the club this row showed before must not paint it later.
            Picasso.with(mContext).cancelRequest(holder.imageView);
            holder.imageView.setImageDrawable(null);

            holder.textView.setVisibility(View.VISIBLE);
            holder.textView.setText(clubItem.getNetworkLabel());
        }

        return convertView;
    }

    private class ViewHolder{
        private ImageView imageView;
        private TextView textView;
    }
}
