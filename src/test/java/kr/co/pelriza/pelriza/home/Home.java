package kr.co.pelriza.pelriza.home;

import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.*;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.*;
import com.google.gson.*;
import java.util.*;
import org.robolectric.shadows.*;
import backend.*;
import kr.co.pelriza.pelriza.*;

/** The child home's test helpers: a member (mid 7) with children, a stored login, rows read off the screen. */
final class Home {
    static final String[] NAMES = {"하늘이", "바다", "별님"};

    static JsonObject data(int kids) {
        JsonObject d = BackendServer.seed();
        TestHost.member(d, 7, "mom@example.com", "pass1234");
        for (int i = 0; i < kids; i++) TestHost.child(d, 71 + i, 7, NAMES[i]);
        return d;
    }

    /** The member's stored login at a new start, followed to the child home and its rows. */
    static ChildMainActivity start() throws Exception {
        ChildMainActivity home = (ChildMainActivity) TestHost.launchLoggedIn(7, "mom@example.com");
        TestHost.idleUntil("rows", () -> label(home, 0).length() > 0);
        return home;
    }

    /** The latest (androidx) alert's message; then its button `which` is pressed. */
    static String alert(int which) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = TestHost.message(d);
        d.getButton(which).performClick();
        TestHost.idle();
        return msg;
    }

    /** The newest showing dialog that holds view id. */
    static Dialog dialogWith(int id) {
        TestHost.idle();
        List<Dialog> l = ShadowDialog.getShownDialogs();
        for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).isShowing() && l.get(i).findViewById(id) != null) return l.get(i);
        return null;
    }

    static void tap(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        TestHost.idle();
    }

    /** Chooses entry i of the category menu; returns the menu if it is still shown. */
    static Fragment category(ChildMainActivity home, int i) {
        settle(home);
        home.findViewById(R.id.txtCategory).performClick();
        tap(shownDialog(home, "CategorySel"), R.id.re + i);
        return shownDialog(home, "CategorySel");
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
        return TestHost.cell(row(a, i), p);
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
        TestHost.idle();
    }

    /** The favourite/PICK heart of a cell: the drawable it shows. */
    static int heart(Activity a, int i, int p) {
        return shadowOf(((ImageView) cell(a, i, p).findViewById(R.id.imgFavorites)).getDrawable()).getCreatedFromResId();
    }

    static Fragment shownDialog(FragmentActivity a, String tag) {
        TestHost.idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? f : null;
    }
}
