/*
 * Inflates the About layout and fills two text views: the app name resource, and the version label
 * formatted with BuildConfig.VERSION_NAME.
 */
package com.evteto.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evteto.BuildConfig;
import com.evteto.R;

/**
 * Shows the app name and version.
 */
public class AboutFragment extends BaseFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        ((TextView) v.findViewById(R.id.about_app_name_text_view)).setText(R.string.app_name);
        ((TextView) v.findViewById(R.id.about_version_text_view))
                .setText(getString(R.string.about_version_label, BuildConfig.VERSION_NAME));

        return v;
    }
}
