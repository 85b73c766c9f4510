/*
 * An Android service, both started and bound, that records one tracked activity. It creates or
 * resumes an activity row, builds a GoogleApiClient, and once connected receives high-accuracy
 * fused location fixes. Each fix drives auto-pause detection and, while recording is enabled,
 * split accumulation, a stored RoutePoint and the running total distance. A TDChronometer times
 * the session and passes its formatted text through setText to the bound callback. Clients bind
 * through LocationServiceBinder and call startRecording, pauseRecording, resumeRecording and
 * stopRecording; notification buttons reach the same methods through the inner broadcast receiver.
 */
package com.evteto.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.IntDef;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.evteto.PrefUtils;
import com.evteto.model.RoutePoint;
import com.evteto.model.Split;
import com.evteto.model.TDActivity;
import com.evteto.provider.ActivityDAO;
import com.evteto.provider.RoutePointDAO;
import com.evteto.provider.SplitDAO;
import com.evteto.timer.TDChronometer;
import com.evteto.util.ActivityUtils;
import com.evteto.util.NotificationUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ActivityRecordService extends Service
		implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		LocationListener,
		TDChronometer.OnTDChronometerTickListener {

	/* Service states */
	@IntDef({ SERVICE_STATE_STOPPED, SERVICE_STATE_RUNNING, SERVICE_STATE_PAUSED, SERVICE_STATE_AUTO_PAUSED })
	@Retention(RetentionPolicy.SOURCE)
	public @interface ServiceState {}

	/**
	 * AUTO_PAUSED is set only by the auto-pause timer. Only PAUSED, the user pause, disables the
	 * stillness checks in handleLocationChange.
	 */
	public static final int SERVICE_STATE_STOPPED = 0;
	public static final int SERVICE_STATE_RUNNING = 1;
	public static final int SERVICE_STATE_PAUSED = 2;
	public static final int SERVICE_STATE_AUTO_PAUSED = 3;

	/**
	 * Static, so it is shared by every instance of this class and outlives one instance until
	 * stopStopWatch clears it.
	 */
	private static TDChronometer mChronometer = null;

	private GoogleApiClient mGoogleApiClient;

	private int mCurrentServiceState = SERVICE_STATE_STOPPED;

	public static final String NOTIFICATION_ACTIONS_INTENT_FILTER = "com.evteto.mytri.NOTIFICATION_ACTIONS_INTENT_FILTER";

	/**
	 * Set in onCreate, either from preferences or from a newly inserted row; every split, route
	 * point and final update is keyed by it.
	 */
	private String mActivityId;

	private SplitDAO mSplitDAO = new SplitDAO();
	private RoutePointDAO mRoutePointDAO = new RoutePointDAO();

	/**
	 * Updated after every fix, recorded or not. After a pause, the first distance is measured from
	 * the last fix seen during the pause, not from the last recorded point.
	 */
	private Location mPreviousLocationForDistance;

	private IBinder mBinder;

	/**
	 * Gates point persistence in handleLocationChange and the chronometer start in startStopWatch.
	 */
	private boolean mRecordPoints = false;

	private double mTotalDistance = 0;

	/**
	 * Accumulators for the split in progress, cleared by takeSplit; a start time of -1 means no
	 * fix has been recorded in this split yet.
	 */
	private double mCurrentSplitDistance = 0;
	private double mCurrentSplitSpeedTotal = 0;
	private int mCurrentSplitSpeedCount = 0;
	private long mCurrentSplitStartTime = -1;

	public interface ActivityRecordServiceCallback {
		void locationUpdatesConnected(boolean isConnected);

		void locationUpdateReceived(final Location location, final String ACTIVITY_ID, final double TOTAL_DISTANCE, final double TOTAL_TIME);

		void timeUpdated(String time);
	}

	private ActivityRecordServiceCallback mCallback;

	/**
	 * Counts still fixes; reaching 2 arms the auto-pause timer.
	 */
	private final int AUTO_PAUSE_COUNTER_THRESHOLD = 2;

	/**
	 * Metres, since it is compared with Location.distanceTo; a fix closer than this to the
	 * previous one counts as still.
	 */
	private final double AUTO_PAUSE_DISTANCE_THRESHOLD = 1;

	/**
	 * Milliseconds the auto-pause timer waits before pausing.
	 */
	private final long AUTO_PAUSE_TIME_THRESHOLD = 2500;

	/**
	 * Stillness fixes counted since the last reset. Moving fixes do not reset it; only
	 * resumeRecording, the first fix and the auto-pause runnable do.
	 */
	private int mAutoPauseCount = 0;

	private String timeText = "";

	/**
	 * Receives the codes relayed by NotificationActionsReceiver. For pause, pauseRecording removes
	 * the notification, so it is shown again here with true.
	 */
	private final BroadcastReceiver notificationActionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Crashlytics.getInstance().core.log(Log.INFO, ActivityRecordService.class.getCanonicalName(),
					"notificationActionBroadcastReceiver: onReceive()");

			// A missing extra gives -1, which matches no case.
			switch(intent.getIntExtra(NotificationUtils.REQUEST_CODE_KEY, -1)) {
				case NotificationUtils.PENDING_INTENT_PAUSE_REQUEST_CODE:
					pauseRecording(true);
					NotificationUtils.showNotification(ActivityRecordService.this, true);
					break;
				case NotificationUtils.PENDING_INTENT_RESUME_REQUEST_CODE:
					resumeRecording();
					break;
				case NotificationUtils.PENDING_INTENT_STOP_REQUEST_CODE:
					stopRecording(true);
					break;
			}
		}
	};

	/**
	 * Non-null while an auto-pause is pending; handleLocationChange uses it as the "timer armed"
	 * flag.
	 */
	private AutoPauseTimerRunnable mAutoPauseTimerRunnable = null;
	private AutoResumeTimerRunnable mAutoResumeTimerRunnable = null;

	/**
	 * Both handlers post to the main looper, so their runnables execute on the main thread.
	 */
	private Handler mAutoPauseHandler = new Handler(Looper.getMainLooper());
	private Handler mAutoResumeHandler = new Handler(Looper.getMainLooper());

	/**
	 * True once an auto-pause has fired. A moving fix clears it and resumes recording;
	 * stopAutoPauseTimer also clears it.
	 */
	private boolean isPaused = false;

	public ActivityRecordService() {
		mBinder = new LocationServiceBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "onCreate()");

		// An empty stored ID means no activity is in progress, so a new row is inserted and its ID
		// saved. Otherwise the stored activity continues and its total distance is rebuilt from
		// the saved route points, so a recreated service keeps counting from there.
		if(mActivityId == null) {
			if(PrefUtils.getActivityID(this).equalsIgnoreCase("")) {
				ActivityDAO activityDAO = new ActivityDAO();
				mActivityId = activityDAO.insertRow(ActivityUtils.nowInMillis(), PrefUtils.getActivitySport(this), PrefUtils.getUserID(this));
				PrefUtils.setActivityID(this, mActivityId);
				mChronometer = new TDChronometer(this);
			}
			else {
				mActivityId = PrefUtils.getActivityID(this);
				mTotalDistance = mRoutePointDAO.totalDistance(mActivityId);
			}

			Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "mActivityId: " + mActivityId);
		}

		// The client is only built here; onStartCommand connects it, and onConnected then requests
		// location updates.
		initGoogleApiClient();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "onStart()");

		// Registered on each start command and unregistered once in onDestroy.
		registerNotificationActionReceiver();

		if(mGoogleApiClient == null) {
			initGoogleApiClient();
		}

		if(mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}

		// START_STICKY lets the system recreate the service after it is killed; onCreate then
		// finds the stored activity ID.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "onDestroy()");

		unregisterNotificationActionReceiver();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean isRunning() {
		return getCurrentServiceState() != SERVICE_STATE_STOPPED;
	}

	/**
	 * Sets the current state of the service
	 */
	private void setCurrentServiceState(@ServiceState int currentState) {
		mCurrentServiceState = currentState;
	}

	/**
	 * Gets the current state of the service
	 */
	@ServiceState
	private int getCurrentServiceState() {
		return mCurrentServiceState;
	}

	/**
	 * Starts recording a new activity
	 */
	public void startRecording() {
		// The record flag must be set before startStopWatch, because that method starts the
		// chronometer only when canRecord() is true.
		setCurrentServiceState(ActivityRecordService.SERVICE_STATE_RUNNING);

		setRecordPoints(true);
		startStopWatch();

		showNotification();
	}

	/**
	 * Stops recording the active activity
	 */
	public void stopRecording(final boolean SHOULD_SAVE_ACTIVITY) {
		// Updates are removed while the client is still connected, since removeLocationUpdates
		// skips a disconnected client.
		removeLocationUpdates();
		setCurrentServiceState(ActivityRecordService.SERVICE_STATE_STOPPED);

		if(mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

		// Stays 0 when no chronometer exists. It must be read before stopStopWatch below, which
		// nulls the chronometer.
		long totalTimeInSeconds = 0;

		if(mChronometer != null) {
			totalTimeInSeconds = mChronometer.getElapsedTimeInSeconds();
		}

		removeNotification();

		setRecordPoints(false);
		stopStopWatch();

		if(SHOULD_SAVE_ACTIVITY) {
			// The last partial split is stored first, but only when points were recorded since the
			// previous split.
			if(mCurrentSplitSpeedCount > 0) {
				// takeSplit divides by mCurrentSplitSpeedCount, so this guard also keeps the split
				// average away from 0/0.
				takeSplit();
			}

			ActivityDAO activityDAO = new ActivityDAO();
			TDActivity activity = activityDAO.getActivityForID(mActivityId, false);

			if(activity != null) {
				activity.setTotalTime(totalTimeInSeconds);
				activity.setTotalDistance(mTotalDistance);
				activity.setFinished(true);

				final double AVG_SPEED = mRoutePointDAO.getAvgSpeed(mActivityId);
				// Pace is the reciprocal of the average speed: 2.5 gives 0.4. A zero average
				// stores 0 instead of dividing by zero.
				final double AVG_PACE = AVG_SPEED > 0 ? (1 / AVG_SPEED) : 0;

				activity.setAvgSpeed(AVG_SPEED);
				activity.setAvgPace(AVG_PACE);

				activityDAO.updateOnActivityFinished(activity);
			}
		}

		// reset the activity ID
		PrefUtils.setActivityID(this, "");

		if(mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

		// Ends the service; onDestroy then unregisters the notification receiver.
		stopSelf();
	}

	/**
	 * Pauses the activity
	 */
	public void pauseRecording(final boolean IS_PAUSE_FROM_USER) {
		pauseStopWatch();
		removeNotification();

		setRecordPoints(false);

		// A user pause cancels any pending auto-pause timer and sets PAUSED, which stops all
		// stillness checks until resume. An automatic pause sets AUTO_PAUSED, so a later moving
		// fix can resume it.
		if(IS_PAUSE_FROM_USER) {
			if(mAutoPauseTimerRunnable != null) {
				stopAutoPauseTimer();
			}

			setCurrentServiceState(ActivityRecordService.SERVICE_STATE_PAUSED);
		}
		else {
			setCurrentServiceState(ActivityRecordService.SERVICE_STATE_AUTO_PAUSED);
		}
	}

	/**
	 * Resumes recording the activity
	 */
	public void resumeRecording() {
		// Clearing the stillness count means a fresh run of two still fixes is needed before the
		// next auto-pause.
		mAutoPauseCount = 0;
		setCurrentServiceState(ActivityRecordService.SERVICE_STATE_RUNNING);

		setRecordPoints(true);
		resumeStopWatch();
		showNotification();
	}

	/**
	 * Controls whether location updates should be recorded
	 */
	public void setRecordPoints(final boolean recordPoints) {
		this.mRecordPoints = recordPoints;
	}

	/**
	 * Whether points should be recorded from location updates
	 */
	public boolean canRecord() {
		return mRecordPoints;
	}

	public String getTimeText() {
		return timeText;
	}

	public void startStopWatch() {
		Crashlytics.getInstance().core.log(Log.DEBUG, ActivityRecordService.class.getCanonicalName(), "startStopWatch()");

		if(mChronometer == null) {
			mChronometer = new TDChronometer(this);
		}

		// The base is set only on the first start, so calling this again on a started chronometer
		// keeps the elapsed time.
		if(!mChronometer.isStarted()) {
			mChronometer.setBase(SystemClock.elapsedRealtime());
		}

		if(canRecord()) {
			mChronometer.start();
		}
	}

	public void pauseStopWatch() {
		Crashlytics.getInstance().core.log(Log.DEBUG, ActivityRecordService.class.getCanonicalName(), "pauseStopWatch()");

		if(mChronometer != null) {
			mChronometer.pause();
		}
	}

	public void resumeStopWatch() {
		Crashlytics.getInstance().core.log(Log.DEBUG, ActivityRecordService.class.getCanonicalName(), "resumeStopWatch()");

		// Created on demand, since stopStopWatch may have cleared the shared chronometer.
		if(mChronometer == null) {
			mChronometer = new TDChronometer(this);
		}

		mChronometer.resume();
	}

	public void stopStopWatch() {
		Crashlytics.getInstance().core.log(Log.DEBUG, ActivityRecordService.class.getCanonicalName(), "stopStopWatch()");

		if(mChronometer != null) {
			mChronometer.stop();
			// Cleared so that the next startStopWatch builds a fresh chronometer with a new base.
			mChronometer = null;
		}
	}

	/**
	 * Stores the accumulated split, then resets the accumulators. The duration uses long division:
	 * a start at 10,000 ms and a current time of 75,500 ms give 65 s. The speed is the mean of the
	 * recorded fix speeds, for example 3.0 and 4.0 give 3.5. It requires at least one recorded fix
	 * since the last split, so that the count is above 0 and the start time is set.
	 */
	private void takeSplit() {
		Crashlytics.getInstance().core.log(Log.INFO, ActivityRecordService.class.getCanonicalName(), "Split passed");
		Crashlytics.getInstance().core.log(Log.INFO, ActivityRecordService.class.getCanonicalName(), "Split Current: " + mCurrentSplitDistance);

		mSplitDAO.insertRow(new Split(mActivityId,
				mCurrentSplitStartTime,
				mCurrentSplitDistance,
				(ActivityUtils.nowInMillis() - mCurrentSplitStartTime) / 1000,
				0,
				(mCurrentSplitSpeedTotal / mCurrentSplitSpeedCount),
				PrefUtils.getSplitInc(this),
				PrefUtils.getDistanceUnitString(this)));

		mCurrentSplitDistance = 0;
		mCurrentSplitStartTime = -1;
		mCurrentSplitSpeedTotal = 0;
		mCurrentSplitSpeedCount = 0;
	}

	private void showNotification() {
		NotificationUtils.showNotification(this, false);
	}

	public void removeNotification() {
		NotificationUtils.removeNotification(this);
	}

	public void registerNotificationActionReceiver() {
		registerReceiver(notificationActionBroadcastReceiver, new IntentFilter(NOTIFICATION_ACTIONS_INTENT_FILTER));
	}

	public void unregisterNotificationActionReceiver() {
		unregisterReceiver(notificationActionBroadcastReceiver);
	}

	private void startAutoPauseTimer() {
		// Clearing pending callbacks first keeps at most one auto-pause timer queued.
		mAutoPauseHandler.removeCallbacksAndMessages(null);

		mAutoPauseTimerRunnable = new AutoPauseTimerRunnable();
		mAutoPauseHandler.postDelayed(mAutoPauseTimerRunnable, AUTO_PAUSE_TIME_THRESHOLD);
	}

	private void stopAutoPauseTimer() {
		// Cancels the pending pause and also clears isPaused, so handleLocationChange can arm a
		// new timer.
		mAutoPauseHandler.removeCallbacksAndMessages(null);

		mAutoPauseTimerRunnable = null;
		isPaused = false;
	}

	private void startAutoResumeTimer() {
		mAutoResumeHandler.removeCallbacksAndMessages(null);

		mAutoResumeTimerRunnable = new AutoResumeTimerRunnable();
		mAutoResumeHandler.postDelayed(mAutoResumeTimerRunnable, AUTO_PAUSE_TIME_THRESHOLD);
	}

	private void stopAutoResumeTimer() {
		mAutoResumeHandler.removeCallbacksAndMessages(null);

		mAutoResumeTimerRunnable = null;
	}

	private class AutoPauseTimerRunnable implements Runnable {

		private boolean mDoNotRun = false;

		/**
		 * Runs 2500 ms after arming unless cancelled. It sets isPaused and clears the pending
		 * reference before pausing, so the next moving fix resumes recording and the next still
		 * fixes can arm a new timer.
		 */
		@Override
		public void run() {
			if(!mDoNotRun) {
				isPaused = true;
				mAutoPauseCount = 0;
				mAutoPauseTimerRunnable = null;

				pauseRecording(false);
			}
		}

		public void doNotRun() {
			mDoNotRun = true;
		}
	}

	private class AutoResumeTimerRunnable implements Runnable {

		private boolean mDoNotRun = false;

		@Override
		public void run() {
			if(!mDoNotRun) {
				isPaused = false;
				mAutoPauseCount = 0;
				mAutoResumeTimerRunnable = null;
			}
		}

		public void doNotRun() {
			mDoNotRun = true;
		}
	}

	public class LocationServiceBinder extends Binder {
		/**
		 * Returned by onBind; clients use it to reach this service instance directly.
		 */
		public ActivityRecordService getService() {
			// Return this instance so clients can call public methods
			return ActivityRecordService.this;
		}
	}

	/**
	 * INIT the Google API Client
	 */
	private void initGoogleApiClient() {
		Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "initGoogleApiClient()");

		mGoogleApiClient = new GoogleApiClient.Builder( this )
				.addApi( LocationServices.API )
				.addConnectionCallbacks( this )
				.addOnConnectionFailedListener( this )
				.build();
	}

	/**
	 * Sets a callback to the activity that will receive notifications when location has updated
	 */
	public void setLocationUpdatesCallback(final Activity activity) {
		Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "setLocationUpdatesCallback()");

		// The cast throws ClassCastException if the activity does not implement
		// ActivityRecordServiceCallback.
		mCallback = (ActivityRecordServiceCallback) activity;
	}

	public void requestLocationUpdates() {
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
		// An interval of 0 asks for fixes as fast as the provider delivers them.
		mLocationRequest.setInterval( 0 );

		// Requires a connected client; onConnected is the caller that guarantees this.
		LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, this );
	}

	public void removeLocationUpdates() {
		if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates( mGoogleApiClient, this );
		}
	}

	private void handleLocationChange(final Location P_LOCATION) {
		// The first fix is measured against itself, giving a distance of 0, so the stillness
		// count is cleared here and that fix brings it to 1.
		if(mPreviousLocationForDistance == null) {
			mPreviousLocationForDistance = P_LOCATION;

			mAutoPauseCount = 0;
		}

		final double DISTANCE_TRAVELLED = mPreviousLocationForDistance.distanceTo(P_LOCATION);

		// Trace with threshold 2. The first fix has distance 0, so the count becomes 1. A second
		// fix under 1 m makes it 2 and arms the 2500 ms timer. If no fix of 1 m or more arrives
		// before the timer fires, recording auto-pauses. A moving fix cancels a pending timer, or
		// resumes recording if it has already paused.
		if(PrefUtils.isAutoPauseOnStop(this)) {
			if(getCurrentServiceState() != SERVICE_STATE_PAUSED) {
				if(DISTANCE_TRAVELLED < AUTO_PAUSE_DISTANCE_THRESHOLD) {
					mAutoPauseCount++;

					// Not re-armed while a timer is pending or while already auto-paused, so
					// repeated still fixes do not push the pause further back.
					if(mAutoPauseTimerRunnable == null && !isPaused) {
						if(mAutoPauseCount >= AUTO_PAUSE_COUNTER_THRESHOLD) {
							startAutoPauseTimer();
						}
					}
				}
				else {
					if (isPaused) {
						isPaused = false;
						resumeRecording();
					}

					if (mAutoPauseTimerRunnable != null) {
						stopAutoPauseTimer();
					}
				}
			}
		}

		if(canRecord()) {
			Crashlytics.getInstance().core.log(Log.INFO, ActivityRecordService.class.getCanonicalName(), "can record :)");

			int splitLengthInUnits = PrefUtils.getSplitLength(this);

			// A preference of 0 means 1 unit; any other value is multiplied by five, so 2 becomes
			// 10 units before ActivityUtils converts the units to metres.
			if(splitLengthInUnits == 0) {
				// if value is zero, use the value of 1
				splitLengthInUnits = 1;
			}
			else {
				// otherwise multiply the entered value by five
				splitLengthInUnits *= 5;
			}

			double splitLengthInMeters = ActivityUtils.splitLengthInMeters(this, splitLengthInUnits);

			// increment the current split length
			mCurrentSplitDistance += DISTANCE_TRAVELLED;

			mCurrentSplitSpeedCount++;
			// Location.getSpeed is in metres per second; the sum and count feed the split average
			// in takeSplit.
			mCurrentSplitSpeedTotal += P_LOCATION.getSpeed();

			// If the split start time is initially unset save the current time as the start time
			if(mCurrentSplitStartTime == -1) {
				mCurrentSplitStartTime = ActivityUtils.nowInMillis();
			}

			Crashlytics.getInstance().core.log(Log.INFO, ActivityRecordService.class.getCanonicalName(), "Split length: " + splitLengthInMeters);
			Crashlytics.getInstance().core.log(Log.INFO, ActivityRecordService.class.getCanonicalName(), "Current length: " + mCurrentSplitDistance);

			boolean isSplitReached = false;

			// A fix that crosses the boundary ends the split, and that fix's distance and speed
			// are counted in the closing split.
			if(mCurrentSplitDistance >= splitLengthInMeters) {
				isSplitReached = true;
			}

			if(isSplitReached) {
				takeSplit();
			}

			RoutePoint routePoint = new RoutePoint();
			routePoint.setActivityId(mActivityId);
			routePoint.setLatitude(P_LOCATION.getLatitude());
			routePoint.setLongitude(P_LOCATION.getLongitude());
			routePoint.setAltitude(P_LOCATION.getAltitude());
			routePoint.setDistanceTravelled(DISTANCE_TRAVELLED);
			routePoint.setSpeed(P_LOCATION.getSpeed());
			routePoint.setIsSplitReached(isSplitReached);
			routePoint.setTime(System.currentTimeMillis());
			mRoutePointDAO.insertRow(routePoint);

			// The total grows only while recording, so movement during a pause never counts toward
			// it.
			mTotalDistance += DISTANCE_TRAVELLED;

			Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "point recorded");
		}
		else {
			Crashlytics.getInstance().core.log(Log.INFO, ActivityRecordService.class.getCanonicalName(), "can't record :(");
			Crashlytics.getInstance().core.log(Log.DEBUG, getClass().getSimpleName(), "not recording point");
		}

		mPreviousLocationForDistance = P_LOCATION;
		if(mCallback != null) {
			// The total time argument is always passed as 0.0; elapsed time reaches the callback
			// only through timeUpdated.
			mCallback.locationUpdateReceived(P_LOCATION, mActivityId, mTotalDistance, 0.0D);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		if(mCallback != null) {
			mCallback.locationUpdatesConnected(true);
		}

		requestLocationUpdates();
	}

	@Override
	public void onConnectionSuspended( int i ) {
		if(mCallback != null) {
			mCallback.locationUpdatesConnected(false);
		}

		Crashlytics.getInstance().core.log(Log.WARN, getClass().getSimpleName(), "LocationListener.onConnectionFailed(): " + (i == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST ? "CAUSE_NETWORK_LOST" : (i == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED ? "CAUSE_SERVICE_DISCONNECTED" : "CAUSE_UNKNOWN")));
	}

	@Override
	public void onConnectionFailed( ConnectionResult connectionResult ) {
		if(mCallback != null) {
			mCallback.locationUpdatesConnected(false);
		}

		Crashlytics.getInstance().core.log(Log.WARN, getClass().getSimpleName(), "onConnectionFailed(): " + connectionResult.toString());
	}

	@Override
	public void onLocationChanged( Location location ) {
		if (location != null) {
			handleLocationChange(location);
		}
	}

	@Override
	public void onChronometerTick() {

	}

	@Override
	public void setText(String s) {
		timeText = s;
		if(mCallback != null) {
			mCallback.timeUpdated(timeText);
		}
	}
}
