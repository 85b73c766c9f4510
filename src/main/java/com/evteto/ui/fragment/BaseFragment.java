/*
 * Reports each resume to the analytics helper, using the concrete subclass's simple name as the
 * screen name.
 */
package com.evteto.ui.fragment;

import android.support.v4.app.Fragment;

import com.evteto.util.TDAnalyticsHelper;

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        TDAnalyticsHelper.startTracking(getActivity(), getClass().getSimpleName());
    }
}
