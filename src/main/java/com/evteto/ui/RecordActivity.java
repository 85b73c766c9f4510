/*
 * Runs the live recording screen for one session. onCreate starts ActivityRecordService and
 * onResume binds to it. Once connected, this class registers as the service callback. If the
 * service is not running yet, a 3-second countdown runs and its end starts recording; otherwise
 * the elapsed time is shown at once. Location callbacks drive the GPS icon, camera, speed, pace,
 * distance and drawn route, and the route is also reloaded from route points stored under the
 * activity ID in preferences. A lock layout mirrors the figures and is left by holding the unlock
 * button for one second.
 */
package com.evteto.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.evteto.PrefUtils;
import com.evteto.R;
import com.evteto.provider.RoutePointDAO;
import com.evteto.service.ActivityRecordService;
import com.evteto.timer.TDSecondCountDownTimer;
import com.evteto.ui.widget.TDCircularProgressDrawable;
import com.evteto.util.ActivityUtils;
import com.evteto.util.LocationUtils;
import com.evteto.util.TDAnalyticsHelper;
import com.evteto.util.TDClubAppUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordActivity extends BaseActivity implements ActivityRecordService.ActivityRecordServiceCallback, TDSecondCountDownTimer.TDTimerCallback {

    /**
     * Null until onServiceConnected runs. The button handlers, timerFinished and finishRecording
     * all expect it to be set.
     */
    private ActivityRecordService mService;
    private TextView speedTextView;
    private TextView lockedSpeedTextView;
    private TextView distanceTextView;
    private TextView lockedDistanceTextView;
    private TextView paceTextView;
    private TextView lockedPaceTextView;
    /**
     * Stays null when the service was already running at connect time, because the countdown is
     * then skipped.
     */
    private TDSecondCountDownTimer countDownTimer;

    /**
     * Route line width in pixels, converted from 5 dp in onCreate.
     */
    private float lineWidth;

    private ImageView gpsStrengthImageView;

    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    /**
     * Points of the drawn route. One is appended for each recorded fix, and the whole list is
     * replaced with the stored points whenever initializeMap runs with an activity ID set.
     */
    private List<LatLng> userRoutePoints;
    /**
     * Created lazily by rebuildPolyLine once the map exists, then updated in place.
     */
    private Polyline userRoutePolyLine;

    private ImageButton unlockButton;

    /**
     * Ring drawn on the unlock button. Its progress runs from 0 to 1 during a hold and is reset to
     * 0 when the screen is locked or a hold is released early.
     */
    private TDCircularProgressDrawable unlockProgressDrawable;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "ActivityRecordService Connected");
            ActivityRecordService.LocationServiceBinder binder = (ActivityRecordService.LocationServiceBinder) service;
            mService = binder.getService();
            // Registers this screen for location and time callbacks. onPause clears the
            // registration again.
            mService.setLocationUpdatesCallback(RecordActivity.this);
            // Only start the countdown if the service isn't running yet
            if (!mService.isRunning()) {
                startCountDownTimer();
            } else {
                // Returning to a running session shows the elapsed time right away instead of
                // waiting for the next timeUpdated. A null or empty text leaves the view
                // unchanged.
                String timeText = mService.getTimeText();
                if (timeText != null && !timeText.equalsIgnoreCase("")) {
                    updateStopWatchTextView(timeText);
                }
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "ActivityRecordService Disconnected");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        unlockButton = (ImageButton) findViewById(R.id.record_unlock_button);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            gpsStrengthImageView = (ImageView) toolbar.findViewById(R.id.toolbar_gps_strength_image_view);
            if (gpsStrengthImageView != null) {
                gpsStrengthImageView.setVisibility(View.VISIBLE);
                gpsStrengthImageView.setImageResource(R.drawable.gps_moderate_bars);
            }
        }

        // A missing extra falls back to "Other". The sport is kept in preferences, not on this
        // instance.
        String sport = getIntent().getStringExtra("sport");
        if (sport == null) {
            sport = "Other";
        }

        PrefUtils.setActivitySport(this, sport);

        findViewById(R.id.record_divider)
                .setBackgroundColor(TDClubAppUtils.getPrimaryColor(this));
        findViewById(R.id.record_save_divider)
                .setBackgroundColor(TDClubAppUtils.getPrimaryColor(this));

        // A distance unit of 1 selects the mile-based labels; any other value selects the
        // kilometre labels.
        boolean isMiles = PrefUtils.getDistanceUnit(this) == 1;
        TextView distanceLabelTextView = (TextView) findViewById(R.id.record_distance_label_text_view);
        distanceLabelTextView.setText(getString((isMiles) ? (R.string.distance_miles_label) : (R.string.distance_km_label)));
        TextView speedLabelTextView = (TextView) findViewById(R.id.record_speed_label_text_view);
        speedLabelTextView.setText(getString((isMiles) ? (R.string.speed_miles_hr_label) : (R.string.speed_km_hr_label)));
        TextView paceLabelTextView = (TextView) findViewById(R.id.record_pace_label_text_view);
        paceLabelTextView.setText(getString((isMiles) ? (R.string.pace_min_mile_label) : (R.string.pace_min_km_label)));

        lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics());

        speedTextView = (TextView) findViewById(R.id.record_speed_text_view);
        distanceTextView = (TextView) findViewById(R.id.record_distance_text_view);
        paceTextView = (TextView) findViewById(R.id.record_pace_text_view);

        lockedSpeedTextView = (TextView) findViewById(R.id.locked_speed_text_view);
        lockedDistanceTextView = (TextView) findViewById(R.id.locked_distance_text_view);
        lockedPaceTextView = (TextView) findViewById(R.id.locked_pace_text_view);

        userRoutePoints = new ArrayList<>();

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager already holds the map fragment, so it is reused
        // instead of adding a second one.
        mapFragment = (SupportMapFragment) fm.findFragmentById(R.id.record_map);
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction().replace(R.id.record_map, mapFragment).commit();
        }

        // The service is started as well as bound, so it outlives the binding that onPause drops.
        // The bind in onResume uses flags 0 and therefore never creates the service on its own.
        startService(new Intent(getBaseContext(), ActivityRecordService.class));

        unlockProgressDrawable = new TDCircularProgressDrawable.Builder()
                .setCenterColor(Color.TRANSPARENT)
                .setOutlineColor(getResources().getColor(R.color.countdown_text_background))
                .setInnerCircleScale(1.0f)
                .setRingColor(TDClubAppUtils.getPrimaryColor(this))
                .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()))
                .create();

        // Starts empty, so the ring shows no progress until a hold begins.
        unlockProgressDrawable.setProgress(0f);
        unlockButton.setImageDrawable(unlockProgressDrawable);
    }

    /**
     * Builds a one-second linear animation of the drawable's "progress" property from 0 to 1.
     * ObjectAnimator drives it through the drawable's setProgress(float) setter.
     */
    private Animator prepareUnlockAnimation() {

        AnimatorSet animation = new AnimatorSet();

        ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(unlockProgressDrawable, "progress", 0, 1f);
        progressAnimation.setDuration(1000);
        progressAnimation.setInterpolator(new LinearInterpolator());

        animation.play(progressAnimation);

        return animation;
    }

    /**
     * Converts fix accuracy to a strength level and then to a toolbar icon. Does nothing when the
     * toolbar has no GPS icon view.
     */
    private void updateGpsStrength(float accuracy) {
        if (gpsStrengthImageView != null) {
            gpsStrengthImageView.setImageResource(ActivityUtils.getGPSStrengthDrawable(LocationUtils.gpsStrength(accuracy), true));
        }
    }

    /**
     * Reads the activity ID before clearing it, because UploadActivity needs it. Emptying the
     * preference stops initializeMap from reloading this route. When saving, this screen stays
     * open until UploadActivity returns RESULT_OK for request 999; when discarding, it finishes at
     * once.
     */
    private void finishRecording(boolean saveActivity) {
        String activityID = PrefUtils.getActivityID(this);
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        mService.stopRecording(saveActivity);

        stopService(new Intent(getBaseContext(), ActivityRecordService.class));

        PrefUtils.setActivityID(RecordActivity.this, "");

        if (saveActivity) {
            Intent intent = new Intent(RecordActivity.this, UploadActivity.class);
            intent.putExtra("id", activityID);
            startActivityForResult(intent, 999);
        } else {
            finish();
        }
    }

    /**
     * Converts the service's metres per second to the chosen unit per hour and shows it with one
     * decimal place. The value is copied to the lock layout only while that layout is visible.
     * Pace is then derived from the same raw speed.
     */
    public void updateSpeed(double metersPerSecond) {

        double speed = ActivityUtils.metersPerSecondToUnitPerHour(this, metersPerSecond);

        String formattedSpeed = ActivityUtils.formatToDecimalPlaces(speed, 1, true, false);

        speedTextView.setText(formattedSpeed);

        if (isLocked()) {
            lockedSpeedTextView.setText(formattedSpeed);
        }

        updatePace(metersPerSecond);
    }

    /**
     * Takes speed in metres per second and inverts it to seconds per metre; for example, 2.5 m/s
     * gives 0.4. Zero or negative speed leaves pace at 0 instead of producing an infinite value.
     */
    public void updatePace(double speed) {
        double pace = 0;
        if (speed > 0) {
            pace = 1 / speed;
        }
        String paceString = ActivityUtils.toPaceUnit(this, pace, false);
        paceTextView.setText(paceString);

        if (isLocked()) {
            lockedPaceTextView.setText(paceString);
        }
    }

    /**
     * Receives total distance in metres. For example, 2500 becomes 2.5 km, which is then converted
     * to the chosen unit and shown with two decimal places.
     */
    public void updateDistance(double distance) {

        // Total distance in kilometers
        double d = distance / 1000.0;

        if (d > -1) {

            String formattedDistance = ActivityUtils.formatToDecimalPlaces(
                    ActivityUtils.kiloMetersToSelectedUnit(this, d), 2, true, false);
            distanceTextView.setText(formattedDistance);

            if (isLocked()) {
                lockedDistanceTextView.setText(formattedDistance);
            }

        }

    }

    private void startCountDownTimer() {
        // Three-second countdown shown in the countdown text view. This activity receives its
        // timerFinished callback.
        countDownTimer = new TDSecondCountDownTimer(this, 3, R.id.record_countdown_text_view);
        countDownTimer.start();
    }

    /**
     * Runs on every onResume. Map setup happens once, the first time getMap returns non-null. A
     * null map returns early, skipping the route reload as well, and setup is tried again on the
     * next resume. Once the map exists, each call with a stored activity ID replaces the in-memory
     * points with those saved for that ID and redraws them.
     */
    private void initializeMap() {

        if (googleMap == null) {
            googleMap = mapFragment.getMap();
            if (googleMap == null) {
                Crashlytics.getInstance().core.log(Log.ERROR, getClass().getSimpleName(), "Map is NULL after init");
                return;
            }
            googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    // Returning true consumes the click. The default recentring is replaced by
                    // updateUserLocation, which keeps the current zoom once the map is zoomed in
                    // to level 9 or more.
                    updateUserLocation(googleMap.getMyLocation(), false);
                    return true;
                }
            });
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            googleMap.setMyLocationEnabled(true);

            if (googleMap.getMyLocation() != null) {
                Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "googleMap.getMyLocation() != null");
                updateUserLocation(googleMap.getMyLocation(), true);
            } else {
                Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "googleMap.getMyLocation() == null");
            }

        }

        // An empty activity ID means no session is stored, so no points are reloaded.
        if (!PrefUtils.getActivityID(RecordActivity.this).equalsIgnoreCase("")) {
            userRoutePoints.clear();
            RoutePointDAO dao = new RoutePointDAO();
            userRoutePoints.addAll(dao.getLatLngs(PrefUtils.getActivityID(RecordActivity.this)));
            rebuildPolyLine(userRoutePoints);
        }
    }

    /**
     * Both branches animate over 200 ms and centre on the fix; only the zoom handling differs. A
     * null location or map does nothing.
     */
    private void updateUserLocation(Location location, boolean changeZoom) {
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "updateUserLocation()");
        if (location != null && googleMap != null) {
            // Already have a zoomed in zoom level, just update the users location. Unless changeZoom param is true
            if (changeZoom || googleMap.getCameraPosition().zoom < 9) {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 17), 200, null);
            } else {
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())), 200, null);
            }
        }
    }

    private void updateUserRoute(LatLng latLng) {

        // Creates the list if it is still null, so appending always has a list.
        if (userRoutePoints == null) {
            userRoutePoints = new ArrayList<>();
        }

        userRoutePoints.add(latLng);

        // The whole list is handed to the polyline again for each new point.
        rebuildPolyLine(userRoutePoints);

    }

    /**
     * The views are looked up on each update instead of being cached. The locked copy is written
     * only while the lock layout is visible.
     */
    private void updateStopWatchTextView(String time) {
        TextView stopWatchTextView = (TextView) findViewById(R.id.record_stop_watch_text_view);
        stopWatchTextView.setText(time);

        if (isLocked()) {
            TextView lockedStopWatchTextView = (TextView) findViewById(R.id.locked_stop_watch_text_view);
            lockedStopWatchTextView.setText(time);
        }

    }

    /**
     * The polyline is created on first use and updated in place afterwards. Until the map is
     * ready nothing is drawn; initializeMap redraws the stored route once it is.
     */
    private void rebuildPolyLine(List<LatLng> points) {
        if (googleMap == null) {
            return;
        }
        if (userRoutePolyLine == null) {
            userRoutePolyLine = googleMap.addPolyline(new PolylineOptions().addAll(userRoutePoints)
                    .width(lineWidth)
                    .color(TDClubAppUtils.getPrimaryColor(this)));
        }

        userRoutePolyLine.setPoints(points);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // With flags 0 this bind connects only if the service started in onCreate is still
        // running.
        bindService(new Intent(this, ActivityRecordService.class),
                serviceConnection,
                0);

        initializeMap();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the callback before unbinding, so the service sends no further updates to this
        // paused screen.
        if (mService != null) {
            mService.setLocationUpdatesCallback(null);
        }

        if (serviceConnection != null) {
            // unbindService throws IllegalArgumentException when the connection is not bound, for
            // example when the bind did not succeed. The catch ignores that case.
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        TDAnalyticsHelper.trackButton(this, "Record Activity View", "Back Button");
        // Back never closes the screen directly. It asks whether to discard, and confirming ends
        // recording without saving.
        showAreYouSureDialog(false);
    }

    /**
     * The dialog text always refers to discarding. The flag is passed unchanged to finishRecording
     * on confirmation, and every caller here passes false.
     */
    private void showAreYouSureDialog(final boolean saveActivity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("Discard Activity")
                .setMessage("Are you sure you want to discard this activity?")
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TDAnalyticsHelper.trackButton(RecordActivity.this, "Record Activity View", "Discard Dialog Cancel");
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TDAnalyticsHelper.trackButton(RecordActivity.this, "Record Activity View", "Discard Dialog OK");
                        finishRecording(saveActivity);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void locationUpdateReceived(Location location, String activityId, double distance, double pace) {
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getSimpleName(), "locationUpdateReceived()");
        updateGpsStrength(location.getAccuracy());

        // While the countdown is still running, each fix recentres at zoom 17. Afterwards the
        // camera keeps the user's zoom once the map is zoomed in.
        if (countDownTimer != null && countDownTimer.isRunning()) {
            updateUserLocation(location, true);
        } else {
            updateUserLocation(location, false);
        }

        // When canRecord is false, the fix still updates the GPS icon and camera but changes
        // neither the figures nor the route.
        if (mService.canRecord()) {

            updateSpeed(location.getSpeed());
            updateDistance(distance);
            updateUserRoute(new LatLng(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override
    public void timeUpdated(String time) {
        updateStopWatchTextView(time);
    }

    @Override
    public void locationUpdatesConnected(boolean connected) {

    }

    @Override
    public void timerFinished() {
        // The end of the countdown is what starts recording on the service. The countdown overlay
        // is then hidden.
        mService.startRecording();
        findViewById(R.id.record_countdown_container).setVisibility(View.GONE);
    }

    private boolean isLocked() {
        // Lock state is read from the lock layout's visibility instead of being kept in a field.
        return findViewById(R.id.record_locked_layout).getVisibility() == View.VISIBLE;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        // Returns -1, which is outside the 0 to 5 range of positions that MainActivity uses.
        return -1;
    }

    /**
     * Dispatches record-screen clicks by view ID. The lock check is a separate if from the else-if
     * chain below, but the IDs differ, so a single click runs at most one branch.
     */
    public void clickListener(View view) {
        int id = view.getId();

        if (id == R.id.record_lock_button) {
            TDAnalyticsHelper.trackButton(this, "Record Activity View", "Lock Screen");

            // Resets the ring in case an earlier hold left progress behind.
            unlockProgressDrawable.setProgress(0f);

            findViewById(R.id.record_locked_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.record_container).setVisibility(View.GONE);

            // Copy out current values to lock screen layout
            ((TextView) findViewById(R.id.locked_speed_text_view)).setText(((TextView) findViewById(R.id.record_speed_text_view)).getText());
            ((TextView) findViewById(R.id.locked_distance_text_view)).setText(((TextView) findViewById(R.id.record_distance_text_view)).getText());
            ((TextView) findViewById(R.id.locked_pace_text_view)).setText(((TextView) findViewById(R.id.record_pace_text_view)).getText());
            TextView durationTextView = (TextView) findViewById(R.id.record_stop_watch_text_view);
            TextView lockedDurationTextView = (TextView) findViewById(R.id.locked_stop_watch_text_view);
            lockedDurationTextView.setText(durationTextView.getText());

            // A new animator and touch listener are created on each lock, replacing the listener
            // from any earlier lock.
            final Animator animator = prepareUnlockAnimation();
            animator.addListener(new Animator.AnimatorListener() {

                // onAnimationEnd also fires after a cancel, so this flag tells a completed hold
                // apart from an early release.
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    cancelled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a full one-second hold reaches this point uncancelled and unlocks the
                    // screen.
                    if (!cancelled) {
                        TDAnalyticsHelper.trackButton(RecordActivity.this, "Record Activity View", "UnLock Screen");
                        findViewById(R.id.record_locked_layout).setVisibility(View.GONE);
                        findViewById(R.id.record_container).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;

                    // Snaps the ring back to empty after an early release.
                    unlockProgressDrawable.setProgress(0f);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            unlockButton = (ImageButton) findViewById(R.id.record_unlock_button);
            unlockButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean rc = true;
                    // A press starts the fill and a release cancels it. Other actions, such as
                    // moves, return false and are left unhandled.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        animator.start();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        animator.cancel();
                    } else {
                        rc = false;
                    }
                    return rc;
                }
            });
        }
        if (id == R.id.record_pause_button) {
            TDAnalyticsHelper.trackButton(this, "Record Activity View", "Pause Recording");
            // Pausing shows save_layout, and resuming hides it again.
            mService.pauseRecording(true);
            findViewById(R.id.save_layout).setVisibility(View.VISIBLE);
        } else if (id == R.id.record_save_button) {
            TDAnalyticsHelper.trackButton(this, "Record Activity View", "Save Activity");
            // Saving skips the confirmation dialog; discarding goes through it.
            finishRecording(true);
        } else if (id == R.id.record_discard_button) {
            TDAnalyticsHelper.trackButton(this, "Record Activity View", "Discard Activity");
            showAreYouSureDialog(false);
        } else if (id == R.id.record_resume_button) {
            TDAnalyticsHelper.trackButton(this, "Record Activity View", "Resume Recording");
            mService.resumeRecording();
            findViewById(R.id.save_layout).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 999 is the upload started by finishRecording(true). Only RESULT_OK closes this
        // screen, so any other result leaves it open with recording already stopped and the
        // service stopped.
        if (resultCode == RESULT_OK && requestCode == 999) {
            finish();
        }
    }
}
