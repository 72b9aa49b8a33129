/*
 * Runs the app under Robolectric as a one-off start command. The test starts a backend through
 * TestHost, resolves and starts the launcher activity, prints its visible text and saves a
 * rendering of the window, and stops the server in finally even if a step fails. main lets the
 * class run outside a test runner, turning the JUnit outcome into exit code 0 or 1.
 */
package kr.co.pelriza.pelriza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start command: launches the app as a device does (the application from the manifest, then the
 * MAIN/LAUNCHER activity the manifest names) against the backend replacement, prints the first
 * screen's visible text and writes target/screenshots/launch.png.
 * Run: mvn -B -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {

    /** Starts the launcher activity that the manifest declares. */
    public static Activity launch() throws ClassNotFoundException {
        // setPackage limits resolution to this app's own activities, so the manifest's
        // MAIN/LAUNCHER entry is what resolveActivity returns.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // The resolved class name is loaded reflectively, so changing the launcher in the manifest
        // needs no change here.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume and makes it visible, so its
        // view tree is laid out before it is read.
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs the tasks queued on the main looper, such as work posted during startup, before the
        // screen is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void launch_app() throws Exception {
        BackendServer server = TestHost.start(BackendServer.seed());
        try {
            Activity activity = launch();
            View root = activity.getWindow().getDecorView();
            System.out.println("LAUNCHED " + activity.getClass().getName() + " against " + server.baseUrl());
            for (String line : TestHost.text(root).split("\n")) System.out.println("  " + line);
            // Drawn at the decor view's laid-out size, which follows the configured qualifiers:
            // 360dp at xhdpi (2×) is 720 pixels wide.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/launch.png");
            // mkdirs lets the first run create target/screenshots before the file is opened.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("SCREENSHOT " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(LaunchApp.class).wasSuccessful() ? 0 : 1);
    }
}
