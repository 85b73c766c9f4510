/*
 * Stores each setting and the signed-in user's details under its own key in the app's default
 * shared preferences, through static getters and setters that look the preferences up on each call
 * and keep no state of their own. When a key was never written, String getters fall back to "" and
 * boolean and int getters to fixed defaults, so any value can be read before its first write. The
 * statistics list is saved as Gson JSON text, and getSplitInc turns the stored split setting into
 * a length in the selected unit.
 */
package com.evteto;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evteto.model.ActivityStatistic;
import com.evteto.util.ActivityUtils;

import java.util.ArrayList;

/**
 * Reads and writes the app's settings and the signed-in user's details in the default shared
 * preferences.
 */
public class PrefUtils {
    /**
     * These strings are the names values are saved under on the device; renaming one leaves the
     * value under the old name unread, and the getter then returns its default.
     */
    private static final String PREF_ACTIVITY_ID = "pref_activity_id";
    private static final String PREF_ACTIVITY_SPORT = "pref_activity_sport";
    private static final String PREF_USER_ID = "pref_user_id";
    private static final String PREF_DISPLAY_NAME = "pref_display_name";
    private static final String PREF_PIN_CODE = "pref_pin_code";
    private static final String PREF_LOGGED_IN = "pref_logged_in";
    private static final String PREF_NETWORK_ID = "pref_network_id";
    private static final String PREF_AVATAR = "pref_avatar";
    private static final String PREF_JOINED_DATE = "pref_joined_date";
    private static final String PREF_ACTIVITY_STATISTICS = "pref_activity_statistics";
    private static final String PREF_DISTANCE_UNIT = "pref_distance_unit";
    private static final String PREF_SPLIT_LENGTH = "pref_split_length";
    private static final String PREF_AUTO_PAUSE_ON_STOP = "pref_auto_pause_on_stop";
    private static final String PREF_UPLOAD_ONLY_ON_WIFI = "pref_upload_only_on_wifi";
    private static final String PREF_AUTO_UPLOAD = "pref_auto_upload";
    private static final String PREF_SERVER_ADDRESS = "pref_server_address";

