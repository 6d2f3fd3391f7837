/*
 * Boots the app as a launcher would and saves a picture of its first screen: it reads the
 * manifest's launcher intent, loads that class by name, builds and shows it, and checks that it is
 * the login screen with both fields shown. It then draws the window's decor view into a bitmap and
 * writes it as a PNG. The NATIVE graphics mode makes that drawing go through native graphics.
 */
package com.velrevik.visitlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velrevik.TestService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (run by name, not with the tests: its native graphics need an x86-64 host):
 * starts the stand-in web service, launches the manifest's launcher activity with Robolectric as the Android
 * host, and writes the screen it shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        TestService.Start();
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The class is loaded from the intent rather than named, so the test follows whatever the
        // manifest declares; asSubclass throws at once if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window so the decor view gets laid out; with a zero width or
        // height createBitmap would throw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(LoginActivity.class, launcher);
        assertTrue(activity.findViewById(R.id.etEmail).isShown());
        assertTrue(activity.findViewById(R.id.etPassword).isShown());

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid out size, with ARGB_8888 keeping full colour and
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the result.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints where the image was written and the webservice.url system property, which prints
        // as null when it is not set.
        System.out.println("Start screen: " + png.getAbsolutePath() + " (stand-in web service at "
                + System.getProperty("webservice.url") + ")");
    }
}
