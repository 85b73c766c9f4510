/*
 * Runs RecordActivity and ActivityRecordService together under Robolectric, checking recording,
 * splits, pause, save, discard, screen lock, notification actions and auto-pause. Each test calls
 * startRecording() first: it builds the activity, builds the service from the intent the activity
 * started, wires that instance up for binding, and waits out the countdown. It also fills the
 * shared activity, service and activityId fields. Time moves only through idle(), and GPS
 * positions arrive through fix(), which posts a location to the shadow LocationManager. Results
 * are read back from views, the service and the DAOs.
 */
package com.evteto.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.model.RoutePoint;
import com.evteto.model.TDActivity;
import com.evteto.provider.ActivityDAO;
import com.evteto.provider.RoutePointDAO;
import com.evteto.provider.SplitDAO;
import com.evteto.ui.RecordActivity;
import com.evteto.ui.UploadActivity;
import com.evteto.util.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RecordActivity activity;
    private ActivityRecordService service;
    /**
     * Set by startRecording() from preferences; the DAO lookups in every test use it.
     */
    private String activityId;

    /** Opens RecordActivity for a run as NewActivityFragment does and lets the countdown pass. */
    private void startRecording() {
        ActivityController<RecordActivity> controller = Robolectric.buildActivity(RecordActivity.class,
                new Intent(app, RecordActivity.class).putExtra("sport", "Running")).create();
        // Creating the activity started the service, so the service is built from that same intent
        // and given the command the activity sent.
        service = Robolectric.buildService(ActivityRecordService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1).get();
        // Registered before start(), so any bindService call in the later lifecycle steps connects
        // to this instance and not to a new one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ActivityRecordService.class), service.onBind(null));
        activity = controller.start().postCreate(null).resume().visible().get();
        // By this point RecordActivity has stored the new activity's id in preferences.
        activityId = PrefUtils.getActivityID(app);
        idle(0);
        assertEquals("3", text(R.id.record_countdown_text_view));
        // Recording is still off 2.9 s into the countdown and is on after 3.2 s.
        idle(2900);
        assertFalse(service.canRecord());
        idle(300);
        assertEquals(View.GONE, activity.findViewById(R.id.record_countdown_container).getVisibility());
        assertTrue(service.canRecord());
    }

    /** Lets time pass in 50 ms steps, so that each animation frame gets its turn. */
    private static void idle(long millis) {
        // The do-while runs at least once, so idle(0) still does one zero-length idle, which runs
        // the tasks already due; idle(120) idles for 50, 50, then 20 ms.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis)));
            millis -= 50;
        } while (millis > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(0);
        // The positions differ only in latitude, where 0.006 degrees is about 665 m.
        location.setAccuracy(5);
        location.setSpeed(3);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
        // Delivers the posted location before returning, so callers can check its effects right
        // away.
        idle(0);
    }

    private static List<String> finishedIds() {
        return new ActivityDAO().getAllFinishedIds();
    }

    @Test
    public void recordSplitPauseAndSave() {
        // Stored before startRecording(), so these settings are in place for the whole run.
        PrefUtils.setSplitLength(app, 0);
        PrefUtils.setDistanceUnit(app, 0);
        startRecording();

        fix(0);
        fix(0.006);
        // After two positions about 665 m apart no split is saved yet; the third position, about
        // 1330 m from the start, saves one split and flags its point.
        assertEquals(0, new SplitDAO().getAllSplitsForActivityID(activityId).size());
        fix(0.012);
        assertEquals(1, new SplitDAO().getAllSplitsForActivityID(activityId).size());
        List<RoutePoint> points = new RoutePointDAO().getAllRows(activityId);
        assertEquals(3, points.size());
        assertTrue(points.get(2).isSplitReached());
        // About 1330 m of route is shown as 1.33.
        assertEquals("1.33", text(R.id.record_distance_text_view));
        fix(0.013); // starts the last, partial split

        // Two seconds of recording and then three seconds paused: the stop watch stays at
        // 00:00:02.
        idle(2000);
        assertEquals("00:00:02", text(R.id.record_stop_watch_text_view));
        activity.clickListener(activity.findViewById(R.id.record_pause_button));
        idle(3000);
        assertEquals("00:00:02", text(R.id.record_stop_watch_text_view));

        activity.clickListener(activity.findViewById(R.id.record_save_button));
        Intent upload = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(activityId, upload.getStringExtra("id"));
        assertEquals(Collections.singletonList(activityId), finishedIds());
        // Saving also stores the partial split started by the fourth position, which makes two.
        assertEquals(2, new SplitDAO().getAllSplitsForActivityID(activityId).size());
        double sum = 0;
        for (RoutePoint point : new RoutePointDAO().getAllRows(activityId)) {
            sum += point.getDistanceTravelled();
        }
        TDActivity saved = new ActivityDAO().getActivityForID(activityId, true);
        // The saved total distance equals the sum of the distances per point, and the total time
        // of 2 s leaves out the 3 s spent paused.
        assertEquals(sum, saved.getTotalDistance(), 0.001);
        assertEquals(2, saved.getTotalTime());
    }

    @Test
    public void discardOnlyAfterConfirmation() {
        startRecording();
        // Going back asks for confirmation first, and the negative button keeps the recording
        // going.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming lets the activity finish and removes the recording: nothing is saved as
        // finished and the stored activity id is cleared to an empty string.
        idle(0);
        assertTrue(activity.isFinishing());
        assertTrue(finishedIds().isEmpty());
        assertEquals("", PrefUtils.getActivityID(app));
    }

    @Test
    public void lockScreenUnlocksAfterOneSecondHold() {
        startRecording();
        ShadowChoreographer.setPaused(true);
        activity.clickListener(activity.findViewById(R.id.record_lock_button));
        View locked = activity.findViewById(R.id.record_locked_layout);
        View unlock = activity.findViewById(R.id.record_unlock_button);
        assertEquals(View.VISIBLE, locked.getVisibility());

        // A 500 ms hold that is released early leaves the screen locked, even after another
        // second.
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(500);
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(1000);
        assertEquals(View.VISIBLE, locked.getVisibility());

        // A held touch unlocks somewhere between 900 and 1200 ms and shows the recording controls
        // again.
        unlock.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle(900);
        assertEquals(View.VISIBLE, locked.getVisibility());
        idle(300);
        assertEquals(View.GONE, locked.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.record_container).getVisibility());
    }

    @Test
    public void notificationPauseAndStop() throws Exception {
        startRecording();
        NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NotificationUtils.RECORDING_NOTIFICATION_ID);
        assertNotNull(notification.getSmallIcon()); // Android refuses a notification without one
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Pause", notification.actions[0].title.toString());
        assertEquals("Stop", notification.actions[1].title.toString());

        // Pause from the notification pauses the service and reposts the notification with Resume
        // as its first action.
        notification.actions[0].actionIntent.send();
        idle(0);
        assertFalse(service.canRecord());
        notification = shadowOf(manager).getNotification(NotificationUtils.RECORDING_NOTIFICATION_ID);
        assertEquals("Resume", notification.actions[0].title.toString());

        // Stop saves the activity as finished and removes the notification.
        notification.actions[1].actionIntent.send();
        idle(0);
        assertEquals(Collections.singletonList(activityId), finishedIds());
        assertTrue(new SplitDAO().getAllSplitsForActivityID(activityId).isEmpty()); // no point, no split
        assertNull(shadowOf(manager).getNotification(NotificationUtils.RECORDING_NOTIFICATION_ID));
    }

    @Test
    public void autoPauseWhenStillAndResumeOnMove() {
        PrefUtils.setAutoPauseOnStop(app, true);
        startRecording();
        fix(0);
        idle(2600); // one fix alone is no stillness
        assertTrue(service.canRecord());
        // A move of 0.000001 degrees, about 11 cm, counts as standing still: recording goes on for
        // 2 s and is paused by 2.5 s after this position.
        fix(0.000001);
        idle(2000);
        assertTrue(service.canRecord());
        idle(500);
        assertFalse(service.canRecord());
        // A move of 0.0001 degrees, about 11 m, resumes recording as soon as the location is
        // delivered, with no further idling.
        fix(0.0001);
        assertTrue(service.canRecord());
    }
}
