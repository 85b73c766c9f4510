/*
 * Counts elapsed whole seconds on a Handler and reports each new value, formatted by
 * ActivityUtils.secondsToTimer, to the context passed in, which must implement
 * TDStopWatchCallback. start, pause and stop move between three states; pause keeps the count and
 * stop resets it to zero. Each tick re-posts itself only while the state is running.
 */
package com.evteto.timer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evteto.util.ActivityUtils;

public class TDStopWatch {

    private final int STATE_STOPPED = 0;
    private final int STATE_PAUSED = 1;
    private final int STATE_RUNNING = 2;
    private final long SECONDS_IN_MILLIS = 1000;

    private Runnable mStopWatchRunnable;
    private Handler mHandler = new Handler();

    /**
     * Only STATE_RUNNING lets the runnable tick and re-post itself; the other two states differ
     * only in whether stop() cleared the count.
     */
    private int currentState = STATE_STOPPED;

    private long timeElapsedInSeconds = 0;
    private String formattedElapsedTime;
    private TDStopWatchCallback mCallback;

    public TDStopWatch (Context context) {
        // The cast throws ClassCastException if the context does not implement
        // TDStopWatchCallback.
        this.mCallback = (TDStopWatchCallback) context;
        init();
    }

    private void init () {

        mStopWatchRunnable = new Runnable() {
            @Override
            public void run() {

                // If a tick fires after the state has left running, it ends the loop without
                // counting.
                if (isRunning()) {
                    // The count is incremented before formatting, so the first callback, one
                    // second after start(), reports 1.
                    timeElapsedInSeconds++;

                    formatElapsedTime();

                    if (mCallback != null) {
                        mCallback.onTimeTicked(formattedElapsedTime);
                    }

                    mHandler.postDelayed(this, SECONDS_IN_MILLIS);
                }
            }
        };
    }

    public void start () {
        currentState = STATE_RUNNING;
        // An earlier post is removed first, so calling it twice while running keeps one loop.
        // After pause() it resumes from the kept count.
        mHandler.removeCallbacks(mStopWatchRunnable);
        mHandler.postDelayed(mStopWatchRunnable, SECONDS_IN_MILLIS);
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getCanonicalName(), "start()");
    }

    public void pause () {
        mHandler.removeCallbacks(mStopWatchRunnable);
        currentState = STATE_PAUSED;
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getCanonicalName(), "pause()");
    }

    public void stop () {
        // Removing the pending tick and zeroing the count means the next start() begins again from
        // 1.
        mHandler.removeCallbacks(mStopWatchRunnable);
        currentState = STATE_STOPPED;
        timeElapsedInSeconds = 0;
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getCanonicalName(), "stop()");
    }

    private void formatElapsedTime () {
        formattedElapsedTime = ActivityUtils.secondsToTimer(timeElapsedInSeconds, true);
    }

    public boolean isRunning () {
        return (currentState == STATE_RUNNING);
    }

    public String getFormattedTime () {
        // Null until the first tick, because the string is only set inside the runnable.
        return formattedElapsedTime;
    }

    public long getTimeElapsedInSeconds () {
        return timeElapsedInSeconds;
    }

    public interface TDStopWatchCallback {
        void onTimeTicked (String formattedTime);
    }
}
