package com.evteto.timer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evteto.util.ActivityUtils;

/**
 * Counts the time elapsed since its base, leaving out paused time, and hands it each second to the
 * listener as hh:mm:ss.
 */
public class TDChronometer {

    private final long SECOND_IN_MILLIS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTickRunnable;
    private OnTDChronometerTickListener mListener;

    /**
     * SystemClock.elapsedRealtime() at which the counted time began, moved on by each pause.
     */
    private long mBase;
    private long mPausedAt;
    private boolean mStarted = false;
    private boolean mRunning = false;

    public TDChronometer (Context context) {
        // The context must implement OnTDChronometerTickListener, or this cast throws
        // ClassCastException.
        this.mListener = (OnTDChronometerTickListener) context;
        mBase = SystemClock.elapsedRealtime();
        init();
    }

    private void init () {
        mTickRunnable = new Runnable() {
            @Override
            public void run() {
                if (mRunning) {
                    if (mListener != null) {
                        mListener.onChronometerTick();
                        mListener.setText(ActivityUtils.secondsToTimer(getElapsedTimeInSeconds(), true));
                    }

                    // The next tick lands on the next whole second of elapsed time.
                    long elapsedMillis = SystemClock.elapsedRealtime() - mBase;
                    mHandler.postDelayed(this, SECOND_IN_MILLIS - (elapsedMillis % SECOND_IN_MILLIS));
                }
            }
        };
    }

    public void setBase (long base) {
        mBase = base;
    }

    public boolean isStarted () {
        return mStarted;
    }

    public void start () {
        mStarted = true;
        mRunning = true;
        mHandler.removeCallbacks(mTickRunnable);
        mTickRunnable.run();
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getCanonicalName(), "start()");
    }

    public void pause () {
        if (mRunning) {
            mHandler.removeCallbacks(mTickRunnable);
            mPausedAt = SystemClock.elapsedRealtime();
            mRunning = false;
        }
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getCanonicalName(), "pause()");
    }

    /**
     * Continues after a pause, moving the base on by the paused time. A chronometer that was never
     * started starts counting from now.
     */
    public void resume () {
        if (!mStarted) {
            setBase(SystemClock.elapsedRealtime());
            start();
            return;
        }

        if (!mRunning) {
            mBase += SystemClock.elapsedRealtime() - mPausedAt;
            mRunning = true;
            mTickRunnable.run();
        }
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getCanonicalName(), "resume()");
    }

    public void stop () {
        mHandler.removeCallbacks(mTickRunnable);
        mRunning = false;
        mStarted = false;
        Crashlytics.getInstance().core.log(Log.INFO, getClass().getCanonicalName(), "stop()");
    }

    /**
     * Whole seconds counted so far, not counting paused time; 0 before start and after stop.
     */
    public long getElapsedTimeInSeconds () {
        if (!mStarted) {
            return 0;
        }
        long end = mRunning ? SystemClock.elapsedRealtime() : mPausedAt;
        return Math.max(0, (end - mBase) / SECOND_IN_MILLIS);
    }

    public interface OnTDChronometerTickListener {
        void onChronometerTick ();

        void setText (String text);
    }
}
