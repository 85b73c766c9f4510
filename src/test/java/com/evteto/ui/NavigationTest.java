/*
 * Drives the app's screens under Robolectric and checks what each one shows: the launch screen's
 * delayed hand-off to the main screen, the drawer's section list and the choice made in it, the
 * profile statistics, the settings switches and unit spinners, and the about page. Each test
 * builds its activity from an intent whose "section" extra picks both the checked drawer row and
 * the fragment placed in the container view. Preferences are written before an activity starts,
 * because the screens read them while they are being set up. Posted and delayed main-looper work
 * runs only when a test idles the looper, so timed steps happen exactly where the test places
 * them.
 */
package com.evteto.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evteto.BuildConfig;
import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.model.TDActivity;
import com.evteto.model.UserProfile;
import com.evteto.provider.ActivityDAO;
import com.evteto.serialization.TDDeserializers;
import com.evteto.service.ActivityRecordService;
import com.evteto.ui.fragment.AboutFragment;
import com.evteto.ui.fragment.HistoryFragment;
import com.evteto.ui.fragment.NewActivityFragment;
import com.evteto.ui.fragment.ProfileFragment;
import com.evteto.ui.fragment.SettingsFragment;
import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The helpers and every test share this application, and PrefUtils reads and writes its
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds MainActivity through its whole start-up with the given section, then runs the
     * main-looper tasks already due, so a fragment added by a posted transaction is in place
     * before the caller looks for it.
     */
    private MainActivity main(int section) {
        Intent intent = new Intent(app, MainActivity.class).putExtra("section", section);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(Duration.ZERO);
        return main;
    }

    /**
     * Moves the paused main looper's clock forward by d and runs each task that falls due;
     * Duration.ZERO runs only what is due now.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Returns the fragment currently in the container view, the slot that each drawer section
     * fills.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void launchRecordsSettingsAndOpensNewActivityAfterThreeSeconds() {
        // These preferences are written before the launch screen starts, because it reports them
        // to Crashlytics while it is being set up.
        PrefUtils.setDisplayName(app, "Ann");
        PrefUtils.setSplitLength(app, 2);
        PrefUtils.setDistanceUnit(app, 1);
        PrefUtils.setAutoPauseOnStop(app, true);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.evteto", LaunchActivity.class.getName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();

        Map<String, Object> keys = Crashlytics.getInstance().core.getKeys();
        assertEquals("Ann", keys.get("name"));
        // The reported keys are converted values, not the raw preferences: split length 2 arrives
        // as 10 and distance unit 1 as "miles". The two upload flags are not set here, so they
        // show what the launch screen reads when nothing has been stored.
        assertEquals(10, keys.get("splitLength"));
        assertEquals("miles", keys.get("distanceUnit"));
        assertEquals(true, keys.get("autoPause"));
        assertEquals(false, keys.get("uploadOnWiFiOnly"));
        assertEquals(true, keys.get("autoUpload"));

        // Nothing has started after 2900 ms, and 100 ms more starts MainActivity, so the hand-off
        // is due after 2900 ms and no later than 3000 ms.
        idle(Duration.ofMillis(2900));
        assertNull(shadowOf(launch).getNextStartedActivity());
        idle(Duration.ofMillis(100));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The launch screen finishes itself, so it does not stay on the back stack below the main
        // screen.
        assertTrue(launch.isFinishing());

        // Built from the intent that the launch screen sent; with it, MainActivity opens on the
        // new-activity section.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(shown(main) instanceof NewActivityFragment);
    }

    @Test
    public void drawerListsSectionsAndShowsTheChosenOne() {
        // The controller is kept so that this same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("section", 2)).setup();
        MainActivity main = controller.get();
        idle(Duration.ZERO);
        assertTrue(shown(main) instanceof HistoryFragment);

        // The drawer adapter's labels are read in order; section 2 from the intent is both the
        // checked row and the History fragment, so a section number is a position in this list.
        ListView list = (ListView) main.findViewById(R.id.nav_drawer_list);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString());
        }
        assertEquals(Arrays.asList("Sync pin", "New activity", "History", "Settings", "About"), labels);
        assertEquals(2, list.getCheckedItemPosition());

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Clicks each ImageButton child of the toolbar; the drawer opening below shows that one of
        // them is the drawer toggle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides open by animation; twenty steps of 50 ms, each followed by
        // computeScroll, move the slide on by one second in all so it settles.
        for (int i = 0; i < 20; i++) {
            idle(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // Clicking row 3 puts Settings in the container and moves the checked row to 3.
        shadowOf(list).performItemClick(3);
        idle(Duration.ZERO);
        assertTrue(shown(main) instanceof SettingsFragment);
        assertEquals(3, list.getCheckedItemPosition());

        main = controller.recreate().get(); // as on rotation: the chosen section stays
        idle(Duration.ZERO);
        assertTrue(shown(main) instanceof SettingsFragment);
        // The recreated activity has a new view tree, so the list is looked up again rather than
        // reusing the old reference.
        assertEquals(3, ((ListView) main.findViewById(R.id.nav_drawer_list)).getCheckedItemPosition());
    }

    @Test
    public void profileShowsNameAndThisWeekStatistics() {
        // Marking the user logged in turns drawer row 0 and section 0 into the profile, in place
        // of the sync-pin sign-in that the drawer test lists.
        PrefUtils.setUserID(app, "7");
        PrefUtils.setDisplayName(app, "Ann Walker");
        PrefUtils.setLoggedIn(app, true);
        // Two statistics ranges are given with month first, so the screen has to pick the week
        // entry, with 3 activities and 12.50 km.
        String json = "{\"success\":true,\"data\":[{\"id\":7,\"label\":\"Ann Walker\",\"avatar\":\"\","
                + "\"created\":\"2024-03-01\",\"activitystatisticlist\":["
                + "{\"range\":\"month\",\"activitycount\":9,\"distance\":\"40.00\",\"distanceunitlabel\":\"km\"},"
                + "{\"range\":\"week\",\"activitycount\":3,\"distance\":\"12.50\",\"distanceunitlabel\":\"km\"}]}]}";
        // The parsed profile is not kept, so the screen can get these values only from what the
        // deserializer stores while it parses.
        new GsonBuilder().registerTypeAdapter(UserProfile.class, new TDDeserializers.ProfileDeserializer(app))
                .create().fromJson(json, UserProfile.class);

        MainActivity main = main(0);
        View profile = ((ProfileFragment) shown(main)).getView();
        assertEquals("Ann Walker", text(profile, R.id.profile_name_text_view));
        assertEquals("Joined 2024-03-01", text(profile, R.id.profile_joined_text_view));
        assertEquals("Profile", ((ListView) main.findViewById(R.id.nav_drawer_list)).getAdapter().getItem(0));

        ViewPager pager = (ViewPager) profile.findViewById(R.id.profile_view_pager);
        assertEquals("This Week", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        View page = null;
        // A ViewPager also keeps neighbouring pages as children, so the page on screen is found as
        // the child whose left edge equals the pager's scroll position.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals("3", text(page, R.id.stats_activity_count_text_view));
        assertEquals("12.50", text(page, R.id.stats_distance_text_view));
        assertEquals("km", text(page, R.id.stats_distance_unit_text_view));
    }

    @Test
    public void settingsAreStoredAndMilesChangeTheLabels() {
        // Section 3 is Settings.
        MainActivity main = main(3);
        View settings = ((SettingsFragment) shown(main)).getView();
        // Each click toggles its switch, and the preference changes at once with no save step, so
        // the three asserts can read the values straight back.
        settings.findViewById(R.id.settings_auto_pause_switch).performClick();
        settings.findViewById(R.id.settings_wifi_only_switch).performClick();
        settings.findViewById(R.id.settings_auto_upload_switch).performClick();
        assertTrue(PrefUtils.isAutoPauseOnStop(app));
        assertTrue(PrefUtils.isUploadOnlyOnWiFi(app));
        assertFalse(PrefUtils.isAutoUpload(app));

        ((Spinner) settings.findViewById(R.id.settings_distance_unit_spinner)).setSelection(1);
        // Idling lets the spinner's selection callback run; choosing miles at position 1 rebuilds
        // the split-length choices in that unit, so item 1 then reads 5 miles.
        idle(Duration.ZERO);
        Spinner split = (Spinner) settings.findViewById(R.id.settings_split_length_spinner);
        assertEquals("5 miles", split.getAdapter().getItem(1).toString());
        // The split length is stored as the spinner position, so choosing item 2 stores 2, the
        // same stored value the launch test sees reported as 10.
        split.setSelection(2);
        idle(Duration.ZERO);
        assertEquals(1, PrefUtils.getDistanceUnit(app));
        assertEquals("miles", PrefUtils.getDistanceUnitString(app));
        assertEquals(2, PrefUtils.getSplitLength(app));

        // A finished activity of 1609.34 m is stored so the history row can show it in the new
        // unit: 1609.34 m is exactly one mile, shown as 1.00 miles.
        ActivityDAO dao = new ActivityDAO();
        long start = System.currentTimeMillis();
        String id = dao.insertRow(start, "Running", "");
        dao.updateOnActivityFinished(new TDActivity(0, id, start, "Running", "", start + 600000,
                true, false, 1609.34, 0, 0, 600));
        // Switching to section 2 directly, without the drawer, builds the history list with miles
        // already stored.
        main.replaceFragment(2);
        idle(Duration.ZERO);
        ListView history = (ListView) main.findViewById(R.id.history_list_view);
        assertEquals("1.00 miles", text(history.getChildAt(0), R.id.history_item_distance_text_view));

        // Robolectric does not create a bound service itself, so one is built here and its binder
        // is returned to any bindService call for that component, which the recording screen makes
        // while it starts.
        ActivityRecordService service = Robolectric.buildService(ActivityRecordService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ActivityRecordService.class), service.onBind(null));
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class,
                new Intent(app, RecordActivity.class).putExtra("sport", "Running")).setup().get();
        // The recording screen reads the same unit preference and labels its distance with the
        // miles string.
        assertEquals(app.getString(R.string.distance_miles_label),
                text(record.getWindow().getDecorView(), R.id.record_distance_label_text_view));
    }

    @Test
    public void aboutShowsAppNameAndVersion() {
        // Section 4 is About; the expected version line is built from the build's version name, so
        // this check follows the build's version.
        View about = ((AboutFragment) shown(main(4))).getView();
        assertEquals("Evteto", text(about, R.id.about_app_name_text_view));
        assertEquals("Version " + BuildConfig.VERSION_NAME, text(about, R.id.about_version_text_view));
    }
}
