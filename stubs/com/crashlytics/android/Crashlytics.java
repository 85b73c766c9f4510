// Stand-in for the Crashlytics crash-reporting SDK, which is not served here: messages go to
// android.util.Log and the keys are kept in memory.
package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final Core core = new Core();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void log(int priority, String tag, String msg) {
        INSTANCE.core.log(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        INSTANCE.core.logException(throwable);
    }

    public static void setString(String key, String value) {
        INSTANCE.core.setString(key, value);
    }

    public static class Core {
        private final Map<String, Object> keys = new HashMap<String, Object>();

        public void log(int priority, String tag, String msg) {
            Log.println(priority, tag, String.valueOf(msg));
        }

        public void logException(Throwable throwable) {
            // Only writes a warning to logcat, whereas Crashlytics records the throwable as a
            // non-fatal issue in its reports.
            Log.w(TAG, "non-fatal exception", throwable);
        }

        public synchronized void setString(String key, String value) {
            keys.put(key, value);
        }

        public synchronized void setBool(String key, boolean value) {
            keys.put(key, value);
        }

        public synchronized void setInt(String key, int value) {
            keys.put(key, value);
        }

        /** The keys set so far (a copy). */
        public synchronized Map<String, Object> getKeys() {
            return new HashMap<String, Object>(keys);
        }
    }
}
