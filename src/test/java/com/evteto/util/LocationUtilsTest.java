/*
 * Checks how LocationUtils.gpsStrength maps an accuracy to a strength from 0 to 5. It also checks
 * that a new TDLocationManager has registered location-update listeners once the main looper has
 * run.
 */
package com.evteto.util;

import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import com.evteto.location.TDLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @Test
    public void gpsStrengthBands() {
        // The samples sit on either side of each band edge. Accuracy at or below 0 gives 0, up to
        // 18 gives 5, up to 48 gives 4, up to 128 gives 3, up to 163 gives 2, and 163.5 gives 1.
        float[] accuracies = {-5f, 0f, 0.5f, 18f, 18.5f, 48f, 48.5f, 128f, 128.5f, 163f, 163.5f};
        int[] strengths = {0, 0, 5, 5, 4, 4, 3, 3, 2, 2, 1};
        for (int i = 0; i < accuracies.length; i++) {
            assertEquals("accuracy " + accuracies[i], strengths[i], LocationUtils.gpsStrength(accuracies[i]));
        }
    }

    @Test
    public void locationManagerAsksForUpdatesOnceConnected() {
        Application app = RuntimeEnvironment.getApplication();
        new TDLocationManager(app);
        // Runs the work posted to the main looper before the registered listeners are checked.
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager manager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        assertFalse(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
    }
}
