// Stand-in for Google Play services' analytics service, which is not rebuilt here: trackers log
// their hits with android.util.Log instead of sending them.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private final Logger logger = new Logger();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** Screens are reported by the app itself here; nothing is reported automatically. */
    public void enableAutoActivityReports(Application application) {
    }

    /** Hits are logged at once, so there is no dispatch period. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    public Logger getLogger() {
        return logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
