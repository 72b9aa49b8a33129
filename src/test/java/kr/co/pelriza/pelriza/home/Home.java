package kr.co.pelriza.pelriza.home;

import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.*;
import com.google.gson.*;
import java.util.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;
import backend.*;
import kr.co.pelriza.pelriza.*;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.UserObj;
import kr.co.pelriza.pelriza.util.EtcUtility;

/** The child home's test helpers: a member (mid 7) with children, a stored login, rows read off the screen. */
final class Home {
    static final String[] NAMES = {"하늘이", "바다", "별님"};

    static JsonObject data(int kids) {
        JsonObject d = BackendServer.seed();
        TestHost.member(d, 7, "mom@example.com", "pass1234");
        for (int i = 0; i < kids; i++) TestHost.child(d, 71 + i, 7, NAMES[i]);
        return d;
    }

    /** Stores the login as LoginActivity does, starts the launcher and follows it to the child home. */
    static ChildMainActivity start() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        CurData.curuser = null;
        CurData.curchild = null;
        EtcUtility.updateUserInfo(c, 7, "key7", "엄마7", "mom@example.com");
        CurData.setUser(new UserObj(7, "mom@example.com", "", "", "", "", "82", "", "", "", "2024-01-01", 0));
        Activity login = LaunchApp.launch();
        TestHost.idleUntil("default child", () -> shadowOf(login).peekNextStartedActivity() != null);
        ChildMainActivity home = (ChildMainActivity) next(login);
        TestHost.idleUntil("rows", () -> label(home, 0).length() > 0);
        return home;
    }

    static ActivityController<? extends Activity> ctl;

    static Activity next(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        ctl = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
        return ctl.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest (androidx) alert's message; then its button `which` is pressed. */
    static String alert(int which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(which).performClick();
        idle();
        return msg;
    }

    /** The newest showing dialog that holds view id. */
    static Dialog dialogWith(int id) {
        idle();
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).isShowing() && l.get(i).findViewById(id) != null) return l.get(i);
        return null;
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    static RecyclerView row(Activity a, int i) {
        return a.findViewById(R.id.RCV00 + i);
    }

    static String label(Activity a, int i) {
        return ((TextView) a.findViewById(R.id.txtLabel00 + i)).getText().toString();
    }

    static boolean shown(Activity a, int i) {
        return a.findViewById(R.id.layList00 + i).getVisibility() == View.VISIBLE;
    }

    /** The row's cell at adapter position p, laid out by scrolling to it. */
    static View cell(Activity a, int i, int p) {
        RecyclerView r = row(a, i);
        r.scrollToPosition(p);
        TestHost.idleUntil("cell " + p, () -> r.findViewHolderForAdapterPosition(p) != null);
        return r.findViewHolderForAdapterPosition(p).itemView;
    }

    static String title(Activity a, int i, int p) {
        return ((TextView) cell(a, i, p).findViewById(R.id.textTitle)).getText().toString();
    }

    static int count(Activity a, int i) {
        return row(a, i).getAdapter().getItemCount();
    }

    /** Waits out the request in flight (the rows' own page loads too): the screen refuses taps until then. */
    static void settle(Activity a) {
        TestHost.idleUntil("no request in flight", () -> {
            try {
                java.lang.reflect.Field f = ChildMainActivity.class.getDeclaredField("bProgress");
                f.setAccessible(true);
                return !f.getBoolean(a);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    static void click(Activity a, int i, int p, int id) {
        View v = cell(a, i, p).findViewById(id);
        settle(a);
        v.performClick();
        idle();
    }

    /** The favourite/PICK heart of a cell: the drawable it shows. */
    static int heart(Activity a, int i, int p) {
        return shadowOf(((ImageView) cell(a, i, p).findViewById(R.id.imgFavorites)).getDrawable()).getCreatedFromResId();
    }

    static Fragment shownDialog(FragmentActivity a, String tag) {
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? f : null;
    }

    /** Types the gate's product (or a wrong "00") on its keypad. */
    static void answer(Fragment gate, boolean right) {
        View v = gate.getView();
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        int n = !right ? 0 : Integer.parseInt(((TextView) v.findViewById(R.id.txtNumber1)).getText().toString())
                * Integer.parseInt(((TextView) v.findViewById(R.id.txtNumber2)).getText().toString());
        v.findViewById(keys[n / 10]).performClick();
        v.findViewById(keys[n % 10]).performClick();
        idle();
    }

    static int count(BackendServer server, String k) {
        synchronized (server.state()) {
            return server.state().getAsJsonArray(k).size();
        }
    }
}
