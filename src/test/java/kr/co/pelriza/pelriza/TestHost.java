package kr.co.pelriza.pelriza;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.UserObj;
import kr.co.pelriza.pelriza.util.EtcUtility;

/**
 * Test helper, the host's part: the backend replacement on a free port with the app pointed at it, the manifest's providers,
 * and what every area's tests do on the screens: the stored login, the next screen, typing, texts, dialogs, the gate.
 */
public final class TestHost {
    private TestHost() {}

    /** Starts the server; the app starts as a new process does, with no user or child in memory (the stored ones stay). */
    public static BackendServer start(JsonObject data) {
        CurData.curuser = null;
        CurData.curchild = null;
        BackendServer server = BackendServer.start(0, data);
        ConstValue.BASE_URL = server.baseUrl();
        ConstValue.WEB_BASE_URL = server.baseUrl();
        ConstValue.CHILD_PHOTO_URL = server.baseUrl() + "userfolder/child_img/";
        installProviders();
        return server;
    }

    /** Ends a test: stops the server (if one started) and clears the sign-in stand-ins' accounts. */
    public static void stop(BackendServer server) {
        if (server != null) server.stop();
        for (String p : new String[] {"kakao", "naver", "facebook"}) System.clearProperty("stubs." + p + ".account");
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on by ms. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Stores a member's login as LoginActivity does (token "key" + mid, name, phone and token blanked in the cached user). */
    public static void storeLogin(int mid, String email) {
        EtcUtility.updateUserInfo(RuntimeEnvironment.getApplication(), mid, "key" + mid, "엄마" + mid, email);
        CurData.setUser(new UserObj(mid, email, "", "", "", "", "82", "", "", "", "2024-01-01", 0));
    }

    /** A stored login at a new start: the launcher follows it to the child home, which is returned. */
    public static Activity launchLoggedIn(int mid, String email) throws Exception {
        storeLogin(mid, email);
        CurData.curuser = null;
        CurData.curchild = null;
        return next(LaunchApp.launch());
    }

    /** The controller of the screen open() created last. */
    public static ActivityController<? extends Activity> ctl;

    /** Waits for the screen that a starts and creates it as the manifest joins them. */
    public static Activity next(Activity a) {
        idleUntil("next screen from " + a.getLocalClassName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        return open(shadowOf(a).getNextStartedActivity());
    }

    public static Activity open(Intent intent) {
        try {
            ctl = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            return ctl.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown text under a view (a field's hint where it is empty), one a line. */
    public static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) sb.append(shown).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }

    /** A dialog's message. */
    public static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks, then waits for a dialog newer than the one showing before and returns its message, closing it. */
    public static String clickForDialog(Activity a, int id) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, id);
        idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = message(d);
        d.dismiss();
        return msg;
    }

    /** Picks the date in the picker that the date field opens, and confirms (month from 0). */
    public static void birth(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Types the parents' gate's product (or a wrong "00") on its keypad under root. */
    public static void answer(View root, boolean right) {
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        int n = !right ? 0 : Integer.parseInt(text(root, R.id.txtNumber1)) * Integer.parseInt(text(root, R.id.txtNumber2));
        root.findViewById(keys[n / 10]).performClick();
        root.findViewById(keys[n % 10]).performClick();
        idle();
    }

    /** The list's item view at adapter position p, laid out by scrolling to it. */
    public static View cell(RecyclerView r, int p) {
        r.scrollToPosition(p);
        idleUntil("cell " + p, () -> r.findViewHolderForAdapterPosition(p) != null);
        return r.findViewHolderForAdapterPosition(p).itemView;
    }

    /** A copy of the server's records under key. */
    public static JsonArray records(BackendServer server, String key) {
        synchronized (server.state()) {
            return server.state().getAsJsonArray(key).deepCopy();
        }
    }

    /** The code the server sent last (certs). */
    public static String lastCode(BackendServer server) {
        JsonArray certs = records(server, "certs");
        return certs.get(certs.size() - 1).getAsJsonObject().get("code").getAsString();
    }

    /** Adds a paid Google Play purchase (payment_type 1) of a member to the server's data. */
    public static JsonObject purchase(JsonObject data, int idx, int mid, String sku, String start, String end) {
        JsonObject p = new JsonObject();
        p.addProperty("idx", idx);
        p.addProperty("mid", mid);
        p.addProperty("payment_type", 1);
        p.addProperty("product_id", sku);
        p.addProperty("purchase_token", "tok" + idx);
        p.addProperty("order_id", "GPA." + idx);
        p.addProperty("start", start);
        p.addProperty("end", end);
        p.addProperty("date", start + " 10:00:00");
        p.addProperty("m_os", "G");
        data.getAsJsonArray("purchases").add(p);
        return p;
    }
}
