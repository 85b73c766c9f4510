// Stand-in for the analytics service's logger (see GoogleAnalytics); hits are always logged, so
// the level is not used.
package com.google.android.gms.analytics;

public class Logger {

    public static class LogLevel {
        public static final int VERBOSE = 0;
    }

    public void setLogLevel(int level) {
    }
}
