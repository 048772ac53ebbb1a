/*
 * Launches the app the way the launcher does and checks its first run. The test resolves the
 * launch intent's activity from the package manager, then builds and shows it. It pumps the main
 * looper until the intro slider appears, then checks a configuration value stored from the server
 * and the skip control. Finally it renders the window's decor view into a bitmap and writes it out
 * as a PNG.
 */
package com.calvonor.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start (README's start command): launcher activity → GET /config → intro slides; a PNG of the screen under target/. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTest {

    @Test
    public void startsFromLauncherFetchesConfigAndShowsIntroSlides() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class is read from the manifest through the launch intent, so the test
        // follows whatever launcher activity the app declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shown(activity.findViewById(R.id.info_slider_layout));
            }
        });
        assertEquals("50.0", stored(context.getString(R.string.cfg_coupon_min_pay)));
        assertTrue(shown(activity.findViewById(R.id.skip_text)));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // Quality 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("App started: first screen saved to " + png);
    }
}
