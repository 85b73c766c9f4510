/*
 * Sends Google Analytics screen views and events to every tracking ID in the two BuildConfig key
 * arrays at once. Trackers live in a static map keyed by ID. initAnalytics fills the map at
 * application start, and getTracker creates any missing entry on demand, so tracking calls made
 * before initAnalytics still work. An ID listed in both arrays sends each hit twice through the
 * same tracker.
 */
package com.evteto.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.evteto.BuildConfig;
import com.evteto.EvteToApplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class TDAnalyticsHelper {
    /**
     * Holds one Tracker per tracking ID; initAnalytics replaces the whole map with a new one.
     */
    private static HashMap<String, Tracker> sTrackers;

    public static void initAnalytics(EvteToApplication app) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        analytics.enableAutoActivityReports(app);
        analytics.setLocalDispatchPeriod(1);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);

        sTrackers = new HashMap<>();

        for (String key : getTrackerIDs()) {
            Tracker tracker = analytics.newTracker(key);
            sTrackers.put(key, tracker);
        }
    }

    /**
     * Reapplies verbose logging and a one-second local dispatch period on every call, before
     * looking up the key.
     */
    private static synchronized Tracker getTracker(Context context, String key) {
        if (sTrackers == null) {
            sTrackers = new HashMap<>();
        }

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        analytics.setLocalDispatchPeriod(1);

        if (!sTrackers.containsKey(key)) {
            sTrackers.put(key, analytics.newTracker(key));
        }

        return sTrackers.get(key);
    }

    private static String[] getTrackerIDs() {
        return ArrayUtils.addAll(BuildConfig.GOOGLE_ANALYTICS_KEYS, BuildConfig.MOBA_GOOGLE_ANALYTICS_KEYS);
    }

    public static void startTracking(Activity activity, String screenName) {
        for (String key : getTrackerIDs()) {
            Tracker tracker = getTracker(activity, key);
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * The event map is built once and the same map is sent to each tracker, always with value 1.
     */
    private static void analyticsEvent(Activity context, String category, String action, String label) {
        Map<String, String> event = new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label)
            .setValue(1)
            .build();

        for (String key : getTrackerIDs()) {
            Tracker tracker = getTracker(context, key);
            tracker.send(event);
        }
    }

    public static void trackButton(Activity activity, String view, String buttonName) {
        analyticsEvent(activity, view, "Button Push", buttonName);
    }

    /**
     * The switch state is encoded in the action text, and the switch name is used as the label.
     */
    public static void trackSwitch(Activity activity, String view, String switchName, boolean checked) {
        analyticsEvent(activity, view, checked ? "Switch set on" : "Switch set off", switchName);
    }

    public static void trackSpinner(Activity activity, String view, String spinnerName, String valueSelected) {
        // The selected value is folded into the action string, for example "Set to 5", so each
        // value shows up as its own action.
        analyticsEvent(activity, view, "Set to " + valueSelected, spinnerName);
    }
}
