package kr.co.pelriza.pelriza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import kr.co.pelriza.pelriza.config.ConstValue;

/** Test helper: runs the backend replacement on a free port and points the app at it. */
public final class Backend {
    private Backend() {}

    public static BackendServer start(JsonObject data) {
        BackendServer server = BackendServer.start(0, data);
        ConstValue.BASE_URL = server.baseUrl();
        ConstValue.WEB_BASE_URL = server.baseUrl();
        ConstValue.CHILD_PHOTO_URL = server.baseUrl() + "userfolder/child_img/";
        return server;
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(0);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
