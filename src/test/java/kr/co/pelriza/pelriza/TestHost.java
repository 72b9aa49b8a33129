package kr.co.pelriza.pelriza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import kr.co.pelriza.pelriza.config.ConstValue;

/** Test helper, the host's part: the backend replacement on a free port with the app pointed at it, and the manifest's providers. */
public final class TestHost {
    private TestHost() {}

    public static BackendServer start(JsonObject data) {
        BackendServer server = BackendServer.start(0, data);
        ConstValue.BASE_URL = server.baseUrl();
        ConstValue.WEB_BASE_URL = server.baseUrl();
        ConstValue.CHILD_PHOTO_URL = server.baseUrl() + "userfolder/child_img/";
        installProviders();
        return server;
    }

    /** Creates the content providers the manifest declares, as a device does at process start (Robolectric doesn't). */
    public static void installProviders() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Class<? extends ContentProvider> type = Class.forName(provider.name).asSubclass(ContentProvider.class);
                Robolectric.buildContentProvider(type).create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Adds a member to the server's data (see BackendServer's top comment); access_key is "key" + mid. */
    public static JsonObject member(JsonObject data, int mid, String email, String password) {
        JsonObject m = new JsonObject();
        m.addProperty("mid", mid);
        m.addProperty("email", email);
        m.addProperty("password", password);
        m.addProperty("name", "엄마" + mid);
        m.addProperty("phone", "0101234" + String.format("%04d", mid));
        m.addProperty("phonecode", "82");
        m.addProperty("sns", "");
        m.addProperty("sns_id", "");
        m.addProperty("sns_token", "");
        m.addProperty("reg_date", "2024-01-01");
        m.addProperty("push_noti1", "Y");
        m.addProperty("push_noti2", "Y");
        m.addProperty("access_key", "key" + mid);
        data.getAsJsonArray("members").add(m);
        return m;
    }

    /** Adds a child of a member to the server's data. */
    public static JsonObject child(JsonObject data, int cidx, int mid, String name) {
        JsonObject c = new JsonObject();
        c.addProperty("cidx", cidx);
        c.addProperty("mid", mid);
        c.addProperty("ord", data.getAsJsonArray("children").size() + 1);
        c.addProperty("childname", name);
        c.addProperty("sex", "1");
        c.addProperty("birthdate", "2019-05-05");
        c.addProperty("photo", "");
        c.addProperty("color", "1");
        c.addProperty("rdate", "2024-01-01");
        data.getAsJsonArray("children").add(c);
        return c;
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
