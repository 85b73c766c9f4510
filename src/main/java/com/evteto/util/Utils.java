/*
 * Static helpers with no shared state: a SHA-1 hex digest of a string, network checks through
 * ConnectivityManager, the English day-of-month suffix, and hiding the soft keyboard.
 */
package com.evteto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Returns the SHA-1 of the input as 40 lower-case hex digits.
     */
    public static String getHash(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // A null input throws NullPointerException here, before any hashing.
            byte[] bytes = digest.digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                // Masking turns the signed byte into the range 0 to 255, so byte -1 prints as ff
                // and byte 10 as 0a.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must provide SHA-1 and UTF-8.
            throw new IllegalStateException(e);
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is unavailable or no network is active; both callers treat
        // null as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * Whether any network is connected.
     */
    public static boolean connectionAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        boolean connected = info != null && info.isConnected();
        // Each call adds its result to the Crashlytics log at INFO level.
        Crashlytics.getInstance().core.log(Log.INFO, Utils.class.getSimpleName(), "connectionAvailable(): " + connected);
        return connected;
    }

    /**
     * Whether the connected network is Wi-Fi.
     */
    public static boolean isConnectedToWiFi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Returns false for a connected mobile network and for no network at all.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The English ordinal suffix of a day of the month: 1st, 2nd, 3rd, 4th, 11th to 13th, 21st.
     */
    public static String getDayOfMonthSuffix(int day) {
        // This check must come before the last-digit switch, which would otherwise give 11st, 12nd
        // and 13rd; 22 passes through to the switch and gets nd.
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                // Covers last digits 0 and 4 to 9, and also negative days, whose remainder is
                // negative.
                return "th";
        }
    }

    public static void hideKeyboard(Context context, View view) {
        // A null context or a null view makes this method do nothing.
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the soft keyboard of the window this view belongs to; the flag value 0 sets no
            // conditions.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
