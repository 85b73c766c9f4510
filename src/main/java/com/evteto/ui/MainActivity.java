/*
 * Hosts one section at a time in R.id.container, chosen by a drawer position from 0 to 5. On a
 * fresh start the section comes from the intent's "section" extra. On recreation it comes from the
 * saved state under the same key, and the fragment manager restores the fragment. mCurrentItem
 * holds the section shown, is saved in onSaveInstanceState and is returned to the base class
 * through getSelfNavDrawerItem. Drawer taps reach replaceFragment through goToNavDrawerItem, and
 * replacements are committed only while mCanReplace is true.
 */
package com.evteto.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.ui.fragment.AboutFragment;
import com.evteto.ui.fragment.ClubListFragment;
import com.evteto.ui.fragment.HistoryFragment;
import com.evteto.ui.fragment.NewActivityFragment;
import com.evteto.ui.fragment.ProfileFragment;
import com.evteto.ui.fragment.SettingsFragment;
import com.evteto.ui.fragment.SyncPinFragment;

public class MainActivity extends BaseActivity {

    /**
     * Created the first time section 1 is shown and reused on later visits. Every other section
     * gets a new fragment each time it is selected.
     */
    private NewActivityFragment newActivityFragment;
    /**
     * Starts true so that the replace called from onCreate, before the first onResume, is
     * committed. It is then true from onResume until onPause.
     */
    private boolean mCanReplace = true;

    /**
     * Drawer position of the section on screen, from 0 to 5. It defaults to 1, the same section
     * used when the intent has no extra.
     */
    private int mCurrentItem = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Section comes from the launching intent, defaulting to 1 (new activity) when the extra
        // is absent. A recreated activity keeps the section it showed, whose fragment the
        // fragment manager has restored.
        int sectionToShow = getIntent().getIntExtra("section", 1);
        if (savedInstanceState == null) {
            replaceFragment(sectionToShow);
        } else {
            mCurrentItem = savedInstanceState.getInt("section", sectionToShow);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("section", mCurrentItem);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mCanReplace = true;

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Blocks fragment commits from here on. A commit made after the state has been saved makes
        // the support FragmentManager throw IllegalStateException.
        mCanReplace = false;
    }

    @Override
    protected void goToNavDrawerItem(int item) {
        super.goToNavDrawerItem(item);
        replaceFragment(item);
    }

    /**
     * Shows the section at the given drawer position (0 to 5). Any other value leaves both the
     * fragment and mCurrentItem unchanged.
     */
    public void replaceFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                mCurrentItem = 0;
                // Login state is checked on every selection of position 0, so the same position
                // shows the profile or the sync PIN screen depending on that state.
                if (PrefUtils.isLoggedIn(this)) {
                    fragment = ProfileFragment.newInstance();
                } else {
                    fragment = SyncPinFragment.newInstance();
                }
                break;
            case 1:
                mCurrentItem = 1;
                if (newActivityFragment == null) {
                    newActivityFragment = NewActivityFragment.newInstance();
                }
                fragment = newActivityFragment;
                break;
            case 2:
                mCurrentItem = 2;
                fragment = HistoryFragment.newInstance();
                break;
            case 3:
                mCurrentItem = 3;
                fragment = SettingsFragment.newInstance();
                break;
            case 4:
                mCurrentItem = 4;
                fragment = AboutFragment.newInstance();
                break;
            case 5:
                mCurrentItem = 5;
                // The club list is always created with an empty string argument here.
                fragment = ClubListFragment.newInstance("");
                break;
        }
        // mCurrentItem is already updated even when the replace is skipped because the activity is
        // paused.
        if (fragment != null && mCanReplace) {
            FragmentManager fragmentManager =
                    getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Reports the section last chosen, even one whose replace was skipped while paused.
        return mCurrentItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
