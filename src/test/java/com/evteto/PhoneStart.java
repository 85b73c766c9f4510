/*
 * Drives a launcher start of the app in Robolectric with native graphics, so decor views render
 * real pixels into bitmaps. The launch activity is built first, main-looper time is advanced so
 * its delayed work can run, and the intent it then started is used to build MainActivity. That way
 * MainActivity receives whatever extras the launch activity put on the intent. screenshot() draws
 * an activity's whole window and writes it out as a PNG.
 */
package com.evteto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.evteto.ui.LaunchActivity;
import com.evteto.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the phone for start.sh: opens the app from the launcher against the server address given
 * as -Dserver.address, lets the splash pass and saves screenshots of both screens under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void launch() throws Exception {
        // Written before the launch activity is built, so the address is already in preferences
        // when its lifecycle runs.
        PrefUtils.setServerAddress(RuntimeEnvironment.getApplication(), System.getProperty("server.address"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.evteto", LaunchActivity.class.getName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        screenshot(launch, "launch.png");

        // Runs the tasks posted with delays of up to three seconds; getNextStartedActivity below
        // returns null if none of them started an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launch).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(main, "main.png");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the stream cannot be opened unless
        // the target folder already exists.
        File file = new File("target", name).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file);
    }
}
