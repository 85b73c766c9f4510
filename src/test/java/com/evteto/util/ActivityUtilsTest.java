/*
 * Checks ActivityUtils' conversions and text formats against the distance-unit preference. With no
 * setting, kilometres are used, and unit 1 gives miles. Unit 2 acts like kilometres for distance
 * and speed but like an unknown unit for pace. Robolectric gives each test a fresh application, so
 * every test starts from the default before it sets the unit through PrefUtils.
 */
package com.evteto.util;

import android.app.Application;

import com.evteto.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    /**
     * Tolerance for double results. The 1609.34 m to 1 mile check uses a looser 1e-5.
     */
    private static final double EPS = 1e-6;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void distanceAndSpeedFollowTheUnitSettingWithKmAsFallback() {
        assertEquals(2.5, ActivityUtils.metersToSelectedUnit(app, 2500), EPS);
        assertEquals(10, ActivityUtils.kiloMetersToSelectedUnit(app, 10), EPS);
        // 10 m/s is 36,000 m per hour, that is 36 km/h.
        assertEquals(36, ActivityUtils.metersPerSecondToUnitPerHour(app, 10), EPS);

        PrefUtils.setDistanceUnit(app, 1);
        assertEquals(1.0, ActivityUtils.metersToSelectedUnit(app, 1609.34), 1e-5);
        // 10 km gives 6.21371 miles and 10 miles gives 16.0934 km, so the factors are 0.621371 and
        // 1.60934.
        assertEquals(6.21371, ActivityUtils.kiloMetersToSelectedUnit(app, 10), EPS);
        assertEquals(6.21371, ActivityUtils.kiloMetersToCustomUnit(app, 10), EPS);
        assertEquals(16.0934, ActivityUtils.selectedUnitToKM(app, 10), EPS);
        assertEquals(22.3694, ActivityUtils.metersPerSecondToUnitPerHour(app, 10), EPS);

        PrefUtils.setDistanceUnit(app, 2);
        assertEquals(2.5, ActivityUtils.metersToSelectedUnit(app, 2500), EPS);
        assertEquals(10, ActivityUtils.selectedUnitToKM(app, 10), EPS);
        assertEquals(36, ActivityUtils.metersPerSecondToUnitPerHour(app, 10), EPS);
    }

    @Test
    public void splitLengthInMetresForBothUnits() {
        assertEquals(5000, ActivityUtils.splitLengthInMeters(app, 5), EPS);
        PrefUtils.setDistanceUnit(app, 1);
        // 3 miles is expected as 4828.02 m, which is 3 × 1609.34.
        assertEquals(4828.02, ActivityUtils.splitLengthInMeters(app, 3), EPS);
    }

    @Test
    public void paceIsSecondsPerUnitAsTruncatedMinutesAndSeconds() {
        // The input is seconds per metre: 0.3 × 1000 gives 300 s per km. For the text, 0.3125
        // gives 312.5 s, which truncates to 5 min 12 s, "05:12", with the unit label appended when
        // the flag is true.
        assertEquals(300, ActivityUtils.toPaceUnit(app, 0.3), EPS);
        assertEquals("05:12km", ActivityUtils.toPaceUnit(app, 0.3125, true));
        // A pace of 0 gives "00:00", and the false flag leaves the unit label off.
        assertEquals("00:00", ActivityUtils.toPaceUnit(app, 0, false));
        assertEquals("05:12", ActivityUtils.toPaceUnit(0.3125, 0));
        // This static form takes the unit code directly. Code 1 turns 0.3 into 482.7 s, which is 8
        // min 2 s.
        assertEquals("08:02", ActivityUtils.toPaceUnit(0.3, 1));

        PrefUtils.setDistanceUnit(app, 1);
        // 482.7 s is 0.3 × 1609.
        assertEquals(482.7, ActivityUtils.toPaceUnit(app, 0.3), EPS);
        assertEquals("08:02miles", ActivityUtils.toPaceUnit(app, 0.3, true));

        // An unknown unit keeps the raw seconds per metre and is labelled "m".
        PrefUtils.setDistanceUnit(app, 2);
        assertEquals(0.3, ActivityUtils.toPaceUnit(app, 0.3), EPS);
        // 65.9 s truncates to 1 min 5 s.
        assertEquals("01:05m", ActivityUtils.toPaceUnit(app, 65.9, true));
        assertEquals("01:05", ActivityUtils.toPaceUnit(65.9, 7));
    }

    @Test
    public void timerShowsHoursOnlyWhenAsked() {
        // 3725 s is 1 h 2 min 5 s. Without hours the hour is dropped rather than added to the
        // minutes, and a negative input shows as zero.
        assertEquals("01:02:05", ActivityUtils.secondsToTimer(3725, true));
        assertEquals("02:05", ActivityUtils.secondsToTimer(3725, false));
        assertEquals("00:59:59", ActivityUtils.secondsToTimer(3599, true));
        assertEquals("01:00", ActivityUtils.secondsToTimer(60, false));
        assertEquals("00:00", ActivityUtils.secondsToTimer(0, false));
        assertEquals("00:00", ActivityUtils.secondsToTimer(-5, false));
    }
}
