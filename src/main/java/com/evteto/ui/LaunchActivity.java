/*
 * Shows the launch layout, copies current preference values into Crashlytics custom keys, and
 * after a 3000 ms delay opens MainActivity with no transition animation and finishes. If the
 * screen is paused before the delay ends, the pending switch is cancelled and this activity
 * finishes without opening MainActivity.
 */
package com.evteto.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.evteto.PrefUtils;
import com.evteto.R;

public class LaunchActivity extends BaseActivity {

    /**
     * Posted once from onCreate. Because finish() runs after startActivity, this screen is not on
     * the back stack when Back is pressed in MainActivity.
     */
    private Runnable leaveLaunchRunnable = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(LaunchActivity.this, MainActivity.class));
            overridePendingTransition(0, 0);
            finish();
        }
    };
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        updateCrashlyticsKeys();
        handler = new Handler();
        handler.postDelayed(leaveLaunchRunnable, 3000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is created in onCreate. After the runnable has run, removing it does
        // nothing.
        if (handler != null) {
            handler.removeCallbacks(leaveLaunchRunnable);
        }
        finish();
    }

    private void updateCrashlyticsKeys() {
        Crashlytics.getInstance().core.setString("name", PrefUtils.getDisplayName(this));

        Crashlytics.getInstance().core.setBool("autoPause", PrefUtils.isAutoPauseOnStop(this));
        Crashlytics.getInstance().core.setBool("uploadOnWiFiOnly", PrefUtils.isUploadOnlyOnWiFi(this));
        Crashlytics.getInstance().core.setBool("autoUpload", PrefUtils.isAutoUpload(this));

        Crashlytics.getInstance().core.setString("distanceUnit", PrefUtils.getDistanceUnitString(this));

        int splitLength = PrefUtils.getSplitLength(this);
        // A stored split length of 0 is reported as 1, and any other value is multiplied by 5. For
        // example, a stored 2 is reported as 10.
        Crashlytics.getInstance().core.setInt("splitLength",
                (splitLength == 0) ? (1) : (splitLength * 5));
    }
}