    /**
     * Every getter and setter goes through here, so all of them share the package's default
     * preferences file.
     */
    private static SharedPreferences prefs(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a getter
     * called right after sees the new value; each setter opens its own editor, so setting several
     * values makes several separate writes.
     */
    private static void putString(final Context context, final String key, final String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static void putInt(final Context context, final String key, final int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void putBoolean(final Context context, final String key, final boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The id of the activity being recorded; "" when none is in progress.
     */
    public static String getActivityID(final Context context) {
        return prefs(context).getString(PREF_ACTIVITY_ID, "");
    }

    public static void setActivityID(final Context context, final String activityID) {
        putString(context, PREF_ACTIVITY_ID, activityID);
    }

    /**
     * The sport last chosen for recording; "" when none was chosen yet.
     */
    public static String getActivitySport(final Context context) {
        return prefs(context).getString(PREF_ACTIVITY_SPORT, "");
    }

    public static void setActivitySport(final Context context, final String sport) {
        putString(context, PREF_ACTIVITY_SPORT, sport);
    }

    /**
     * An empty string, not null, means no user id is stored; the same holds for every String
     * getter here except getServerAddress.
     */
    public static String getUserID(final Context context) {
        return prefs(context).getString(PREF_USER_ID, "");
    }

    public static void setUserID(final Context context, final String userID) {
        putString(context, PREF_USER_ID, userID);
    }

    public static String getDisplayName(final Context context) {
        return prefs(context).getString(PREF_DISPLAY_NAME, "");
    }

    public static void setDisplayName(final Context context, final String displayName) {
        putString(context, PREF_DISPLAY_NAME, displayName);
    }

    public static String getPinCode(final Context context) {
        return prefs(context).getString(PREF_PIN_CODE, "");
    }

    public static void setPinCode(final Context context, final String pinCode) {
        putString(context, PREF_PIN_CODE, pinCode);
    }

    /**
     * False until setLoggedIn(true) has been called; it is written separately from the user
     * fields.
     */
    public static boolean isLoggedIn(final Context context) {
        return prefs(context).getBoolean(PREF_LOGGED_IN, false);
    }

    public static void setLoggedIn(final Context context, final boolean loggedIn) {
        putBoolean(context, PREF_LOGGED_IN, loggedIn);
    }

    public static String getNetworkID(final Context context) {
        return prefs(context).getString(PREF_NETWORK_ID, "");
    }

    public static void setNetworkID(final Context context, final String networkID) {
        putString(context, PREF_NETWORK_ID, networkID);
    }

    public static String getAvatar(final Context context) {
        return prefs(context).getString(PREF_AVATAR, "");
    }

    public static void setAvatar(final Context context, final String avatar) {
        putString(context, PREF_AVATAR, avatar);
    }

    public static String getJoinedDate(final Context context) {
        return prefs(context).getString(PREF_JOINED_DATE, "");
    }

    public static void setJoinedDate(final Context context, final String joinedDate) {
        putString(context, PREF_JOINED_DATE, joinedDate);
    }

    /**
     * The statistics of the last downloaded profile, kept as JSON; empty when none was stored.
     */
    public static ArrayList<ActivityStatistic> getActivityStatistics(final Context context) {
        // The fallback is null rather than "", so a never-written key can be told apart from
        // stored text.
        final String json = prefs(context).getString(PREF_ACTIVITY_STATISTICS, null);
        ArrayList<ActivityStatistic> statistics = null;

        if (json != null) {
            // The anonymous TypeToken subclass keeps the element type ActivityStatistic, which a
            // plain ArrayList.class would lose to erasure; without it Gson would fill the list
            // with generic maps.
            statistics = new Gson().fromJson(json, new TypeToken<ArrayList<ActivityStatistic>>() {}.getType());
        }

        // Gson returns null for the JSON literal null, which setActivityStatistics(null) writes,
        // so that case and an absent key both yield a new empty list.
        return statistics != null ? statistics : new ArrayList<ActivityStatistic>();
    }

    public static void setActivityStatistics(final Context context, final ArrayList<ActivityStatistic> statistics) {
        putString(context, PREF_ACTIVITY_STATISTICS, new Gson().toJson(statistics));
    }

    /**
     * 0 is km, 1 is miles.
     */
    public static int getDistanceUnit(final Context context) {
        // The setter stores any int without checking it against the two units.
        return prefs(context).getInt(PREF_DISTANCE_UNIT, 0);
    }

    public static void setDistanceUnit(final Context context, final int distanceUnit) {
        putInt(context, PREF_DISTANCE_UNIT, distanceUnit);
    }

    /**
     * The label of the selected distance unit.
     */
    public static String getDistanceUnitString(final Context context) {
        // Reads nothing from the preferences itself; the label comes from ActivityUtils.
        return ActivityUtils.getDistanceUnit(context);
    }

    /**
     * The split length setting: 0 means a split of 1 unit, any other n means 5n units.
     */
    public static int getSplitLength(final Context context) {
        return prefs(context).getInt(PREF_SPLIT_LENGTH, 0);
    }

    public static void setSplitLength(final Context context, final int splitLength) {
        putInt(context, PREF_SPLIT_LENGTH, splitLength);
    }

    /**
     * The size of one split in the selected unit, from the split length setting.
     */
    public static int getSplitInc(final Context context) {
        // For example a stored setting of 0 gives 1, a split every 1 km or mile, and a setting of
        // 3 gives 15.
        final int splitLength = getSplitLength(context);
        return splitLength == 0 ? 1 : splitLength * 5;
    }

    public static boolean isAutoPauseOnStop(final Context context) {
        return prefs(context).getBoolean(PREF_AUTO_PAUSE_ON_STOP, false);
    }

    public static void setAutoPauseOnStop(final Context context, final boolean autoPause) {
        putBoolean(context, PREF_AUTO_PAUSE_ON_STOP, autoPause);
    }

    public static boolean isUploadOnlyOnWiFi(final Context context) {
        return prefs(context).getBoolean(PREF_UPLOAD_ONLY_ON_WIFI, false);
    }

    public static void setUploadOnlyOnWiFi(final Context context, final boolean wifiOnly) {
        putBoolean(context, PREF_UPLOAD_ONLY_ON_WIFI, wifiOnly);
    }

    public static boolean isAutoUpload(final Context context) {
        // Defaults to true, unlike the other switches here, so it reads as on until set false.
        return prefs(context).getBoolean(PREF_AUTO_UPLOAD, true);
    }

    public static void setAutoUpload(final Context context, final boolean autoUpload) {
        putBoolean(context, PREF_AUTO_UPLOAD, autoUpload);
    }

    /**
     * The diary server's base address; the api_base_url resource until one is set.
     */
    public static String getServerAddress(final Context context) {
        // The default is read from resources on every call, even when an address is stored; once
        // setServerAddress runs the stored text wins, and an empty string stored there is returned
        // as is.
        return prefs(context).getString(PREF_SERVER_ADDRESS, context.getString(R.string.api_base_url));
    }

    public static void setServerAddress(final Context context, final String serverAddress) {
        putString(context, PREF_SERVER_ADDRESS, serverAddress);
    }
}
