package com.evteto.ui;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.util.TDClubAppUtils;

import java.util.ArrayList;

/**
 * Base of every screen: makes the layout's toolbar (R.id.toolbar) the action bar and, when the
 * layout also holds a drawer (R.id.drawer_layout with R.id.nav_drawer_list), fills the navigation
 * drawer. Drawer list positions are the section numbers of MainActivity.replaceFragment.
 */
public class BaseActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    /**
     * The toolbar is set up here rather than in onPostCreate so that getSupportActionBar works
     * right after setContentView in a subclass's onCreate.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return;
        }
        toolbar.setBackgroundColor(TDClubAppUtils.getToolbarColor(this));
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.nav_drawer_list);
        if (mDrawerLayout == null || mDrawerList == null) {
            return;
        }

        // Set after setSupportActionBar, which installs its own navigation listener.
        toolbar.setNavigationIcon(TDClubAppUtils.getDrawerIcon(this));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                goToNavDrawerItem(position);
                updateNavDrawer();
            }
        });

        updateNavDrawer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The section is usually chosen after setContentView, and the sign-in state may have
        // changed while away.
        updateNavDrawer();
    }

    /**
     * Drawer position of this screen, or -1 when the screen has no drawer.
     */
    protected int getSelfNavDrawerItem() {
        return -1;
    }

    protected void goToNavDrawerItem(int item) {
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "Nav drawer item " + item);
    }

    /**
     * Redraws the drawer labels for the sign-in state and checks this screen's item.
     */
    public void updateNavDrawer() {
        if (mDrawerList == null) {
            return;
        }

        ArrayList<String> labels = new ArrayList<>();
        labels.add(getString(PrefUtils.isLoggedIn(this) ? R.string.nav_profile : R.string.nav_sync_pin));
        labels.add(getString(R.string.nav_new_activity));
        labels.add(getString(R.string.nav_history));
        labels.add(getString(R.string.nav_settings));
        labels.add(getString(R.string.nav_about));
        // Clubs is last, so every list position still matches its section number.
        if (TDClubAppUtils.showClubListOption()) {
            labels.add(getString(R.string.nav_clubs));
        }

        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, labels));

        int item = getSelfNavDrawerItem();
        mDrawerList.clearChoices();
        if (item >= 0 && item < labels.size()) {
            mDrawerList.setItemChecked(item, true);
        }
    }
}
