package com.evteto;

/**
 * Build constants that Gradle would generate; written by hand for the Maven build.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "1.0";

    /** Placeholder tracker ids: no analytics account is named here. */
    public static final String[] GOOGLE_ANALYTICS_KEYS = { "UA-00000000-1" };
    public static final String[] MOBA_GOOGLE_ANALYTICS_KEYS = { "UA-00000000-2" };
}
