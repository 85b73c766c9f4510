/*
 * Drives the main activity's new-activity section under Robolectric. It opens MainActivity on
 * section 1, feeds simulated GPS fixes through the shadow LocationManager, presses the start
 * button, and then reads the resulting dialog or started intent. Each helper idles the main looper
 * after acting, so work posted so far, such as a dialog, has run before the assertions read views
 * or intents. The tests check three things: the sport choice and GPS icon, the RecordActivity
 * launch, and the dialogs shown when location permission, a fix or the GPS provider is missing.
 */
package com.evteto.ui.fragment;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evteto.R;
import com.evteto.ui.MainActivity;
import com.evteto.ui.RecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewActivityFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the helpers and tests: fix() simulates locations on this manager's shadow, and the
     * last test switches its GPS provider off.
     */
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);

    /**
     * Builds MainActivity with the "section" extra set to 1 and runs it through setup(). It then
     * idles the looper so that work posted during start-up, such as a dialog, is done before the
     * caller looks.
     */
    private MainActivity showNewActivitySection() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("section", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Feeds one GPS fix at a fixed position, where only the accuracy (in metres) varies. The first
     * test expects 10 m to show the gps_excellent icon.
     */
    private void fix(float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5);
        location.setLongitude(-0.1);
        location.setAccuracy(accuracy);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogMessage() {
        // getLatestDialog() gives null when no dialog has been shown, so this throws a
        // NullPointerException rather than returning an empty message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private String startAndGetDialogMessage(MainActivity main) {
        main.findViewById(R.id.start_activity_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialogMessage();
    }

    @Test
    public void chooseSportSeeGpsAndStart() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = showNewActivitySection();

        Button cycle = (Button) main.findViewById(R.id.new_activity_cycle_button);
        cycle.performClick();
        // Advances the looper clock by one second so that delayed work can run before the button's
        // vertical offset is checked. An offset still near zero fails the assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(0f, cycle.getTranslationY(), 0.1f);
        Button change = (Button) main.findViewById(R.id.new_activity_button);
        assertEquals("Change activity", change.getText().toString());
        assertTrue(change.isEnabled());

        fix(10f);
        ImageView gps = (ImageView) main.findViewById(R.id.gps_strength_image_view);
        assertEquals(R.drawable.gps_excellent, shadowOf(gps.getDrawable()).getCreatedFromResId());

        main.findViewById(R.id.start_activity_button).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), started.getComponent().getClassName());
        // Choosing the cycle button is expected to hand the sport on as "Biking".
        assertEquals("Biking", started.getStringExtra("sport"));
    }

    @Test
    public void startWithoutFixPermissionOrGpsShowsDialog() {
        MainActivity main = showNewActivitySection();
        fix(10f);
        assertTrue(startAndGetDialogMessage(main).contains("permission to access your location"));
        // Without the permission, pressing start leads to the system permission request. The null
        // check after it shows that nothing else, RecordActivity included, was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fresh activity is built after the grant and no fix is fed to it, so pressing start
        // must report that there is no GPS signal.
        main = showNewActivitySection();
        assertTrue(startAndGetDialogMessage(main).startsWith("No GPS signal"));
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With the GPS provider off, the dialog appears while the section opens, without start
        // being pressed, so only the message is read.
        showNewActivitySection();
        assertTrue(dialogMessage().startsWith("GPS is required"));
    }
}
