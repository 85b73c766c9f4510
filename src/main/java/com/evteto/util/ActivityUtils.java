package com.evteto.util;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evteto.PrefUtils;
import com.evteto.R;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityUtils {
    /**
     * Unit settings across this class: 0 is km and is also the fallback, 1 is miles.
     */
    public static final double METERS_TO_MILES = 0.000621371;
    public static final double KM_TO_MILES = 0.621371;
    public static final double MILES_TO_KM = 1.60934;
    public static final double MPS_TO_MPH = 2.23694;
    public static final double MPS_TO_KPH = 3.6;

    /**
     * Converts meters to the users selected unit.
     *
     * @return the meters argument in the selected unit
     */
    public static double metersToSelectedUnit(Context context, double valueInMeters) {
        switch (PrefUtils.getDistanceUnit(context)) {
            case 1:
                return valueInMeters * METERS_TO_MILES;
            case 0:
            default:
                // for kms we divide by 1000
                return valueInMeters / 1000;
        }
    }

    /**
     * Get the splits in the users selected unit length in meters.
     *
     * @return the length in meters of the passed in number of selected units
     */
    public static double splitLengthInMeters(Context context, int splitsInSelectedUnit) {
        switch (PrefUtils.getDistanceUnit(context)) {
            case 1:
                // For example 3 miles of splits is 3 * 1609.34 = 4828.02 m.
                return splitsInSelectedUnit * 1609.34;
            case 0:
            default:
                return splitsInSelectedUnit * 1000;
        }
    }

    /**
     * This converts kilometers to the number according to the selected unit; for some one in the
     * U.S.A. if you called this max speed is in kilometers per hour in the database it will
     * return miles per hour.
     *
     * @return value in km converted to the selected unit.
     */
    public static double kiloMetersToCustomUnit(Context context, double valueInKM) {
        switch (PrefUtils.getDistanceUnit(context)) {
            case 1:
                return valueInKM * KM_TO_MILES;
            case 0:
            default:
                return valueInKM;
        }
    }

    public static double kiloMetersToSelectedUnit(Context context, double valueInKM) {
        switch (PrefUtils.getDistanceUnit(context)) {
            case 1:
                return valueInKM * KM_TO_MILES;
            case 0:
            default:
                return valueInKM;
        }
    }

    public static double selectedUnitToKM(Context context, double valueInSelectedUnit) {
        switch (PrefUtils.getDistanceUnit(context)) {
            case 1:
                return valueInSelectedUnit * MILES_TO_KM;
            case 0:
            default:
                return valueInSelectedUnit;
        }
    }

    /**
     * User for calculating pace in the users selected distance unit, km or miles.
     *
     * @param value the value to convert based on the selected unit
     * @return the pace in seconds per selected unit
     */
    public static double toPaceUnit(Context context, double value) {
        // Here an unknown unit falls through to the raw value and is not treated as km.
        switch (PrefUtils.getDistanceUnit(context)) {
            case 0:
                return value * 1000;
            case 1:
                // Multiplies by 1609, not by the 1609.34 used for split lengths, so the two give
                // slightly different mile values.
                return value * 1609;
            default:
                return value;
        }
    }

    /**
     * User for calculating pace in the users selected distance unit, km or miles.
     *
     * @param value the value to convert based on the selected unit
     * @return a String in the users selected unit
     */
    public static String toPaceUnit(Context context, double value, boolean showDistanceUnit) {
        double pace = 0;
        Crashlytics.getInstance().core.log(Log.INFO, ActivityUtils.class.getCanonicalName(), "toPaceUnit(): value: " + value);
        switch (PrefUtils.getDistanceUnit(context)) {
            case 0:
                Crashlytics.getInstance().core.log(Log.INFO, ActivityUtils.class.getCanonicalName(), "toPaceUnit(): unit: KM");
                pace = value * 1000.;
                break;
            case 1:
                Crashlytics.getInstance().core.log(Log.INFO, ActivityUtils.class.getCanonicalName(), "toPaceUnit(): unit: Miles");
                pace = value * 1609.;
                break;
            default:
                pace = value;
                break;
        }

        Crashlytics.getInstance().core.log(Log.INFO, ActivityUtils.class.getCanonicalName(), "toPaceUnit(): pace: " + pace);
        // Truncation to int drops fractions of a second, e.g. 0.3125 s/m * 1000 = 312.5, shown as
        // 05:12.
        return secondsToTimer((int) pace, false) + (showDistanceUnit ? getDistanceUnit(context) : "");
    }

    /**
     * User for calculating pace in the given distance unit, km or miles.
     * <p/>
     * Example: <b>toPaceUnit(3.232, 0) // produces pace in seconds based on KMs</b>
     *
     * @param value the value to convert based on the given unit
     * @return a timer String of the pace
     */
    public static String toPaceUnit(double value, int distanceUnit) {
        double pace = 0;

        switch (distanceUnit) {
            case 0:
                pace = value * 1000.;
                break;
            case 1:
                pace = value * 1609.;
                break;
            default:
                pace = value;
                break;
        }

        return secondsToTimer((int) pace, false);
    }

    /**
     * Formats a number of seconds as mm:ss, or hh:mm:ss when hours are shown.
     */
    public static String secondsToTimer(long secondsToConvert, boolean showHours) {
        // For example 3725 s gives 1 h, 2 min, 5 s.
        long hours = secondsToConvert / 3600;
        long minutes = (secondsToConvert - hours * 3600) / 60;
        long seconds = secondsToConvert - (hours * 3600) - (minutes * 60);

        // Negative input can leave minutes or seconds negative; they are clamped to 0, but hours
        // is not.
        if (minutes < 0) {
            minutes = 0;
        }

        if (seconds < 0) {
            seconds = 0;
        }

        // Without hours, minutes past 59 are dropped, so 3725 s shows as 02:05.
        return showHours ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
    }

    public static String getDistanceUnit(Context context) {
        switch (PrefUtils.getDistanceUnit(context)) {
            case 0:
                return "km";
            case 1:
                return "miles";
            default:
                // A unit other than 0 or 1 is labelled "m", matching the raw values returned by
                // toPaceUnit.
                return "m";
        }
    }

    public static String formatToDecimalPlaces(double value, int numDecimalPlaces, boolean extend, boolean preceding) {
        String baseString = extend ? "0" : "#";
        String preStr = preceding ? "0" : "#";
        // For example 2 places with extend and preceding gives "00.00", so 3.5 becomes "03.50";
        // without extend, "#0.##" gives "3.5".
        String decimalPlacesFormat = preStr + "0.";

        for (int i = 0; i < numDecimalPlaces; i++) {
            decimalPlacesFormat += baseString;
        }

        DecimalFormat df = new DecimalFormat(decimalPlacesFormat);
        return df.format(value);
    }

    // from meters per second to the selected distance unit per hour
    public static double metersPerSecondToUnitPerHour(Context context, double valueInMetersPerSecond) {
        switch (PrefUtils.getDistanceUnit(context)) {
            case 1: // miles
                return valueInMetersPerSecond * MPS_TO_MPH;

            case 0: // km
            default:
                return valueInMetersPerSecond * MPS_TO_KPH;
        }
    }

    public static long nowInMillis() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        return calendar.getTimeInMillis();
    }

    @DrawableRes
    public static int getGPSStrengthDrawable(int gpsStrength, boolean getBarsVersion) {
        // Values outside 0 to 5 fall to the default branch and show the no-signal icon.
        int drawableResID = R.drawable.gps_none_bars;

        switch (gpsStrength) {
            case LocationUtils.GPS_STRENGTH_NONE:
                drawableResID = getBarsVersion ? R.drawable.gps_none_bars : R.drawable.gps_none;
                break;

            case LocationUtils.GPS_STRENGTH_VERY_LOW:
                drawableResID = getBarsVersion ? R.drawable.gps_v_poor_bars : R.drawable.gps_v_poor;
                break;

            case LocationUtils.GPS_STRENGTH_LOW:
                drawableResID = getBarsVersion ? R.drawable.gps_poor_bars : R.drawable.gps_poor;
                break;

            case LocationUtils.GPS_STRENGTH_MEDIUM:
                drawableResID = getBarsVersion ? R.drawable.gps_moderate_bars : R.drawable.gps_moderate;
                break;

            case LocationUtils.GPS_STRENGTH_HIGH:
                drawableResID = getBarsVersion ? R.drawable.gps_good_bars : R.drawable.gps_good;
                break;

            case LocationUtils.GPS_STRENGTH_VERY_HIGH:
                drawableResID = getBarsVersion ? R.drawable.gps_excellent_bars : R.drawable.gps_excellent;
                break;

            default:
                drawableResID = getBarsVersion ? R.drawable.gps_none_bars : R.drawable.gps_none;
                break;
        }

        return drawableResID;
    }
}
