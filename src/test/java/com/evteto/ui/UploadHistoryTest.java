/*
 * Exercises the upload path and the history screens against a local DiaryServer. Finished runs are
 * written to the database the way the recording service leaves them, then turned into TCX files,
 * uploaded and imported, listed in history and shown on the detail screen. The upload service is
 * built directly and its binder registered, so the screens bind to that same instance and the
 * tests can also call it directly. Work runs on other threads and reports back through broadcasts
 * and main-looper tasks, so the waits call pump until a broadcast count, a started activity, a
 * field or a preference changes. Each wait gives up after 500 rounds, about ten seconds, and the
 * check after it then fails.
 */
package com.evteto.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.io.TDApiClient;
import com.evteto.model.RoutePoint;
import com.evteto.model.Split;
import com.evteto.model.TDActivity;
import com.evteto.model.TDApiResponse;
import com.evteto.model.UserProfile;
import com.evteto.provider.ActivityDAO;
import com.evteto.provider.RoutePointDAO;
import com.evteto.provider.SplitDAO;
import com.evteto.service.ActivityUploadService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import server.DiaryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that need a server; tearDown stops it when it is present, so it does not
     * outlive the test.
     */
    private DiaryServer server;
    /**
     * The instance built by startWithService; tests call its upload methods directly.
     */
    private ActivityUploadService service;
    /**
     * Filled by the profile request's callback; the test polls this field until it is no longer
     * null.
     */
    private UserProfile profile;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** A run stored as ActivityRecordService stores it: 3 points (a split at the 2nd), 2 splits, 1500 m in 500 s. */
    private static String finishedActivity(long start) {
        // The returned id is what the route points, the splits and later lookups use to refer to
        // this run.
        String id = new ActivityDAO().insertRow(start, "Running", "1001");
        for (int i = 0; i < 3; i++) {
            RoutePoint rp = new RoutePoint();
            rp.setActivityId(id);
            // Latitudes run 51.50, 51.505 and 51.51 and times run start, +200 s and +400 s, so the
            // first and last points become the start and finish markers the detail test reads.
            rp.setLatitude(51.50 + i * 0.005);
            rp.setTime(start + i * 200000L);
            rp.setIsSplitReached(i == 1);
            new RoutePointDAO().insertRow(rp);
        }
        // The two splits' 1000 + 500 and 300 + 200 add up to the totals of 1500 and 500 set below.
        new SplitDAO().insertRow(new Split(id, start, 1000, 300, 0, 3.3, 1, "km"));
        new SplitDAO().insertRow(new Split(id, start + 300000, 500, 200, 0, 2.5, 1, "km"));
        // The row is read back, so the update carries every stored field and changes only the
        // totals and the finished flag.
        TDActivity a = new ActivityDAO().getActivityForID(id, false);
        a.setTotalTime(500);
        a.setTotalDistance(1500);
        a.setFinished(true);
        new ActivityDAO().updateOnActivityFinished(a);
        return id;
    }

    /**
     * The 20 ms sleep gives background threads time to progress, and idle then runs what they
     * posted to the main looper, such as callbacks and broadcasts.
     */
    private static void pump() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android runs the service that the screens start, and binds them to it. */
    private <T extends Activity> T startWithService(Class<T> cls, String id) {
        // Robolectric records a started or bound service but does not run it, so this instance
        // does the work, and its binder is handed to every bindService call for the component.
        service = Robolectric.buildService(ActivityUploadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ActivityUploadService.class), service.onBind(null));
        return Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("id", id)).setup().get();
    }

    private static void assertOpens(Intent started, String id) {
        assertEquals(HistoryItemActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getStringExtra("id"));
    }

    /**
     * Counts the broadcasts sent so far whose "type" extra equals type; an intent without that
     * extra counts as type 0.
     */
    private int broadcasts(int type) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (i.getIntExtra("type", 0) == type) n++;
        }
        return n;
    }

    private int finishedBroadcasts() {
        return broadcasts(ActivityUploadService.SERVICE_FINISHED);
    }

    /** Starts an upload on the running service and waits until it reports that it has finished. */
    private void uploadAndWait(String id, boolean fromUser) throws InterruptedException {
        // The count is taken before the start, so the loop waits for a new finished broadcast and
        // not one left over from an earlier upload.
        int finished = finishedBroadcasts();
        if (fromUser) service.startUserInitiatedUpload(id); else service.startUploadFromFinishedActivity(id);
        for (int i = 0; i < 500 && finishedBroadcasts() == finished; i++) pump();
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void saveAndUploadBuildsTcxUploadsImportsAndOpensDetail() throws Exception {
        // The address is built from getPort after start, so each request in this test reaches this
        // server.
        server = new DiaryServer(0);
        server.start();
        PrefUtils.setServerAddress(app, "http://127.0.0.1:" + server.getPort());
        // The run starts one second in the past, and the TCX start time is later compared with
        // this value to the millisecond.
        long start = System.currentTimeMillis() - 1000;
        String id = finishedActivity(start);
        // The callback ignores the result; the loop below polls the logged-in preference to tell
        // when registration has completed.
        TDApiClient.register(app, "ann@example.com", "secret", "Ann", new Callback<TDApiResponse>() {
            public void success(TDApiResponse r, Response response) { }
            public void failure(RetrofitError e) { }
        });
        for (int i = 0; i < 500 && !PrefUtils.isLoggedIn(app); i++) pump();
        // Granted before the upload starts; the TCX file is later read back from TCX_FOLDER_PATH.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        UploadActivity upload = startWithService(UploadActivity.class, id);
        // The screen asks Android to start the service by intent; Robolectric only records that
        // request, so the work runs on the instance from startWithService.
        assertEquals(ActivityUploadService.class.getName(), shadowOf(upload).getNextStartedService().getComponent().getClassName());
        upload.findViewById(R.id.processing_skip_button).performClick(); // at once, before the service reports
        // Skip opens the detail screen at once, with the same id.
        assertOpens(shadowOf(upload).getNextStartedActivity(), id);
        // A second start of the detail screen comes when the service reports that the upload has
        // finished; peek waits for it without consuming it.
        for (int i = 0; i < 500 && shadowOf(upload).peekNextStartedActivity() == null; i++) pump();

        assertOpens(shadowOf(upload).getNextStartedActivity(), id);
        File tcx = new File(ActivityUploadService.TCX_FOLDER_PATH, app.getString(R.string.tcx_file_name_format, id));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(tcx);
        // One Trackpoint for each of the three stored route points.
        assertEquals(3, doc.getElementsByTagName("Trackpoint").getLength());
        String startTime = doc.getElementsByTagName("Id").item(0).getTextContent(); // an xsd:dateTime
        // Parsing keeps the offset, so matching the stored start in epoch milliseconds shows that
        // the file holds the exact start time, milliseconds included.
        assertEquals(start, OffsetDateTime.parse(startTime).toInstant().toEpochMilli());
        // The row is marked uploaded once the upload has finished.
        assertTrue(new ActivityDAO().isUploaded(id));
        TDApiClient.profileView(app, new Callback<UserProfile>() {
            public void success(UserProfile p, Response response) { profile = p; }
            public void failure(RetrofitError e) { }
        });
        for (int i = 0; i < 500 && profile == null; i++) pump();
        // A count of 1 shows that the server imported the uploaded run into the user's statistics.
        assertEquals(1, profile.getStatistics().get(2).getActivityCount()); // this year

        // Each start builds the TCX with its own flag: a manual upload ignores the automatic
        // upload setting, and an automatic one after it honours that setting.
        PrefUtils.setAutoUpload(app, false);
        String manual = finishedActivity(System.currentTimeMillis() - 500);
        uploadAndWait(manual, true);
        assertTrue(new ActivityDAO().isUploaded(manual));
        String automatic = finishedActivity(System.currentTimeMillis() - 200);
        uploadAndWait(automatic, false);
        assertFalse(new ActivityDAO().isUploaded(automatic));

        // Route points without splits: the build reports its failure and ends.
        String bare = new ActivityDAO().insertRow(System.currentTimeMillis(), "Running", "1001");
        // This row has a single route point with nothing set but its activity id, and it has no
        // splits.
        RoutePoint point = new RoutePoint();
        point.setActivityId(bare);
        new RoutePointDAO().insertRow(point);
        service.startUserInitiatedUpload(bare);
        for (int i = 0; i < 500 && broadcasts(ActivityUploadService.XML_BUILD_FAILED) == 0; i++) pump();
        // Exactly one failure broadcast arrives for the one request.
        assertEquals(1, broadcasts(ActivityUploadService.XML_BUILD_FAILED));

        // A request for another activity while a file is built leaves that build's upload alone.
        String first = finishedActivity(System.currentTimeMillis() - 100);
        String second = finishedActivity(System.currentTimeMillis());
        // The loop waits for the first finished broadcast after both starts, and by then the first
        // run must be uploaded.
        int finished = finishedBroadcasts();
        service.startUserInitiatedUpload(first);
        service.startUserInitiatedUpload(second);
        for (int i = 0; i < 500 && finishedBroadcasts() == finished; i++) pump();
        assertTrue(new ActivityDAO().isUploaded(first));
    }

    @Test
    public void historyListsThisWeeksActivityInTheUnitAndOpensIt() throws Exception {
        // Unit 1 is miles: 1500 m divided by 1609.34 m per mile gives 0.932, shown as 0.93 miles.
        PrefUtils.setDistanceUnit(app, 1);
        String id = finishedActivity(System.currentTimeMillis());
        new ActivityDAO().insertRow(System.currentTimeMillis() - 5000, "Biking", "1001"); // unfinished

        // Section 2 is History.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("section", 2)).setup().get();
        // Only the finished run is counted; the unfinished row is left out.
        assertEquals("1 activities tracked", text(main.findViewById(R.id.history_activities_tracked_text_view)));
        ListView list = (ListView) main.findViewById(R.id.history_list_view);
        // The row view is built straight from the adapter, so no layout pass is needed before
        // reading it.
        assertEquals("0.93 miles", text(list.getAdapter().getView(0, null, list).findViewById(R.id.history_item_distance_text_view)));
        shadowOf(list).performItemClick(0);
        assertOpens(shadowOf(main).getNextStartedActivity(), id);
    }

    @Test
    public void detailShowsRouteAndPagesTogglesAndHandlesUploadAndShare() throws Exception {
        // Seconds are set to 0 but milliseconds keep the current value, which does not matter
        // because the date text shows only day, month, year, hours and minutes.
        Calendar cal = Calendar.getInstance();
        cal.set(2024, Calendar.MARCH, 3, 7, 5, 0);
        String id = finishedActivity(cal.getTimeInMillis());
        HistoryItemActivity detail = startWithService(HistoryItemActivity.class, id);
        GoogleMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.history_map)).getMap();
        // Markers are added after the map and route load, so the test waits until both the start
        // and finish markers are present.
        for (int i = 0; i < 500 && map.getMarkers().size() < 2; i++) pump();

        // The date is shown with an ordinal day and a line break before the year and time.
        assertEquals("3rd Mar\n2024 07:05", text(detail.findViewById(R.id.history_date_text_view)));
        // The route line joins all three stored points.
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        MarkerOptions start = map.getMarkers().get(0), finish = map.getMarkers().get(1);
        assertEquals("Start 51.5 Finish 51.51", start.getTitle() + " " + start.getPosition().latitude + " " + finish.getTitle() + " " + finish.getPosition().latitude);
        // 1500 m reads 1.50, the distance in kilometres when no unit has been chosen.
        assertEquals("1.50", text(detail.findViewById(R.id.record_distance_text_view)));
        // The header row plus the two stored splits make 3 rows.
        assertEquals(3, ((ListView) detail.findViewById(R.id.history_item_splits_list_view)).getCount()); // header, 2 splits
        // Collapsing turns the arrow to 180 degrees and gives the pager weight 0; expanding brings
        // back 0 degrees and weight 4.
        assertEquals("180.0 0.0", toggle(detail)); // collapsed
        assertEquals("0.0 4.0", toggle(detail)); // expanded again

        View uploadButton = detail.findViewById(R.id.history_upload_button);
        uploadButton.performClick();
        // A logged-out user gets this dialog and no upload.
        assertEquals("You need to be logged in to upload an activity.", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        PrefUtils.setLoggedIn(app, true); // with no account on the server, which refuses the upload
        server = new DiaryServer(0);
        server.start();
        PrefUtils.setServerAddress(app, "http://127.0.0.1:" + server.getPort());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        uploadButton.performClick();
        // The button stays disabled while the upload runs, so its return to enabled marks the end
        // of the attempt.
        for (int i = 0; i < 500 && !uploadButton.isEnabled(); i++) pump();
        assertEquals("Failed to upload Activity", ShadowToast.getTextOfLatestToast());
        // After the failure the label is back to Upload, so the user can try again.
        assertEquals("Upload", text(uploadButton));
        // Once the row is marked uploaded in the database, the next click is refused with a toast
        // and the button is disabled.
        new ActivityDAO().updateUploaded(id, true);
        uploadButton.performClick();
        assertEquals("This activity is already uploaded", ShadowToast.getTextOfLatestToast());
        assertFalse(uploadButton.isEnabled());

        detail.findViewById(R.id.history_share_button).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1); // Twitter
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The time 00:08:20 is the 500 s total (8 × 60 + 20), and the distance is the raw 1500 in
        // metres with two decimals.
        assertEquals("I ran 1500.00 Meters in 00:08:20 with #Evteto app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the date bar; returns the arrow's rotation and the pager's weight once settled. */
    private static String toggle(HistoryItemActivity detail) {
        detail.dateLayoutClick(null);
        // One second of looper time lets the collapse or expand animation finish before the
        // rotation and weight are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View pager = detail.findViewById(R.id.history_item_view_pager);
        return detail.findViewById(R.id.history_expand_arrow_image_view).getRotation() + " " + ((LinearLayout.LayoutParams) pager.getLayoutParams()).weight;
    }
}
