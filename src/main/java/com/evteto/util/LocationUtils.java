/*
 * Turns a location accuracy value into one of six strength levels and records the level's name
 * under the Crashlytics key "GPS Strength". Also checks whether the GPS provider is enabled and
 * offers a dialog leading to the location settings. The level constants 0 to 5 double as indexes
 * into the names array of gpsTextForStrength.
 */
package com.evteto.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;

public class LocationUtils {
    public static final int GPS_STRENGTH_NONE = 0;
    public static final int GPS_STRENGTH_VERY_LOW = 1;
    public static final int GPS_STRENGTH_LOW = 2;
    public static final int GPS_STRENGTH_MEDIUM = 3;
    public static final int GPS_STRENGTH_HIGH = 4;
    public static final int GPS_STRENGTH_VERY_HIGH = 5;

    /**
     * Smaller accuracy values mean a stronger level, and zero or less means none. Each threshold
     * is exclusive on its lower side: 30 gives HIGH, 163 gives LOW, 164 gives VERY_LOW, and 18
     * gives VERY_HIGH.
     */
    public static int gpsStrength(float accuracy) {
        int strength = 0;

        if (accuracy <= 0.0f) {
            Crashlytics.setString("GPS Strength", gpsTextForStrength(GPS_STRENGTH_NONE));
            strength = GPS_STRENGTH_NONE;
        } else if (accuracy > 163.0f) {
            Crashlytics.setString("GPS Strength", gpsTextForStrength(GPS_STRENGTH_VERY_LOW));
            strength = GPS_STRENGTH_VERY_LOW;
        } else if (accuracy > 128.0f) {
            Crashlytics.setString("GPS Strength", gpsTextForStrength(GPS_STRENGTH_LOW));
            strength = GPS_STRENGTH_LOW;
        } else if (accuracy > 48.0f) {
            Crashlytics.setString("GPS Strength", gpsTextForStrength(GPS_STRENGTH_MEDIUM));
            strength = GPS_STRENGTH_MEDIUM;
        } else if (accuracy > 18.0f) {
            Crashlytics.setString("GPS Strength", gpsTextForStrength(GPS_STRENGTH_HIGH));
            strength = GPS_STRENGTH_HIGH;
        } else { // accuracy <= 18.0
            Crashlytics.setString("GPS Strength", gpsTextForStrength(GPS_STRENGTH_VERY_HIGH));
            strength = GPS_STRENGTH_VERY_HIGH;
        }

        return strength;
    }

    public static String gpsTextForStrength(int strength) {
        final String[] STRENGTH_ARRAY = { "None", "Very Low", "Low", "Medium", "Strong", "Very Strong" };

        // Any strength outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return STRENGTH_ARRAY[strength];
    }

    public static boolean isGpsOn(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // A missing LocationManager is treated the same as GPS being off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void showGpsDialog(final Context context) {
        new MaterialDialog.Builder(context)
            .title("GPS is disabled!")
            .content("GPS is required to use this application.\nWould you like to go to the Settings menu?")
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.no)
            .callback(new MaterialDialog.ButtonCallback() {
                @Override public void onPositive(MaterialDialog dialog) {
                    super.onPositive(dialog);
                    // OK opens the system location settings. No only dismisses, since no negative
                    // handler is set.
                    context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            })
            .show();
    }
}
