/*
 * Builds the profile view from values PrefUtils stored, read once when the view is created, so
 * later changes show only when the view is built again. The stored statistics list goes to the
 * pager adapter, and the tab layout takes its tabs from that pager.
 */
package com.evteto.ui.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.ui.adapter.StatisticsFragmentPagerAdapter;
import com.evteto.util.TDClubAppUtils;
import com.squareup.picasso.Picasso;

/**
 * Shows the signed-in user's name, avatar, joined date and the stored statistics, one tab per
 * range (This Week, This Month, This Year).
 */
public class ProfileFragment extends BaseFragment {

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_profile, container, false);

        TextView nameText = (TextView) v.findViewById(R.id.profile_name_text_view);
        nameText.setText(PrefUtils.getDisplayName(getActivity()));

        TextView joinedText = (TextView) v.findViewById(R.id.profile_joined_text_view);
        joinedText.setText(getString(R.string.profile_joined_label, PrefUtils.getJoinedDate(getActivity())));

        String avatar = PrefUtils.getAvatar(getActivity());
        // An empty avatar address skips Picasso, leaving the image view as the layout draws it.
        if (!TextUtils.isEmpty(avatar)) {
            ImageView avatarImage = (ImageView) v.findViewById(R.id.profile_avatar_image_view);
            Picasso.with(getActivity()).load(avatar).into(avatarImage);
        }

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.profile_view_pager);
        // getChildFragmentManager is used because the pages are fragments nested in this one and
        // must follow its lifecycle.
        viewPager.setAdapter(new StatisticsFragmentPagerAdapter(getChildFragmentManager(),
                PrefUtils.getActivityStatistics(getActivity())));

        TabLayout tabLayout = (TabLayout) v.findViewById(R.id.profile_tab_layout);
        tabLayout.setSelectedTabIndicatorColor(TDClubAppUtils.getPrimaryColor(getActivity()));
        // Called after the adapter is set, since setupWithViewPager builds the tabs from the
        // adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);

        return v;
    }
}
