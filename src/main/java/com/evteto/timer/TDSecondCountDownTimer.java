/*
 * Counts down whole seconds on a Handler, showing each remaining value in a TextView of the given
 * activity and notifying that activity, which must implement TDTimerCallback, when the count
 * reaches zero. start() posts a runnable that reschedules itself every second, and stop() removes
 * it.
 */
package com.evteto.timer;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.util.Log;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

public class TDSecondCountDownTimer {

    // Counts down whole seconds, showing the remaining seconds in a TextView
    // and notifying the hosting activity when it reaches zero.

    private long seconds;
    /**
     * Delay between ticks, in milliseconds.
     */
    private final long SECOND_IN_MILLIS = 1000;

    private TextView textView;

    private Handler handler;
    private Runnable countdownRunnable;
    private boolean running = false;
    private TDTimerCallback mCallback;

    public TDSecondCountDownTimer (Activity activity, long seconds, @IdRes int textViewID) {
        handler = new Handler();
        this.seconds = seconds;
        this.textView = (TextView) activity.findViewById(textViewID);
        textView.setText(String.valueOf(seconds));
        // The cast throws ClassCastException if the activity does not implement TDTimerCallback.
        this.mCallback = (TDTimerCallback) activity;

        init();
    }


    private void init() {
        countdownRunnable = new Runnable()
        {
            public void run()
            {
                // The count is decremented before the check, so for 3 seconds the display shows 3,
                // 2, 1, and the third tick reaches 0 and calls timerFinished(true) without showing
                // 0.
                seconds--;
                if (running && seconds > 0) {
                    textView.setText(String.valueOf(seconds));
                    handler.postDelayed(this, SECOND_IN_MILLIS);
                } else {
                    timerFinished(running);
                }
            }
        };
    }

    public void start () {
        // The first decrement happens one second after this call; running is set right after
        // posting, before that tick can run on the handler's thread.
        handler.postDelayed(countdownRunnable, SECOND_IN_MILLIS);
        running = true;
        Crashlytics.getInstance().core.log(Log.INFO, "TDSecondCountDownTimer", "starting");
    }

    public void stop () {
        Crashlytics.getInstance().core.log(Log.INFO, "TDSecondCountDownTimer", "stopping");
        running = false;
        handler.removeCallbacks(countdownRunnable);
    }

    public void timerFinished (boolean timerFinished) {
        Crashlytics.getInstance().core.log(Log.INFO, "TDSecondCountDownTimer", "timerFinished " + timerFinished);
        stop();

        // The activity is notified only when the countdown reached zero while still running, and
        // not when it ended for another reason.
        if (timerFinished && mCallback !=null) {
            mCallback.timerFinished();
        }
    }

    public boolean isRunning () {
        return running;
    }

    public interface TDTimerCallback {
        void timerFinished ();
    }
}
