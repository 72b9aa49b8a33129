package kr.co.pelriza.pelriza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the screens a test opened are destroyed at its end, as when the app's process goes, so that none of
 * them (e.g. a login form's Kakao session callback) still answers in a later test of the same sandbox.
 */
public final class Screens {
    private static final List<Activity> opened = new ArrayList<>();

    private Screens() {}

    /** In @Before: records every screen created from now on. */
    public static void track() {
        opened.clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { opened.add(a); }
            @Override public void onActivityStarted(Activity a) {}
            @Override public void onActivityResumed(Activity a) {}
            @Override public void onActivityPaused(Activity a) {}
            @Override public void onActivityStopped(Activity a) {}
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            @Override public void onActivityDestroyed(Activity a) {}
        });
    }

    /** In @After, before the server stops: destroys the recorded screens still alive. */
    public static void end() {
        for (Activity a : opened) if (!a.isDestroyed()) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        opened.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
